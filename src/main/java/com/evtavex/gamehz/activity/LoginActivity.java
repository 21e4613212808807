/*
 * Signs a user in either by phone number and SMS code, or by WeChat authorization followed by a
 * server lookup of the returned openid. Requesting a code locks the code button and starts a
 * 60-second TimeCount that unlocks it again; if the request fails, the countdown is cut short.
 * Both login requests carry channel, device, storage and location fields. On success each path
 * stores the returned User through UserManager, hides the keyboard, broadcasts
 * LOGINED_REFRESH_ACTION locally and finishes, except that a WeChat account the server flags goes
 * to BindPhoneActivity. loadingDialog is shown before each login request and dismissed first in
 * each of its callbacks.
 */
package com.evtavex.gamehz.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evtavex.gamehz.R;
import com.evtavex.gamehz.bean.User;
import com.evtavex.gamehz.dialog.LoadingDialog;
import com.evtavex.gamehz.manager.HttpManager;
import com.evtavex.gamehz.manager.UserManager;
import com.evtavex.gamehz.utils.LocationUtil;
import com.evtavex.gamehz.utils.MD5;
import com.evtavex.gamehz.utils.SecondTitle;
import com.evtavex.gamehz.utils.SystemUtil;
import com.evtavex.gamehz.utils.ThirdLoginUtil;
import com.evtavex.gamehz.utils.ToastUtil;
import com.evtavex.gamehz.utils.Utils;

