/*
 * Shows whether juvenile mode is on for the current user and offers a button to toggle it. Each
 * onResume fetches the user record, parses its userData JSON string into User, and sets both
 * labels from juvenileSwitch. The button's click handler is attached only after that load
 * succeeds. It opens YoungPswActivity with the current switch value, and returning from that
 * screen triggers a fresh load.
 */
package com.evtavex.gamehz.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evtavex.gamehz.R;
import com.evtavex.gamehz.bean.User;
import com.evtavex.gamehz.manager.HttpManager;
import com.evtavex.gamehz.utils.SecondTitle;

import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class YoungModeActivity extends BaseActivity {
    private TextView tv_youngstate;
    private TextView tv_startyoungm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_young_mode);
        initViews();
        setListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refetching on every resume picks up a change made in YoungPswActivity once that screen
        // finishes.
        getUserData();
    }

    private void initViews() {
        SecondTitle secondTitle = new SecondTitle(this);
        secondTitle.setTitle("青少年模式");
        tv_youngstate = findViewById(R.id.tv_youngstate);
        tv_startyoungm = findViewById(R.id.tv_startyoungm);
    }

    private void setListeners() {
    }

    //获取用户个人数据
    private void getUserData() {
        // An empty map: the request carries no parameters of its own.
        Map<String, String> map = new HashMap<>();
        HttpManager.getInstance(this).create()
                .getuserdata(map)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.body().string());
                            int statusCode = jsonObject.getInt("statusCode");
                            Gson gson = new Gson();
                            if (statusCode == 200) {
                                JSONObject dataObj = jsonObject.getJSONObject("data");
                                // userData arrives as a JSON string, so it is read as text and
                                // then parsed by Gson rather than taken as a nested object.
                                String userDataStr = dataObj.getString("userData");
                                final User user = gson.fromJson(userDataStr, new TypeToken<User>() {
                                }.getType());
                                // 0 means off; any other value is treated as on.
                                if (user.juvenileSwitch == 0) {
                                    tv_youngstate.setText("青少年模式未启动");
                                    tv_startyoungm.setText("开启青少年模式");
                                } else {
                                    tv_youngstate.setText("青少年模式已启动");
                                    tv_startyoungm.setText("关闭青少年模式");
                                }
                                // Attached only here, so the button does nothing until a load
                                // succeeds; each reload replaces the listener with one holding the
                                // latest user.
                                tv_startyoungm.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        Intent intent = new Intent(YoungModeActivity.this, YoungPswActivity.class);
                                        // The password screen uses this value to decide whether to
                                        // ask for enabling or disabling.
                                        intent.putExtra("juvenileSwitch", user.juvenileSwitch);
                                        startActivity(intent);
                                    }
                                });

                            }
                        } catch (Exception e) {
                            // Any parse failure is only logged, and the labels keep whatever text
                            // they had.
                            e.printStackTrace();
                        }

                    }

                    // A network failure is also silent.
                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {

                    }
                });

    }
}
