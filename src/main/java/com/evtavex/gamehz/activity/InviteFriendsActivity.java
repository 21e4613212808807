/*
 * Shows the signed-in user's invite code, lets them copy or share it, submits a superior's invite
 * code, and lists users fetched from the server. onCreate calls initViews, which binds views and
 * reads the current user from UserManager, then calls getList, which fills userList and attaches a
 * MyAdapter that reads that same list. onClick stores the typed code in friend_code before calling
 * commitCode, which sends it. Both requests go through HttpManager with Retrofit's enqueue, so
 * their results arrive later in callbacks that update the views.
 */
package com.evtavex.gamehz.activity;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evtavex.gamehz.R;
import com.evtavex.gamehz.adapter.AutoPollAdapter;
import com.evtavex.gamehz.bean.FriendsBean;
import com.evtavex.gamehz.dialog.CheckDialog;
import com.evtavex.gamehz.glide.GlideUtil;
import com.evtavex.gamehz.manager.HttpManager;
import com.evtavex.gamehz.manager.UserManager;
import com.evtavex.gamehz.utils.SecondTitle;
import com.evtavex.gamehz.utils.ToastUtil;
import com.evtavex.gamehz.utils.WXShareUtil;
import com.evtavex.gamehz.view.ScrollSpeedLinearLayoutManger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class InviteFriendsActivity extends BaseActivity implements View.OnClickListener{

    private EditText edt_input_invitation_code;
    private TextView tv_show_my_code;
    private ImageView iv_no_data;
    private RecyclerView recyclerView;
    private Button
            button_commit_code,
            button_copy_my_code, button_invitation_wx_friends, button_share_friend;

    /**
     * Written by onClick just before commitCode runs, and read by commitCode when it builds the
     * request, so commitCode sends whatever was last typed when the button was pressed.
     */
    private String friend_code;
    /**
     * Shared between getList, which adds parsed entries, and MyAdapter, which binds row i from
     * element i.
     */
    private List<NameListBean> userList = new ArrayList<>();
    private MyAdapter myAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_friends);
        initViews();
        getList();
    }

    private void initViews(){
        new SecondTitle(this).setTitle("邀请好友");
        edt_input_invitation_code = findViewById(R.id.edt_input_invitation_code);
        tv_show_my_code = findViewById(R.id.tv_show_my_code);
        button_commit_code = findViewById(R.id.button_commit_code);
        button_copy_my_code = findViewById(R.id.button_copy_my_code);
        button_invitation_wx_friends = findViewById(R.id.button_invitation_wx_friends);
        button_share_friend = findViewById(R.id.button_share_friend);
        recyclerView = findViewById(R.id.recyclerView);
        iv_no_data = findViewById(R.id.iv_no_data);

        button_commit_code.setOnClickListener(this);
        button_copy_my_code.setOnClickListener(this);
        button_invitation_wx_friends.setOnClickListener(this);
        button_share_friend.setOnClickListener(this);

        // The code shown here is the same value the copy button puts on the clipboard.
        tv_show_my_code.setText(UserManager.getInstance(this).getUser().code);
        // A user who already has a non-empty superiorCode never sees the submit button, the same
        // state a status 200 from commitCode leaves behind.
        if (!TextUtils.isEmpty(UserManager.getInstance(this).getUser().superiorCode)) {
            button_commit_code.setVisibility(View.GONE);
        }
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // Turns off item animations for this list; initData later installs a DefaultItemAnimator
        // instead.
        recyclerView.setItemAnimator(null);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_commit_code:
                // The field is read at click time; an empty field only shows a toast and returns
                // before any request is made.
                friend_code = edt_input_invitation_code.getText().toString();
                if (TextUtils.isEmpty(friend_code)) {
                    ToastUtil.showShort(this, "请输入邀请码");
                    return;
                }
                commitCode();
                break;
            case R.id.button_copy_my_code:
                // The string-based setText puts the plain code text on the clipboard.
                ClipboardManager cm = (ClipboardManager) getBaseContext().getSystemService(Context.CLIPBOARD_SERVICE);
                cm.setText(UserManager.getInstance(this).getUser().code);
                ToastUtil.showShort(this, "复制成功");
                break;
            case R.id.button_invitation_wx_friends:
                // The two share buttons differ only in the last argument passed to
                // WXShareUtil.WXImgShare, 1 here and 2 below.
                WXShareUtil.WXImgShare("666小游戏", "赶快加入吧！", this, 1);
                break;
            case R.id.button_share_friend:
                WXShareUtil.WXImgShare("666小游戏", "赶快加入吧！", this, 2);
                break;
        }
    }

    /**
     * Builds eleven sample rows, since i runs from 0 through 10 inclusive, then replaces the
     * layout manager, item animator and adapter that initViews and getList set up.
     */
    public void initData() {

        List<FriendsBean> items = new ArrayList<>();
        for (int i = 0; i <= 10; i++) {
            FriendsBean item = new FriendsBean();
            item.setName("张三" + i);
            // The coin text is a string concatenation, not arithmetic: i = 3 gives "103" and i =
            // 10 gives "1010".
            item.setCoin("10" + i);
            items.add(item);
        }

        ScrollSpeedLinearLayoutManger mLayoutManager =
                new ScrollSpeedLinearLayoutManger(this);
        mLayoutManager.setSmoothScrollbarEnabled(true);
        mLayoutManager.setAutoMeasureEnabled(true);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(new AutoPollAdapter(this, items));
    }

    /**
     * Sends friend_code under the key "code". Status 200 shows the success dialog and hides the
     * submit button so the code cannot be resent. Status 500 shows the failure dialog. A parse
     * error or a network failure shows the generic message; any other status shows nothing.
     */
    public void commitCode(){
        HashMap<String,String> map = new HashMap<>();
        map.put("code",friend_code);//上级邀请码
        HttpManager.getInstance(this).create().saveSuperiorCode(map).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // Retrofit's body() is null on a non-2xx response. The resulting exception
                    // ends in the catch below, which shows the generic message.
                    JSONObject jsonObject = new JSONObject(response.body().string());
                    int statusCode = jsonObject.getInt("statusCode");
                    String message = jsonObject.getString("message");
                    if (statusCode == 200) {
                        new CheckDialog(InviteFriendsActivity.this, true).show();
                        button_commit_code.setVisibility(View.GONE);
                    } else if (statusCode == 500) {
                        new CheckDialog(InviteFriendsActivity.this, false).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.showShort(InviteFriendsActivity.this, "网络或服务器异常");
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                ToastUtil.showShort(InviteFriendsActivity.this, "网络或服务器异常");
            }
        });
    }


    /**
     * Requests one page with pageNo "0" and pageSize "10", both sent as strings. Only a status 200
     * changes the views. Any exception is printed without a toast, and a failed call does nothing.
     */
    public void getList() {
        HashMap<String, String> params = new HashMap<>();
        params.put("pageNo", "0");
        params.put("pageSize", "10");
        HttpManager.getInstance(this).create().getListLower(params).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    JSONObject jsonObject = new JSONObject(response.body().string());
                    // Logs the full parsed response at error level under the tag "text".
                    Log.e("text","jsonObject== "+jsonObject);
                    int statusCode = jsonObject.getInt("statusCode");
                    Gson gson = new Gson();
                    if (statusCode == 200) {
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = jsonArray.getJSONObject(i);
                            // Each array element is turned back into a JSON string and parsed by
                            // Gson into a NameListBean.
                            TypeToken<NameListBean> typeToken = new TypeToken<NameListBean>() {
                            };
                            NameListBean bean = gson.fromJson(object.toString(),typeToken.getType());
                            userList.add(bean);
                        }
                        // Exactly one of the list and the empty-state image stays visible; with
                        // zero entries, only iv_no_data shows.
                        if (userList.size() > 0) {
                            recyclerView.setVisibility(View.VISIBLE);
                            iv_no_data.setVisibility(View.GONE);
                        } else {
                            recyclerView.setVisibility(View.GONE);
                            iv_no_data.setVisibility(View.VISIBLE);
                        }
                        // A new adapter is attached only after userList has been filled, so its
                        // first layout already sees every parsed entry.
                        myAdapter = new MyAdapter();
                        recyclerView.setAdapter(myAdapter);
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
     * Adapter with no copy of its own data: every position reads userList directly, so changes to
     * that list show up on the next bind.
     */
    private class MyAdapter extends RecyclerView.Adapter<MyAdapter.MyVewHolder> {

        @NonNull
        @Override
        public MyVewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            return new MyVewHolder(LayoutInflater.from(InviteFriendsActivity.this).inflate(R.layout.item_invite_friends, viewGroup, false));
        }

        @Override
        public void onBindViewHolder(@NonNull MyVewHolder myVewHolder, int i) {
            GlideUtil.showCircleImage(InviteFriendsActivity.this, userList.get(i).getHeadImg(), myVewHolder.iv_head, false);
            myVewHolder.tv_friend_name.setText(userList.get(i).getNick());
            // The reward value is followed by the coin label; a reward of 5 shows as "5金币".
            myVewHolder.tv_friend_coin.setText(userList.get(i).getInvite_reward() + "金币");
        }

        @Override
        public int getItemCount() {
            // An empty list yields zero rows.
            return userList == null ? 0 : userList.size();
        }

        class MyVewHolder extends RecyclerView.ViewHolder {
            ImageView iv_head;
            TextView tv_friend_name, tv_friend_coin;

            public MyVewHolder(@NonNull View itemView) {
                super(itemView);
                iv_head = itemView.findViewById(R.id.iv_head);
                tv_friend_name = itemView.findViewById(R.id.tv_friend_name);
                tv_friend_coin = itemView.findViewById(R.id.tv_friend_coin);
            }
        }
    }

}
