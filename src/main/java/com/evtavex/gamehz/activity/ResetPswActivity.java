/*
 * Resets a password by phone number. One button asks the server to text a code; the other sends
 * the phone, the code and the new password. Asking for a code starts a 60-second TimeCount that
 * disables the button and shows the seconds left. A network failure or an unreadable answer
 * cancels the countdown and restores the button at once. A LoadingDialog covers the reset call, a
 * 200 answer closes the screen, and onDestroy cancels any running countdown so its ticks stop
 * writing to the views.
 */
package com.evtavex.gamehz.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evtavex.gamehz.R;
import com.evtavex.gamehz.dialog.LoadingDialog;
import com.evtavex.gamehz.manager.HttpManager;
import com.evtavex.gamehz.utils.MD5;
import com.evtavex.gamehz.utils.SecondTitle;
import com.evtavex.gamehz.utils.ToastUtil;

import java.util.HashMap;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 重置密码
 */
public class ResetPswActivity extends BaseActivity {
    private EditText et_phone, et_valicode, et_psw;
    private TextView tv_getcode, tv_commit;
    /**
     * Replaced on each code request; the request callbacks cancel it on failure, and onDestroy
     * cancels it when the screen closes.
     */
    private TimeCount timer;
    /**
     * Created once in onCreate, so the reset callbacks dismiss the same instance that resetPsw
     * showed.
     */
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_resetpsw);

        loadingDialog = new LoadingDialog(this);

        initViews();

        setListeners();
    }

    private void initViews() {
        SecondTitle title = new SecondTitle(this);
        title.setTitle("重置密码");

        et_phone = findViewById(R.id.et_phone);
        et_valicode = findViewById(R.id.et_valicode);
        et_psw = findViewById(R.id.et_psw);
        tv_getcode = findViewById(R.id.tv_getcode);
        tv_commit = findViewById(R.id.tv_commit);
    }

    private void setListeners() {
        tv_getcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getValiCode();
            }
        });

        tv_commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetPsw();
            }
        });
    }

    //获取验证码
    private void getValiCode() {
        final String phone = et_phone.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            ToastUtil.showShort(this, "手机号码不能为空");
            return;
        }else{
            // Disabled before the request goes out, so repeated taps cannot send another SMS while
            // a countdown runs; TimeCount.onFinish turns it back on.
            tv_getcode.setClickable(false);
            // 60000 ms in 1000 ms steps: the label counts down through roughly 59s to 1s, then
            // onFinish restores the text.
            timer = new TimeCount(60000, 1000);
            timer.start();
        }

        // The same timestamp goes into "times" and into the signed string below, so the two values
        // sent always agree.
        String timestamp = "" + System.currentTimeMillis();
        HashMap<String, String> map = new HashMap<>();
        map.put("mobile", phone);
        map.put("type", "1");
        map.put("app", "game");
        map.put("times", timestamp);
        StringBuffer sb = new StringBuffer();
        // The signed string is the phone, then the timestamp, then a fixed suffix, with no
        // separators; its MD5 is sent as "md5", so changing the order or the parts changes the
        // signature.
        sb.append(phone).append(timestamp).append("YOUR_SIGN_SECRET");
        String md5 = MD5.md5(sb.toString());
        map.put("md5",md5);
        HttpManager.getInstance(this).create().getcaptcha(map).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // A statusCode other than 200 only shows the server's message and leaves the
                    // countdown running; only a parse error or a network failure restores the
                    // button early.
                    JSONObject obj = new JSONObject(response.body().string());
                    int statusCode = obj.getInt("statusCode");
                    if (statusCode == 200) {
                        ToastUtil.showShort(ResetPswActivity.this, "短信已发送,请注意查收");
                    } else {
                        String message = obj.getString("message");
                        ToastUtil.showShort(ResetPswActivity.this, message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.showShort(ResetPswActivity.this, "网络或服务器异常");
                    // cancel alone would leave the button disabled with a stale seconds label, so
                    // onFinish is called by hand to reset the text and make the button clickable
                    // again.
                    timer.cancel();
                    timer.onFinish();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e("TAG", "" + t.getMessage());
                ToastUtil.showShort(ResetPswActivity.this, "网络或服务器异常");
                timer.cancel();
                timer.onFinish();
            }
        });
    }

    //重置密码
    private void resetPsw() {
        String phone = et_phone.getText().toString().trim();
        String valicode = et_valicode.getText().toString().trim();
        String psw = et_psw.getText().toString().trim();
        // Checked in field order, so only the first empty field is reported.
        if (TextUtils.isEmpty(phone)) {
            ToastUtil.showShort(this, "手机号码不能为空");
            return;
        }
        if (TextUtils.isEmpty(valicode)) {
            ToastUtil.showShort(this, "验证码不能为空");
            return;
        }
        if (TextUtils.isEmpty(psw)) {
            ToastUtil.showShort(this, "新密码不能为空");
            return;
        }

        HashMap<String, String> map = new HashMap<>();
        map.put("mobile", phone);
        map.put("code", valicode);
        map.put("password", psw);

        // Dismissed in both onResponse and onFailure, so the spinner never stays up after the call
        // ends.
        loadingDialog.show();

        HttpManager.getInstance(this).create().resetpsw(map).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                loadingDialog.dismiss();

                try {
                    JSONObject obj = new JSONObject(response.body().string());
                    // The server's message is shown on success and on refusal alike; only
                    // statusCode 200 closes the screen.
                    ToastUtil.showShort(ResetPswActivity.this, obj.getString("message"));
                    if (obj.getInt("statusCode") == 200) {
                        finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.showShort(ResetPswActivity.this, "网络或服务器异常");
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                loadingDialog.dismiss();
                ToastUtil.showShort(ResetPswActivity.this, "网络或服务器异常");
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //页面关闭时停止倒计时
        if (timer != null) {
            // timer is null when no code was ever requested on this screen.
            timer.cancel();
        }
    }

    /**
     * A non-static inner class, so its callbacks can write to tv_getcode directly.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            tv_getcode.setText("获取验证码");
            tv_getcode.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division rounds down: 59500 ms left shows "59s".
            tv_getcode.setText(millisUntilFinished / 1000 + "s");
        }
    }
}
