/*
 * Robolectric tests for LoginActivity's SMS-code login. The first test requests a code, checks the
 * button countdown and its reset, types the code the test server recorded, ticks the agreement and
 * logs in. It then checks that the user is stored by UserManager, that exactly one
 * LOGINED_REFRESH_ACTION local broadcast was sent, and that the server reports the same mobile.
 * The second test walks the refusals in the order the screen checks them: agreement, phone, code,
 * and then a wrong code.
 */
package com.evtavex.gamehz;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.EditText;
import android.widget.TextView;

import com.evtavex.gamehz.activity.LoginActivity;
import com.evtavex.gamehz.bean.User;
import com.evtavex.gamehz.manager.UserManager;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends AppTestSupport {

    @Test
    public void smsLoginSavesUserBroadcastsAndCloses() throws Exception {
        // Filled by the receiver below; it is registered before the activity exists, so a
        // broadcast sent during login is caught.
        final List<Intent> broadcasts = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        }, new IntentFilter(LoginActivity.LOGINED_REFRESH_ACTION));
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_phone)).setText("13900000301");
        TextView getcode = login.findViewById(R.id.tv_getcode);
        getcode.performClick();
        waitForToast("短信已发送,请注意查收");
        // While the countdown runs, the label ends in "s" and the button ignores taps.
        assertTrue(getcode.getText().toString().endsWith("s"));
        assertFalse(getcode.isClickable());
        // Advancing the main looper by 61 seconds runs the whole countdown, which restores the
        // original label and clickability.
        shadowOf(Looper.getMainLooper()).idleFor(61, TimeUnit.SECONDS);
        assertEquals("获取验证码", getcode.getText().toString());
        assertTrue(getcode.isClickable());

        ((EditText) login.findViewById(R.id.et_valicode)).setText(server.lastCode("13900000301"));
        // The agreement must be ticked, or tv_login is refused before any input is checked.
        login.findViewById(R.id.iv_check_yx).performClick();
        login.findViewById(R.id.tv_login).performClick();
        // Login ends asynchronously after the server answers, so the test polls until the activity
        // is finishing.
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return login.isFinishing();
            }
        });
        User user = UserManager.getInstance(app).getUser();
        assertEquals("13900000301", user.mobile);
        assertEquals(1, broadcasts.size());
        JsonObject atServer = post("users/userdata", "").getAsJsonObject("data").getAsJsonObject("userData");
        assertEquals("13900000301", atServer.get("mobile").getAsString());
    }

    @Test
    public void loginRefusesMissingInputsUntickedAgreementAndWrongCode() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // With nothing filled in, the agreement refusal comes first, so that check runs before the
        // phone check.
        login.findViewById(R.id.tv_login).performClick();
        assertEquals("请先同意用户服务协议和隐私政策", ShadowToast.getTextOfLatestToast());
        login.findViewById(R.id.iv_check_yx).performClick();
        login.findViewById(R.id.tv_login).performClick();
        assertEquals("手机号码不能为空", ShadowToast.getTextOfLatestToast());
        // Cleared so that the next assertion cannot pass on the earlier toast, which has the same
        // text.
        ShadowToast.reset();
        login.findViewById(R.id.tv_getcode).performClick();
        assertEquals("手机号码不能为空", ShadowToast.getTextOfLatestToast());
        // The label is unchanged, so no countdown was started without a phone number.
        assertEquals("获取验证码", ((TextView) login.findViewById(R.id.tv_getcode)).getText().toString());

        ((EditText) login.findViewById(R.id.et_phone)).setText("13900000302");
        login.findViewById(R.id.tv_login).performClick();
        assertEquals("验证码不能为空", ShadowToast.getTextOfLatestToast());

        post("user/getcaptcha", "mobile=13900000302&md5=x");
        String code = server.lastCode("13900000302");
        // Replaces only the first digit with one that surely differs: "1234" becomes "2234", and
        // "5678" becomes "1678".
        String wrong = (code.charAt(0) == '1' ? "2" : "1") + code.substring(1);
        ((EditText) login.findViewById(R.id.et_valicode)).setText(wrong);
        login.findViewById(R.id.tv_login).performClick();
        waitForToast("验证码错误");
        // A wrong code keeps the screen open and stores no user.
        assertFalse(login.isFinishing());
        assertNull(UserManager.getInstance(app).getUser());

        // ticking again unticks: the login is refused once more
        login.findViewById(R.id.iv_check_yx).performClick();
        login.findViewById(R.id.tv_login).performClick();
        assertEquals("请先同意用户服务协议和隐私政策", ShadowToast.getTextOfLatestToast());

        // The same screen, now with a phone number filled in, is passed on for the failing
        // code-request case.
        codeRequestFailureIsShown(login);
    }
}
