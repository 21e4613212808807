/*
 * Binds a phone number to an account whose profile arrives in the "sex", "headimg", "nick" and
 * "openid" intent extras. The user enters a phone and requests an SMS code through getValiCode,
 * which locks the code button behind a 60-second TimeCount and sends a salted MD5 signature.
 * bindphone then posts the profile, phone, code and device details. On a 200 statusCode the
 * returned User is saved through UserManager, the keyboard is hidden, and both LoginActivity and
 * this screen close. The timer field is shared by getValiCode, its callbacks and onDestroy.
 */
package com.evtavex.gamehz.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evtavex.gamehz.R;
import com.evtavex.gamehz.bean.User;
import com.evtavex.gamehz.dialog.LoadingDialog;
import com.evtavex.gamehz.manager.ActivitysManager;
import com.evtavex.gamehz.manager.HttpManager;
import com.evtavex.gamehz.manager.UserManager;
import com.evtavex.gamehz.utils.LocationUtil;
import com.evtavex.gamehz.utils.MD5;
import com.evtavex.gamehz.utils.SecondTitle;
import com.evtavex.gamehz.utils.SystemUtil;
import com.evtavex.gamehz.utils.ToastUtil;

import java.util.HashMap;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/*
* 绑定手机号页面
*
* */
public class BindPhoneActivity extends BaseActivity {
    private TextView tv_ok;
    private TextView tv_getcode;
    /**
     * Countdown for the code button; it is null until the first code request and replaced by a new
     * instance on each request.
     */
    private TimeCount timer;
    private EditText et_valicode;
    private EditText et_phone;
    private LoadingDialog loadingDialog;
    /**
     * Profile values are taken from the intent in onCreate and forwarded unchanged in the bind
     * request. An extra that was not supplied stays null and is put into the map as a null value.
     */
    private String sex;
    private String headimg;
    private String nick;
    private String openid;
    private TextView tv_agreement;
    private ImageView iv_clear;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bindphone);
        // Created once here and shown only around the bind request.
        loadingDialog = new LoadingDialog(this);
        Intent intent = getIntent();
        sex = intent.getStringExtra("sex");
        headimg = intent.getStringExtra("headimg");
        nick = intent.getStringExtra("nick");
        openid = intent.getStringExtra("openid");
        initViews();
        setListeners();
    }

    private void initViews() {
        SecondTitle tv_title = new SecondTitle(this);
        tv_title.setTitle("绑定手机号");

        et_phone = findViewById(R.id.et_phone);
        iv_clear = findViewById(R.id.iv_clear);
        et_valicode = findViewById(R.id.et_valicode);
        tv_getcode = findViewById(R.id.tv_getcode);
        tv_ok = findViewById(R.id.tv_ok);
        tv_agreement = findViewById(R.id.tv_agreement);
    }

    private void setListeners() {
        iv_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                et_phone.setText("");
                iv_clear.setVisibility(View.GONE);
            }
        });
        et_phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            // Runs on every edit, including the one made by the clear button. The clear icon is
            // hidden whenever the trimmed text is empty, so a field holding only spaces counts as
            // empty.
            @Override
            public void afterTextChanged(Editable editable) {
                if (TextUtils.isEmpty(editable.toString().trim())) {
                    //禁用清除按钮
                    iv_clear.setVisibility(View.GONE);
                } else {
                    //启用清除按钮
                    iv_clear.setVisibility(View.VISIBLE);
                }
            }
        });
        tv_getcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getValiCode();
            }
        });
        tv_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bindphone();
            }
        });
        tv_agreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(BindPhoneActivity.this, WebViewActivity.class);
                intent.putExtra("url", "http://www.app.example/xxsd_pc/xxsd_yhxy.html");
                intent.putExtra("name", "《用户注册及使用协议》");
                startActivity(intent);
            }
        });
    }

    //手机号绑定
    private void bindphone() {
        // Both inputs are trimmed, so whitespace-only entries fail the emptiness checks below. The
        // phone is checked before the code, so only one message shows at a time. No format check
        // is made here.
        String phone = et_phone.getText().toString().trim();
        String valicode = et_valicode.getText().toString().trim();

        if (TextUtils.isEmpty(phone)) {
            ToastUtil.showShort(BindPhoneActivity.this, "手机号码不能为空");
        } else if (TextUtils.isEmpty(valicode)) {
            ToastUtil.showShort(BindPhoneActivity.this, "验证码不能为空");
        } else {
            HashMap<String, String> map = new HashMap<>();
            map.put("nick", nick);
            map.put("sex", sex);
            map.put("headImg", headimg);
            map.put("openid", openid);
            map.put("mobile", phone);
            map.put("code", valicode);
            map.put("app", "game");
            //android端
            map.put("channel", "android");
            map.put("operation", "android");
            // Brand and model are joined with a comma, e.g. brand "A" and model "B" give "A,B".
            map.put("model", SystemUtil.getDeviceBrand() + "," + SystemUtil.getSystemModel());
            map.put("version", SystemUtil.getSystemVersion());
            //内存
            map.put("memory", "" + SystemUtil.getSDTotalSize());
            map.put("lnt", "" + LocationUtil.getLng());
            map.put("lat", "" + LocationUtil.getLat());

            // The dialog stays up until one of the two callbacks dismisses it, whichever way the
            // request ends.
            loadingDialog.show();
            HttpManager.getInstance(BindPhoneActivity.this).create().wxbindphone(map)
                    .enqueue(new Callback<ResponseBody>() {
                        @Override
                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                            loadingDialog.dismiss();
                            try {
                                // A missing body, a non-JSON body, or a missing statusCode, data
                                // or message key throws here. Each of these falls to the catch and
                                // shows the generic error.
                                JSONObject jsonObject = new JSONObject(response.body().string());
                                int status = jsonObject.getInt("statusCode");
                                Gson gson = new Gson();
                                if (status == 200) {
                                    // The data field is read as a JSON string and mapped to User
                                    // by Gson.
                                    User loginUser = gson.fromJson(jsonObject.getString("data"), new TypeToken<User>() {
                                    }.getType());
                                    //UserManager保存用户信息
                                    UserManager.getInstance(BindPhoneActivity.this).saveUser(loginUser);

                                    //隐藏键盘
                                    InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                    inputMethodManager.hideSoftInputFromWindow(tv_ok.getWindowToken(), 0);

                                    //关闭登录页
                                    ActivitysManager.getInstance().finishActivityByClass(LoginActivity.class);
                                    //关闭当前页面
                                    finish();
                                } else {
                                    ToastUtil.showShort(BindPhoneActivity.this, jsonObject.getString("message"));
                                }
                            } catch (Exception e) {
                                // 格式化或ToastUtil抛出异常
                                e.printStackTrace();
                                ToastUtil.showShort(BindPhoneActivity.this, "网络或服务器异常");
                            }
                        }

                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable t) {
                            loadingDialog.dismiss();
                            ToastUtil.showShort(BindPhoneActivity.this, "网络或服务器异常");
                        }
                    });
        }
    }

    // 获取短信验证码
    private void getValiCode() {
        // Only emptiness is checked. The countdown starts before the request is sent, so the
        // button is locked while the request is pending.
        String phone = et_phone.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            ToastUtil.showShort(BindPhoneActivity.this, "手机号码不能为空");
        } else {
            //设置不可点击
            tv_getcode.setClickable(false);
            //初始化60s倒计时
            timer = new TimeCount(60000, 1000);
            timer.start();
            // One reading of the clock is sent as times and also hashed into md5, so both values
            // always match.
            String times = System.currentTimeMillis() + "";
            HashMap<String, String> map = new HashMap<>();
            map.put("mobile", phone);
            map.put("type", "1");
            map.put("app", "game");
            //13位时间戳
            map.put("times", times);
            //md5加密字符串： 电话号码+时间戳+签名盐
            map.put("md5", MD5.md5(phone + times + "YOUR_SIGN_SALT"));

            HttpManager.getInstance(BindPhoneActivity.this).create().getcaptcha(map)
                    .enqueue(new Callback<ResponseBody>() {
                        @Override
                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                            // No loading dialog is shown for this request. A parse error shows the
                            // generic message and ends the countdown.
                            try {
                                JSONObject jsonObject = new JSONObject(response.body().string());
                                int status = jsonObject.getInt("statusCode");
                                // Only a 200 statusCode is treated as sent. Any other code shows
                                // the server message but leaves the countdown running.
                                if (status == 200) {
                                    ToastUtil.showShort(BindPhoneActivity.this, "短信已发送,请注意查收");
                                } else {
                                    ToastUtil.showShort(BindPhoneActivity.this, jsonObject.getString("message"));
                                }
                            } catch (Exception e) {
                                // 格式化或ToastUtil抛出异常
                                e.printStackTrace();
                                ToastUtil.showShort(BindPhoneActivity.this, "网络或服务器异常");
                                // Cancelling stops further ticks. Calling onFinish directly then
                                // restores the button text and clickability at once, instead of
                                // waiting out the 60 seconds.
                                timer.cancel();
                                timer.onFinish();
                            }
                        }

                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable t) {
                            // The "" prefix turns a null message into the text "null" rather than
                            // passing null to the log.
                            Log.e("TAG", "" + t.getMessage());
                            ToastUtil.showShort(BindPhoneActivity.this, "网络或服务器异常");
                            timer.cancel();
                            timer.onFinish();
                        }
                    });
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling here stops pending ticks from updating a view on a closed screen. timer is
        // null if no code was ever requested, hence the check.
        super.onDestroy();
        //页面关闭时停止倒计时
        if (timer != null) {
            timer.cancel();
        }
    }

    /* 定义一个倒计时的内部类 */
    class TimeCount extends CountDownTimer {
        /**
         * Counts down millisInFuture in countDownInterval steps; getValiCode uses 60000 and 1000.
         */
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {// 计时完毕时触发
            tv_getcode.setText("获取验证码");
            tv_getcode.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            // Shows whole seconds left by integer division, e.g. 42700 ms remaining shows "42s".
            tv_getcode.setText(millisUntilFinished / 1000 + "s");
        }
    }
}
