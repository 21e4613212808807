/*
 * Builds the "my" screen: the user's avatar, nickname, gold and amount at the top, rows that open
 * other screens, and a logout. User data is fetched from the server whenever the screen becomes
 * visible, either onResume while not hidden or onHiddenChanged to shown. It is also fetched when a
 * local broadcast with LoginActivity.LOGINED_REFRESH_ACTION arrives; that receiver is registered
 * with the view and unregistered when the view is destroyed. Each successful answer is saved
 * through UserManager and then written into the views.
 */
package com.evtavex.gamehz.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.evtavex.gamehz.R;
import com.evtavex.gamehz.activity.AboutUsActivity;
import com.evtavex.gamehz.activity.GoldExchangeActivity;
import com.evtavex.gamehz.activity.InviteFriendsActivity;
import com.evtavex.gamehz.activity.LoginActivity;
import com.evtavex.gamehz.activity.MainActivity;
import com.evtavex.gamehz.activity.MessageActivity;
import com.evtavex.gamehz.activity.MyConcernActivity;
import com.evtavex.gamehz.activity.TixianActivity;
import com.evtavex.gamehz.activity.UserInfoActivity;
import com.evtavex.gamehz.activity.YijianbackActivity;
import com.evtavex.gamehz.activity.YoungModeActivity;
import com.evtavex.gamehz.bean.User;
import com.evtavex.gamehz.glide.GlideUtil;
import com.evtavex.gamehz.manager.HttpManager;
import com.evtavex.gamehz.manager.UserManager;

import java.util.HashMap;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 我的
 */
public class MyFragment extends BaseFragment {

    private View view;
    private ImageView iv_head;
    private TextView tv_nick;
    private TextView tv_gold;
    private TextView tv_amount;
    private TextView tv_logout;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_my, container, false);
        initViews();
        setListeners();
        // Registered for the view's lifetime; onDestroyView unregisters the same receiver, so each
        // created view holds one registration.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(broadcastReceiver, new IntentFilter(LoginActivity.LOGINED_REFRESH_ACTION));
        return view;
    }

    /**
     * Reloads the user when a login is announced, so the numbers update without the screen being
     * shown again.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            getUserData();
        }
    };

    private void initViews() {
        iv_head = view.findViewById(R.id.iv_head);
        tv_nick = view.findViewById(R.id.tv_nick);
        tv_gold = view.findViewById(R.id.tv_gold);
        tv_amount = view.findViewById(R.id.tv_amount);
        tv_logout = view.findViewById(R.id.tv_logout);
    }

    private void setListeners() {
        setRow(R.id.tv_userinfo, UserInfoActivity.class);
        setRow(R.id.tv_tixian, TixianActivity.class);
        setRow(R.id.tv_goldexchange, GoldExchangeActivity.class);
        setRow(R.id.tv_invite, InviteFriendsActivity.class);
        setRow(R.id.tv_concern, MyConcernActivity.class);
        setRow(R.id.tv_message, MessageActivity.class);
        setRow(R.id.tv_yijian, YijianbackActivity.class);
        setRow(R.id.tv_youngmode, YoungModeActivity.class);
        setRow(R.id.tv_aboutus, AboutUsActivity.class);
        tv_logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logout clears the stored user first, then asks the host to switch to the home
                // page. The host must be MainActivity, or the cast throws.
                UserManager.getInstance(getActivity()).clearUser();
                ((MainActivity) getActivity()).clickHome();
            }
        });
    }

    /**
     * Makes the view with the given id open the given activity class on click; all nine rows above
     * are wired through here.
     */
    private void setRow(int id, final Class<?> cls) {
        view.findViewById(id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), cls));
            }
        });
    }

    /**
     * Fragments switched by hide and show get no new onResume, so becoming visible is what
     * triggers a reload here.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            getUserData();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A hidden fragment skips the request; it loads once onHiddenChanged reports it shown.
        if (!isHidden()) {
            getUserData();
        }
    }

    /**
     * 用户信息
     */
    private void getUserData() {
        // The map stays empty because the server identifies the user by the ticket header that
        // HttpManager adds to every request.
        HashMap<String, String> map = new HashMap<>();
        HttpManager.getInstance(getActivity()).create().getuserdata(map).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    JSONObject jsonObject = new JSONObject(response.body().string());
                    // An answer that comes after a logout leaves the app logged out.
                    if (jsonObject.getInt("statusCode") == 200 && UserManager.getInstance(getActivity()).getUser() != null) {
                        // The user sits at data.userData as a JSON string. It is saved before the
                        // views are filled, so other screens that read UserManager see the same
                        // values.
                        User user = new Gson().fromJson(jsonObject.getJSONObject("data").getString("userData"), User.class);
                        UserManager.getInstance(getActivity()).saveUser(user);
                        GlideUtil.showCircleImage(getActivity(), user.headImg, iv_head, false);
                        tv_nick.setText(user.nick);
                        tv_gold.setText(user.gold);
                        tv_amount.setText(user.amount);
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

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in onCreateView.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(broadcastReceiver);
    }
}
