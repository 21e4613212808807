/*
 * Shows one news category as a paged, pull-to-refresh list; the category number comes from the
 * fragment arguments under "type". getServerData requests the page held in pageNo, and a
 * successful reply replaces the list when pageNo is 1 or appends to it otherwise, then advances
 * pageNo. Pull-to-refresh therefore resets the counter to 1, while load-more reuses the current
 * value. The adapter binds each Zixun in the shared zixunList and either opens its detail screen
 * or toggles a like through dianzan, first sending users who are not logged in to the login
 * screen. A local broadcast receiver, registered in onCreateView and unregistered in
 * onDestroyView, copies like state sent back from the detail screen and reloads page one after
 * login.
 */
package com.evtavex.gamehz.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.evtavex.gamehz.R;
import com.evtavex.gamehz.activity.LoginActivity;
import com.evtavex.gamehz.activity.ZixunDetailActivity;
import com.evtavex.gamehz.bean.Zixun;
import com.evtavex.gamehz.bean.ZixunDetail;
import com.evtavex.gamehz.dialog.LoadingDialog;
import com.evtavex.gamehz.glide.GlideUtil;
import com.evtavex.gamehz.manager.HttpManager;
import com.evtavex.gamehz.manager.UserManager;
import com.evtavex.gamehz.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ZixunChildFragment extends Fragment {

    private View view;
    private RecyclerView recyclerView;
    private SmartRefreshLayout smartRefreshLayout;
    /**
     * Category number read from the arguments and sent as the "type" parameter on every list
     * request.
     */
    private int type;
    private MyAdapter myAdapter;
    /**
     * Backing list for the adapter, changed in place by list replies, the broadcast receiver and
     * like replies; the positions passed to dianzan index into it.
     */
    private List<Zixun> zixunList = new ArrayList<>();
    /**
     * Next page to request. Example: the first load sends 1 and leaves 2; load-more sends 2 and
     * leaves 3; a refresh sends 1 again, clears the list and leaves 2.
     */
    private int pageNo = 1;
    private LoadingDialog loadingDialog;
    /**
     * Overlay shown only before the first load; any list reply or failure hides it.
     */
    private View v_mask;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_zixunchild, container, false);
        loadingDialog = new LoadingDialog(getActivity());
        // The arguments must carry "type" before the view is created, as ZixunFragment sets them.
        type = getArguments().getInt("type");
        pageNo = 1;
        // initViews must run first, because setListeners and init use the refresh layout and
        // recycler view it looks up, and the adapter must exist before a list reply calls
        // notifyDataSetChanged.
        initViews();
        setListeners();
        init();
        v_mask.setVisibility(View.VISIBLE);
        getServerData();
        registerBroadcast();
        return view;
    }
    private void registerBroadcast() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("zixunitem_refresh_action");
        intentFilter.addAction(LoginActivity.LOGINED_REFRESH_ACTION);
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(broadcastReceiver, intentFilter);
    }
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Finds the row whose id matches the detail sent back, copies its like flag and count,
            // and redraws only that row; it stops at the first match, and nothing changes if no
            // row matches.
            if ("zixunitem_refresh_action".equals(intent.getAction())) {
                ZixunDetail zixunDetail = intent.getParcelableExtra("zixundetail");
                if (zixunList!=null){
                    for (int i = 0; i < zixunList.size(); i++) {
                        Zixun zixun = zixunList.get(i);
                        if (zixun.id == zixunDetail.id) {
                            zixun.clickStatus = zixunDetail.clickStatus;
                            zixun.clickNumber = zixunDetail.clickNumber;
                            myAdapter.notifyItemChanged(i);
                            break;
                        }
                    }
                }
            } else if (LoginActivity.LOGINED_REFRESH_ACTION.equals(intent.getAction())) {
                // After a login the list is rebuilt from page one.
                pageNo = 1;
                getServerData();
            }
        }
    };
    private void getServerData() {
        HashMap<String, String> map = new HashMap<>();
        map.put("type", "" + type);
        map.put("pageNum", "" + pageNo);
        HttpManager.getInstance(getActivity()).create().getzixunlistbytype(map).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                v_mask.setVisibility(View.GONE);
                // Both indicators are stopped whichever gesture started the request, so the active
                // one always ends.
                smartRefreshLayout.finishRefresh();
                smartRefreshLayout.finishLoadMore();
                try {
                    // The body is read as JSON with "statusCode" and "data"; any exception while
                    // reading or parsing is only logged and leaves the list as it was.
                    JSONObject jsonObject = new JSONObject(response.body().string());
                    int statusCode = jsonObject.getInt("statusCode");
                    Gson gson = new Gson();
                    // On any other status nothing changes and pageNo stays, so the next load-more
                    // asks for the same page again.
                    if (statusCode == 200) {
                        List<Zixun> zixunlist = gson.fromJson(jsonObject.getString("data"), new TypeToken<List<Zixun>>() {
                        }.getType());
                        // The check runs before the increment below, so only a request for page
                        // one replaces the list.
                        if (pageNo == 1) zixunList.clear();
                        zixunList.addAll(zixunlist);
                        myAdapter.notifyDataSetChanged();
                        // Advanced only after a page has been added, so a failed request can be
                        // retried with the same number.
                        pageNo++;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                v_mask.setVisibility(View.GONE);
                smartRefreshLayout.finishRefresh();
                smartRefreshLayout.finishLoadMore();
            }
        });
    }
    private void initViews() {
        smartRefreshLayout = view.findViewById(R.id.smartRefreshLayout);
        recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        // Without an item animator, notifyItemChanged redraws a row at once instead of
        // cross-fading it.
        recyclerView.setItemAnimator(null);
        v_mask = view.findViewById(R.id.v_mask);
    }

    private void setListeners() {
        smartRefreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Refresh starts again from page one; the reply clears the old rows.
                pageNo = 1;
                getServerData();
            }

            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // Load-more sends the current pageNo, which already points past the last loaded
                // page.
                getServerData();
            }
        });
    }

    private void init() {
        myAdapter = new MyAdapter();
        recyclerView.setAdapter(myAdapter);
    }

    private class MyAdapter extends RecyclerView.Adapter<MyAdapter.MyVewHolder> {
        @NonNull
        @Override
        public MyVewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.adapter_item_zixunchild, viewGroup, false);
            return new MyVewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull MyVewHolder myVewHolder, int i) {
            // Binds the row straight from zixunList, so list changes show only after a notify
            // call.
            Zixun bean = zixunList.get(i);
            GlideUtil.showRoundCornerImage(getActivity(), bean.bigImg, myVewHolder.iv_left, true);
            myVewHolder.tv_title.setText(bean.name);
            myVewHolder.tv_content.setText(bean.content);
            GlideUtil.showCircleImage(getActivity(), bean.headImg, myVewHolder.iv_head, true);
            myVewHolder.tv_nick.setText(bean.cnick);
            // Concatenation turns the count into a String, so setText takes text instead of
            // treating the int as a resource id.
            myVewHolder.tv_zan.setText("" + bean.clickNumber);
            if (bean.clickStatus) {
                myVewHolder.iv_zan.setImageResource(R.mipmap.ic_dianzanred);
            } else {
                myVewHolder.iv_zan.setImageResource(R.mipmap.ic_dianzangray);
            }
            // Listeners are set again on each bind, so they capture this bind's bean and position.
            myVewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Without a logged-in user, shows a toast, opens the login screen and stops.
                    if(UserManager.getInstance(getActivity()).getUser()==null){
                        ToastUtil.showShort(getActivity(),"请先登录");
                        Intent intent=new Intent(getActivity(), LoginActivity.class);
                        startActivity(intent);
                        return;
                    }
                    Intent intent = new Intent(getActivity(), ZixunDetailActivity.class);
                    // The detail screen receives the id as a String extra.
                    intent.putExtra("id", "" + bean.id);
                    startActivity(intent);
                }
            });
            myVewHolder.ll_dzan.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(UserManager.getInstance(getActivity()).getUser()==null){
                        ToastUtil.showShort(getActivity(),"请先登录");
                        Intent intent=new Intent(getActivity(), LoginActivity.class);
                        startActivity(intent);
                        return;
                    }
                    // Sends "2" when the item is already liked and "1" when it is not; for
                    // example, a liked item sends "2".
                    if (bean.clickStatus) {
                        dianzan(i, "" + bean.id, "2");
                    } else {
                        dianzan(i, "" + bean.id, "1");
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            // Returns 0 for a null list.
            return zixunList == null ? 0 : zixunList.size();
        }

        class MyVewHolder extends RecyclerView.ViewHolder {
            ImageView iv_left;
            TextView tv_title;
            TextView tv_content;
            ImageView iv_head;
            TextView tv_nick;
            TextView tv_comment;
            LinearLayout ll_dzan;
            ImageView iv_zan;
            TextView tv_zan;

            public MyVewHolder(@NonNull View itemView) {
                super(itemView);
                iv_left = itemView.findViewById(R.id.iv_left);
                tv_title = itemView.findViewById(R.id.tv_title);
                tv_content = itemView.findViewById(R.id.tv_content);
                iv_head = itemView.findViewById(R.id.iv_head);
                tv_nick = itemView.findViewById(R.id.tv_nick);
                tv_comment = itemView.findViewById(R.id.tv_comment);
                ll_dzan = itemView.findViewById(R.id.ll_dzan);
                iv_zan = itemView.findViewById(R.id.iv_zan);
                tv_zan = itemView.findViewById(R.id.tv_zan);
            }
        }
    }

    /**
     * 点赞与取消点赞
     */
    private void dianzan(int position, String iid, String type) {
        HashMap<String, String> map = new HashMap<>();
        map.put("iid", iid);
        map.put("type", type);
        // The dialog stays up until one of the two callbacks below dismisses it.
        loadingDialog.show();
        HttpManager.getInstance(getActivity()).create().userlikeorun(map).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                loadingDialog.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(response.body().string());
                    int statusCode = jsonObject.getInt("statusCode");
                    // On success the row is updated locally instead of reloaded: the flag is
                    // flipped and the count moves by one. For example, an unliked item with count
                    // 5 becomes liked with 6, and liking it again brings it back to 5.
                    if (statusCode == 200) {
                        Zixun zixun = zixunList.get(position);
                        zixun.clickStatus = !zixun.clickStatus;
                        if (zixun.clickStatus) {
                            zixun.clickNumber++;
                        } else {
                            zixun.clickNumber--;
                        }
                        myAdapter.notifyItemChanged(position);
                    } else {
                        // On any other status, shows the server's "message" field as a toast.
                        ToastUtil.showShort(getActivity(), jsonObject.getString("message"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // A read or parse error shows the same generic toast as a network failure.
                    ToastUtil.showShort(getActivity(), "网络或服务器异常");
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                loadingDialog.dismiss();
                ToastUtil.showShort(getActivity(), "网络或服务器异常");
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in onCreateView; without it, a destroyed view would go on
        // receiving refresh broadcasts.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(broadcastReceiver);
    }
}
