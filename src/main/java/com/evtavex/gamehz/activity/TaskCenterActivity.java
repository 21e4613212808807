/*
 * Shows a list of tasks whose rows let the user claim a task, carry out its action and collect a
 * gold reward. onResume fetches the user's gold and the task list, and the list response replaces
 * taskBeanList, which the inner adapter reads for its row count and its rows. A row's button acts
 * on its bean's status: "0" calls getthetask with moldType "1", "1" reruns unfinishAction, and "2"
 * calls getthetask with moldType "2". After a successful call, moldType "1" sets the status to "1"
 * and starts the row's action by position, which is the identity screen for row 0 or WeChat
 * authorization followed by bindwx for row 2. After a successful call, moldType "2" sets the
 * status to "3" and reloads the gold.
 */
package com.evtavex.gamehz.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gyf.barlibrary.ImmersionBar;
import com.evtavex.gamehz.R;
import com.evtavex.gamehz.bean.TaskBean;
import com.evtavex.gamehz.dialog.LoadingDialog;
import com.evtavex.gamehz.manager.HttpManager;
import com.evtavex.gamehz.utils.ThirdLoginUtil;
import com.evtavex.gamehz.utils.ToastUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TaskCenterActivity extends BaseActivity {

    private TextView tv_goldall, tv_back;
    private RecyclerView recyclerView;
    private MyAdapter myAdapter;
    /**
     * Replaced as a whole by each successful task-list response and null until the first one
     * arrives, which getItemCount counts as zero rows.
     */
    private List<TaskBean> taskBeanList;

    /**
     * Shown before the getthetask and bindwx requests and dismissed first in both their success
     * and failure callbacks, so it closes whatever the outcome.
     */
    private LoadingDialog loadingDialog;

    /**
     * initViews must run before setListeners and initAdapter because both use views it looks up;
     * the adapter is created here, before onResume's requests, so their callbacks always have an
     * adapter to notify.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_taskcenter);
        ImmersionBar.with(this)
                .fitsSystemWindows(true)
                .statusBarColor(R.color.main_color)
                .statusBarDarkFont(true, 0.2f)
                .init();
        loadingDialog = new LoadingDialog(this);
        initViews();
        setListeners();
        initAdapter();
    }

    /**
     * Both fetches run on every return to the screen, so gold and task states are reloaded after
     * coming back from, for example, IdcardAuthActivity.
     */
    @Override
    protected void onResume() {
        super.onResume();
        getUserData();
        getTaskList();
    }

    /**
     * Sends an empty parameter map and, on statusCode 200, shows data.userData.gold in tv_goldall;
     * any other code, a parse error or a network failure leaves the old text and shows no message.
     */
    private void getUserData() {
        Map<String, String> params = new HashMap<>();
        HttpManager.getInstance(this).create()
                .getuserdata(params).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    JSONObject jsonObject = new JSONObject(response.body().string());
                    int statusCode = jsonObject.getInt("statusCode");
                    if (statusCode == 200) {
                        JSONObject jdata = jsonObject.getJSONObject("data");
                        JSONObject juser = jdata.getJSONObject("userData");
                        tv_goldall.setText(juser.getString("gold"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

            }
        });
    }

    /**
     * On statusCode 200, parses the data.sysTaskList string with Gson into a TaskBean list that
     * replaces the old one, then redraws every row; other codes and failures keep the current list
     * silently.
     */
    private void getTaskList() {
        Map<String, String> params = new HashMap<>();
        HttpManager.getInstance(this).create()
                .useGetTasks(params).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    JSONObject jsonObject = new JSONObject(response.body().string());
                    int statusCode = jsonObject.getInt("statusCode");
                    Gson gson = new Gson();
                    if (statusCode == 200) {
                        JSONObject jdata = jsonObject.getJSONObject("data");
                        taskBeanList = gson.fromJson(jdata.optString("sysTaskList"),
                                new TypeToken<List<TaskBean>>() {
                                }.getType());
                        myAdapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

            }
        });
    }

    private void initAdapter() {
        myAdapter = new MyAdapter();
        recyclerView.setAdapter(myAdapter);
    }

    private void initViews() {
        tv_back = findViewById(R.id.tv_back);
        tv_goldall = findViewById(R.id.tv_goldall);
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // With no item animator, the whole-list redraws after each status change appear without
        // animation.
        recyclerView.setItemAnimator(null);
    }

    private void setListeners() {
        tv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Sends the task id as tid together with moldType. On 200, moldType "1" sets status "1" and
     * runs unfinishAction(position), while "2" sets status "3" and reloads the gold; any other
     * moldType changes nothing. The bean is the object held in taskBeanList, so its new status
     * shows after the redraw. Example: clicking row 2 with status "0" sends moldType "1"; on 200
     * the row still reads 未完成 and WeChat authorization starts.
     */
    private void getthetask(final TaskBean bean, final String moldType, final int position) {
        Map<String, String> params = new HashMap<>();
        params.put("tid", bean.id + "");
        params.put("moldType", moldType);
        loadingDialog.show();
        HttpManager.getInstance(this).create()
                .getTheTask(params).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                loadingDialog.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(response.body().string());
                    int statusCode = jsonObject.getInt("statusCode");
                    if (statusCode == 200) {
                        if ("1".equals(moldType)) {
                            bean.status = "1";
                            myAdapter.notifyDataSetChanged();
                            unfinishAction(position);
                        } else if ("2".equals(moldType)) {
                            bean.status = "3";
                            myAdapter.notifyDataSetChanged();
                            getUserData();
                        }
                    } else {
                        // A non-200 reply shows the server's message and leaves the bean's status
                        // unchanged.
                        ToastUtil.showShort(TaskCenterActivity.this, jsonObject.getString("message"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.showShort(TaskCenterActivity.this, "网络或服务器异常");
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                loadingDialog.dismiss();
                ToastUtil.showShort(TaskCenterActivity.this, "网络或服务器异常");
            }
        });
    }

    /**
     * Chooses the follow-up action by row position: 0 opens IdcardAuthActivity, 2 starts WeChat
     * authorization, and any other position, such as 1, does nothing.
     */
    private void unfinishAction(int position) {
        if (position == 0) {
            startActivity(new Intent(this, IdcardAuthActivity.class));
        } else if (position == 2) {
            bindWxAction();
        }
    }

    /**
     * Runs WeChat authorization through ThirdLoginUtil; onComplete reads the user id, name, icon
     * and gender from the platform's stored data and passes them to bindwx, while onError shows a
     * toast and onCancel does nothing.
     */
    private void bindWxAction() {
        ThirdLoginUtil.authLogin(
                this, "Wechat", new PlatformActionListener() {
                    @Override
                    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                        final String name = platform.getDb().getUserName();
                        final String avatar = platform.getDb().getUserIcon();
                        String userGender = platform.getDb().getUserGender();
                        final String userid = platform.getDb().getUserId();
                        // Gender "m" maps to sex "0"; any other value, including null, maps to
                        // "1".
                        final String msex = "m".equals(userGender) ? "0" : "1";
                        // bindwx shows the loading dialog and toasts, so it is handed to
                        // runOnUiThread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                bindwx(userid, name, avatar, msex);
                            }
                        });
                    }

                    @Override
                    public void onError(Platform platform, int i, Throwable throwable) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.showShort(TaskCenterActivity.this, "微信授权失败");
                            }
                        });
                    }

                    @Override
                    public void onCancel(Platform platform, int i) {
                    }
                });
    }

    /**
     * Sends the authorized WeChat account as openid, nick, sex and headImg; on 200 it reloads the
     * task list so the row shows the status the server now reports, and otherwise it shows the
     * server's message or a generic error.
     */
    private void bindwx(String openid, String name, String headImg, String sex) {
        Map<String, String> params = new HashMap<>();
        params.put("openid", openid);
        params.put("nick", name);
        params.put("sex", sex);
        params.put("headImg", headImg);
        loadingDialog.show();
        HttpManager.getInstance(this).create()
                .tasksaveWx(params).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                loadingDialog.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(response.body().string());
                    int statusCode = jsonObject.getInt("statusCode");
                    if (statusCode == 200) {
                        getTaskList();
                    } else {
                        ToastUtil.showShort(TaskCenterActivity.this, jsonObject.getString("message"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.showShort(TaskCenterActivity.this, "网络或服务器异常");
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                loadingDialog.dismiss();
                ToastUtil.showShort(TaskCenterActivity.this, "网络或服务器异常");
            }
        });
    }

    /**
     * Builds one row per TaskBean in taskBeanList and sends each row's button clicks back to the
     * activity's task methods.
     */
    private class MyAdapter extends RecyclerView.Adapter<MyAdapter.MyVewHolder> {

        @NonNull
        @Override
        public MyVewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new MyVewHolder(
                    LayoutInflater.from(TaskCenterActivity.this).inflate(
                            R.layout.adapter_item_taskcenter, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull MyVewHolder holder, int position) {
            // The position is copied for the click listener created in this bind, and that
            // listener passes it to getthetask and unfinishAction.
            final int pos = position;
            final TaskBean bean = taskBeanList.get(position);
            // The icon depends only on position: row 0 shows the id-card icon, row 1 the phone
            // icon, and every later row the WeChat icon.
            if (position == 0) {
                holder.iv_left.setImageResource(R.mipmap.ic_task_idcard);
            } else if (position == 1) {
                holder.iv_left.setImageResource(R.mipmap.ic_task_phone);
            } else {
                holder.iv_left.setImageResource(R.mipmap.ic_task_bwx);
            }
            holder.tv_title.setText(bean.name);
            holder.tv_hdgold.setText(bean.reward + "金币");
            holder.tv_content.setText(bean.content);
            // Statuses "0" and "1" both read 未完成, "2" reads 领取奖励, and anything else, including "3"
            // or null, reads 已领取奖励.
            if ("0".equals(bean.status) || "1".equals(bean.status)) {
                holder.tv_gofinish.setText("未完成");
            } else if ("2".equals(bean.status)) {
                holder.tv_gofinish.setText("领取奖励");
            } else {
                holder.tv_gofinish.setText("已领取奖励");
            }
            // The listener checks bean.status at click time, so a status changed by getthetask
            // takes effect at once; statuses other than "0", "1" and "2" make the click do
            // nothing.
            holder.tv_gofinish.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if ("0".equals(bean.status)) {
                        getthetask(bean, "1", pos);
                    } else if ("1".equals(bean.status)) {
                        unfinishAction(pos);
                    } else if ("2".equals(bean.status)) {
                        getthetask(bean, "2", pos);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            // Until the first task list arrives, the list is null, and it is counted as empty so
            // RecyclerView draws no rows.
            return taskBeanList == null ? 0 : taskBeanList.size();
        }

        class MyVewHolder extends RecyclerView.ViewHolder {

            ImageView iv_left;
            TextView tv_title, tv_hdgold, tv_content, tv_gofinish;

            public MyVewHolder(@NonNull View itemView) {
                super(itemView);
                iv_left = itemView.findViewById(R.id.iv_left);
                tv_title = itemView.findViewById(R.id.tv_title);
                tv_hdgold = itemView.findViewById(R.id.tv_hdgold);
                tv_content = itemView.findViewById(R.id.tv_content);
                tv_gofinish = itemView.findViewById(R.id.tv_gofinish);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the ImmersionBar state set up for this activity in onCreate.
        ImmersionBar.with(this).destroy();
    }
}