import java.util.HashMap;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginActivity extends BaseActivity {
    private EditText et_phone, et_valicode;
    private TextView tv_getcode, tv_login, tv_wxlogin, tv_userservice, tv_privatezc;
    private ImageView iv_check_yx;
    /**
     * Agreement checkbox state. It starts unticked, is flipped on each iv_check_yx click, and must
     * be true before SMS login is sent.
     */
    private boolean isYxChecked = false;
    /**
     * Countdown for the code button. It is replaced by each successful code request and cancelled
     * in onDestroy, so no tick updates tv_getcode after the screen is gone.
     */
    private TimeCount timer;
    private LoadingDialog loadingDialog;
    /**
     * Action of the local broadcast sent after either login path stores a user.
     */
    public static final String LOGINED_REFRESH_ACTION = "logined_refresh_action";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login);

        loadingDialog = new LoadingDialog(this);

        initViews();

        setListeners();
    }

    private void initViews() {
        SecondTitle title = new SecondTitle(this);
        title.setTitle("登录");

        et_phone = findViewById(R.id.et_phone);
        et_valicode = findViewById(R.id.et_valicode);
        tv_getcode = findViewById(R.id.tv_getcode);
        tv_login = findViewById(R.id.tv_login);
        tv_wxlogin = findViewById(R.id.tv_wxlogin);
        tv_userservice = findViewById(R.id.tv_userservice);
        tv_privatezc = findViewById(R.id.tv_privatezc);
        iv_check_yx = findViewById(R.id.iv_check_yx);
    }

    private void setListeners() {
        tv_getcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getValiCode();
            }
        });

        tv_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // SMS login stops here with a toast until the agreement box is ticked.
                if (!isYxChecked) {
                    ToastUtil.showShort(LoginActivity.this, "请先同意用户服务协议和隐私政策");
                    return;
                }

                login();
            }
        });

        tv_wxlogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ThirdLoginUtil.authLogin(LoginActivity.this, "Wechat", new PlatformActionListener() {
                    @Override
                    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                        // The profile fields are read from the platform's stored authorization
                        // data.
                        final String nick = platform.getDb().getUserName();
                        final String headimg = platform.getDb().getUserIcon();
                        String sex = platform.getDb().getUserGender();//m为男  f为女
                        final String openid = platform.getDb().getUserId();

                        final String msex;
                        // Maps gender to the server's code: "m" becomes "0", and anything else,
                        // including "f" or null, becomes "1".
                        if ("m".equals(sex)) {
                            msex = "0";
                        } else {
                            msex = "1";
                        }

                        // wxlogin shows the dialog and may start activities, so it is posted to
                        // the UI thread instead of running on whatever thread delivers this
                        // callback.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                wxlogin(openid, nick, headimg, msex);
                            }
                        });
                    }

                    @Override
                    public void onError(Platform platform, int i, Throwable throwable) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.showShort(LoginActivity.this, "微信授权失败");
                            }
                        });
                    }

                    // Cancelling authorization leaves the screen unchanged and shows no message.
                    @Override
                    public void onCancel(Platform platform, int i) {
                    }
                });
            }
        });

        tv_userservice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(LoginActivity.this, WebViewActivity.class);
                intent.putExtra("url","http://www.app.example/xxsd_pc/xxsd_yhxy.html");
                intent.putExtra("name","《用户服务协议》");
                startActivity(intent);
            }
        });

        tv_privatezc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(LoginActivity.this, WebViewActivity.class);
                intent.putExtra("url","http://www.app.example/xxsd_pc/xxsd_yisi.html");
                intent.putExtra("name","《隐私政策》");
                startActivity(intent);
            }
        });

        iv_check_yx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The icon is chosen from the old state before the flag flips, so the gray icon
                // means unticked and the blue icon means ticked.
                if (isYxChecked) {
                    iv_check_yx.setImageResource(R.mipmap.ic_checkgray);
                } else {
                    iv_check_yx.setImageResource(R.mipmap.ic_checkblue);
                }
                isYxChecked = !isYxChecked;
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
            // The button is locked and the countdown started before the request goes out, so
            // repeated taps cannot send more requests while the countdown runs. An empty phone
            // returns above without touching the timer.
            tv_getcode.setClickable(false);
            // 60000 ms in 1000 ms ticks: the button shows the seconds left and is restored by
            // TimeCount.onFinish after one minute.
            timer = new TimeCount(60000, 1000);
            timer.start();
        }

        // One timestamp value is used both for the times field and inside the signed string, so
        // the two always match.
        String timestamp = "" + System.currentTimeMillis();
        HashMap<String, String> map = new HashMap<>();
        map.put("mobile", phone);
        map.put("type", "1");
        map.put("app", "game");
        map.put("times", timestamp);
        StringBuffer sb = new StringBuffer();
        // The signature input is the phone, then the timestamp, then a fixed suffix, joined with
        // no separators. For example, phone "123" and times "456" give "123456" followed by the
        // suffix, and the MD5 of that is sent as md5.
        sb.append(phone).append(timestamp).append("YOUR_SIGN_SECRET");
        String md5 = MD5.md5(sb.toString());
        map.put("md5",md5);
        HttpManager.getInstance(this).create().getcaptcha(map).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    JSONObject obj = new JSONObject(response.body().string());
                    int statusCode = obj.getInt("statusCode");
                    // Success is decided by statusCode inside the JSON body, not by the HTTP
                    // status. On a non-200 code the server's message is shown and the countdown
                    // keeps running.
                    if (statusCode == 200) {
                        ToastUtil.showShort(LoginActivity.this, "短信已发送,请注意查收");
                    } else {
                        String message = obj.getString("message");
                        ToastUtil.showShort(LoginActivity.this, message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.showShort(LoginActivity.this, "网络或服务器异常");
                    // cancel alone does not fire onFinish, so onFinish is called by hand. This
                    // puts the button text back and makes the button clickable right away after an
                    // unreadable response or a transport failure.
                    timer.cancel();
                    timer.onFinish();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e("TAG", "" + t.getMessage());
                ToastUtil.showShort(LoginActivity.this, "网络或服务器异常");
                timer.cancel();
                timer.onFinish();
            }
        });
    }

    //登录
    private void login() {
        String phone = et_phone.getText().toString().trim();
        String valicode = et_valicode.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            ToastUtil.showShort(this, "手机号码不能为空");
            return;
        }
        if (TextUtils.isEmpty(valicode)) {
            ToastUtil.showShort(this, "验证码不能为空");
            return;
        }

        // Fields sent: mobile and code, the channel read under the UMENG_CHANNEL key, brand and
        // model joined by a comma, the system version, storage size, and longitude (as lnt) and
        // latitude converted to strings.
        HashMap<String, String> map = new HashMap<>();
        map.put("mobile", phone);
        map.put("code", valicode);
        map.put("app", "game");
        map.put("channel", Utils.getChannel(this, "UMENG_CHANNEL"));
        map.put("operation", "android");
        map.put("model", SystemUtil.getDeviceBrand() + "," + SystemUtil.getSystemModel());
        map.put("version", SystemUtil.getSystemVersion());
        map.put("memory", "" + SystemUtil.getSDTotalSize());
        map.put("lnt", "" + LocationUtil.getLng());
        map.put("lat", "" + LocationUtil.getLat());

        loadingDialog.show();

        HttpManager.getInstance(this).create().smslogin(map).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // The dialog is dismissed before parsing, so it closes even when the body below
                // throws.
                loadingDialog.dismiss();

                try {
                    JSONObject obj = new JSONObject(response.body().string());
                    int statusCode = obj.getInt("statusCode");
                    Gson gson = new Gson();
                    if (statusCode == 200) {
                        // The data field is read back as JSON text and turned into a User by Gson.
                        User user = gson.fromJson(obj.getString("data"), new TypeToken<User>() {
                        }.getType());
                        // The user is stored before the broadcast is sent and the screen finishes,
                        // so the stored user is already in place when the broadcast goes out.
                        UserManager.getInstance(LoginActivity.this).saveUser(user);

                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE); // 隐藏软键盘
                        imm.hideSoftInputFromWindow(tv_login.getWindowToken(), 0);

                        LocalBroadcastManager.getInstance(LoginActivity.this).sendBroadcast(new Intent(LOGINED_REFRESH_ACTION));
                        finish();
                    } else {
                        ToastUtil.showShort(LoginActivity.this, obj.getString("message"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // A missing field, a non-JSON body or an unreadable body all end here with the
                    // generic network or server toast, and the screen stays open.
                    ToastUtil.showShort(LoginActivity.this, "网络或服务器异常");
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                loadingDialog.dismiss();
                ToastUtil.showShort(LoginActivity.this, "网络或服务器异常");
            }
        });
    }

    /**
     * Only the openid and device fields are sent. nick, headimg and sex are used only as extras
     * for BindPhoneActivity.
     */
    private void wxlogin(final String openid, final String nick, final String headimg, final String sex) {
        HashMap<String, String> map = new HashMap<>();
        map.put("version", SystemUtil.getSystemVersion());
        map.put("app", "game");
        map.put("openid", openid);
        map.put("operation", "android");
        map.put("channel", Utils.getChannel(this, "UMENG_CHANNEL"));
        map.put("lnt", "" + LocationUtil.getLng());
        map.put("lat", "" + LocationUtil.getLat());
        map.put("memory", "" + SystemUtil.getSDTotalSize());
        map.put("model", SystemUtil.getDeviceBrand() + "," + SystemUtil.getSystemModel());

        loadingDialog.show();

        HttpManager.getInstance(this).create().wechatlogin(map).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                loadingDialog.dismiss();

                try {
                    JSONObject obj = new JSONObject(response.body().string());
                    int statusCode = obj.getInt("statusCode");
                    Gson gson = new Gson();
                    if (statusCode == 200) {
                        JSONObject innerObj = obj.getJSONObject("data");
                        // When data.status is true, the profile goes to BindPhoneActivity and this
                        // screen is not finished. Otherwise data.userObject holds the user.
                        boolean status = innerObj.getBoolean("status");
                        if (status) {//绑定手机号
                            Intent intent = new Intent(LoginActivity.this, BindPhoneActivity.class);
                            intent.putExtra("sex", sex);
                            intent.putExtra("headimg", headimg);
                            intent.putExtra("nick", nick);
                            intent.putExtra("openid", openid);
                            startActivity(intent);
                        } else {
                            // userObject is taken as a string and then parsed by Gson. The SMS
                            // path instead parses the data field itself.
                            String usermsg = innerObj.getString("userObject");
                            User user = gson.fromJson(usermsg, new TypeToken<User>() {
                            }.getType());
                            UserManager.getInstance(LoginActivity.this).saveUser(user);

                            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE); // 隐藏软键盘
                            imm.hideSoftInputFromWindow(tv_wxlogin.getWindowToken(), 0);

                            LocalBroadcastManager.getInstance(LoginActivity.this).sendBroadcast(new Intent(LOGINED_REFRESH_ACTION));
                            finish();
                        }
                    } else {
                        ToastUtil.showShort(LoginActivity.this, obj.getString("message"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.showShort(LoginActivity.this, "网络或服务器异常");
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                loadingDialog.dismiss();
                ToastUtil.showShort(LoginActivity.this, "网络或服务器异常");
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //页面关闭时停止倒计时
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * Inner class so it can reach tv_getcode. getValiCode's error paths also call onFinish
     * directly, so onFinish must only reset the button.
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
            // Shows whole seconds left, truncated: 45800 ms shows "45s".
            tv_getcode.setText(millisUntilFinished / 1000 + "s");
        }
    }
}
