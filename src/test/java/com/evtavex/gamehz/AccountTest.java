/*
 * Robolectric tests that drive the account screens end to end against the test server set up by
 * AppTestSupport, which also supplies post, login, server.lastCode and the wait helpers. They
 * cover Wechat login with phone binding, the profile screen's nick, sex and head-image changes
 * through camera and album, password reset, youth mode, and the About us links. Each test builds
 * its screens itself, starting each next screen from the intent the previous one queued. It checks
 * both what a screen shows and what the server now stores, read back through userData.
 */
package com.evtavex.gamehz;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtavex.gamehz.activity.AboutUsActivity;
import com.evtavex.gamehz.activity.BindPhoneActivity;
import com.evtavex.gamehz.activity.LoginActivity;
import com.evtavex.gamehz.activity.ResetPswActivity;
import com.evtavex.gamehz.activity.UserInfoActivity;
import com.evtavex.gamehz.activity.WebViewActivity;
import com.evtavex.gamehz.activity.YoungModeActivity;
import com.evtavex.gamehz.activity.YoungPswActivity;
import com.evtavex.gamehz.manager.UserManager;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AccountTest extends AppTestSupport {

    /**
     * Runs after every test, so a test that never calls wechat sees no Wechat account, which the
     * login treats as a failed authorisation.
     */
    @After
    public void forgetWechat() {
        System.clearProperty("sharesdk.wechat.openid");
        System.clearProperty("sharesdk.wechat.nick");
        System.clearProperty("sharesdk.wechat.icon");
        System.clearProperty("sharesdk.wechat.gender");
    }

    /**
     * Describes the Wechat account the login will receive. Gender "f" is stored by the server as
     * sex 1, as the first test checks, and the icon points at an image the test server serves.
     */
    private void wechat(String openid) {
        System.setProperty("sharesdk.wechat.openid", openid);
        System.setProperty("sharesdk.wechat.nick", "微信用户" + openid);
        System.setProperty("sharesdk.wechat.icon", server.baseUrl() + "images/head.png");
        System.setProperty("sharesdk.wechat.gender", "f");
    }

    /**
     * Polls until the activity has called finish, since screens that finish after a server answer
     * cannot be checked at once.
     */
    private static void waitFinishing(final Activity activity) throws Exception {
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing();
            }
        });
    }

    /**
     * Peeks until an activity start is queued, then takes it off the queue, so a later
     * getNextStartedActivity sees only newer starts.
     */
    private static Intent waitStarted(final Activity activity) throws Exception {
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(activity).peekNextStartedActivity() != null;
            }
        });
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Setting the text fires the field's text watchers, which several screens act on, such as the
     * clear button and the four-digit youth password.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Reads what the server holds for the logged-in user, apart from the app's cached copy.
     */
    private JsonObject userData() throws Exception {
        return post("users/userdata", "").getAsJsonObject("data").getAsJsonObject("userData");
    }

    private static byte[] read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        // Copies until read reports the end, then closes the stream the caller opened.
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        in.close();
        return out.toByteArray();
    }

    @Test
    public void wechatLoginBindsANewOpenidAndLogsAKnownOneInAtOnce() throws Exception {
        // A new openid: the login finds no account for it, so it asks for a phone to bind.
        wechat("wx-401");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tv_wxlogin).performClick();
        Intent bindIntent = waitStarted(login);
        assertEquals(BindPhoneActivity.class.getName(), bindIntent.getComponent().getClassName());

        BindPhoneActivity bind = Robolectric.buildActivity(BindPhoneActivity.class, bindIntent).setup().get();
        type(bind, R.id.et_phone, "13900000401");
        bind.findViewById(R.id.tv_getcode).performClick();
        waitForToast("短信已发送,请注意查收");
        // The code comes from the test server, which records the last code sent to each phone.
        type(bind, R.id.et_valicode, server.lastCode("13900000401"));
        bind.findViewById(R.id.tv_ok).performClick();
        waitFinishing(bind);
        // Binding finishes both screens and stores the user locally with the bound phone.
        assertTrue(login.isFinishing());
        assertEquals("13900000401", UserManager.getInstance(app).getUser().mobile);
        JsonObject atServer = userData();
        assertEquals("wx-401", atServer.get("openid").getAsString());
        assertEquals("微信用户wx-401", atServer.get("nick").getAsString());
        assertEquals(1, atServer.get("sex").getAsInt());

        // Second round: with the local user cleared, the same openid is now known to the server
        // and logs straight in without opening the bind screen.
        UserManager.getInstance(app).clearUser();
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        again.findViewById(R.id.tv_wxlogin).performClick();
        waitFinishing(again);
        assertNull(shadowOf(again).getNextStartedActivity());
        assertEquals("13900000401", UserManager.getInstance(app).getUser().mobile);
    }

    @Test
    public void wechatWithoutAccountFailsAndBindPhoneChecksItsInputs() throws Exception {
        // No wechat() call here, so authorisation fails and nothing is started.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tv_wxlogin).performClick();
        waitForToast("微信授权失败");
        assertNull(shadowOf(login).getNextStartedActivity());

        // The bind screen is opened by hand with the extras the login would pass.
        Intent intent = new Intent(app, BindPhoneActivity.class).putExtra("openid", "wx-402")
                .putExtra("nick", "n").putExtra("headimg", "h").putExtra("sex", "0");
        BindPhoneActivity bind = Robolectric.buildActivity(BindPhoneActivity.class, intent).setup().get();
        ImageView clear = bind.findViewById(R.id.iv_clear);
        // The clear button shows only while the phone field has text.
        assertFalse(clear.isShown());
        bind.findViewById(R.id.tv_ok).performClick();
        // The empty-field checks run before any request, so the toast is there at once; server
        // answers further down need waitForToast instead.
        assertEquals("手机号码不能为空", ShadowToast.getTextOfLatestToast());
        type(bind, R.id.et_phone, "13900000402");
        assertTrue(clear.isShown());
        bind.findViewById(R.id.tv_ok).performClick();
        assertEquals("验证码不能为空", ShadowToast.getTextOfLatestToast());
        clear.performClick();
        assertEquals("", ((EditText) bind.findViewById(R.id.et_phone)).getText().toString());
        assertFalse(clear.isShown());

        type(bind, R.id.et_phone, "13900000402");
        type(bind, R.id.et_valicode, "x");
        bind.findViewById(R.id.tv_ok).performClick();
        // A wrong code is refused by the server and the screen stays open.
        waitForToast("验证码错误");
        assertFalse(bind.isFinishing());

        bind.findViewById(R.id.tv_agreement).performClick();
        Intent agreement = shadowOf(bind).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), agreement.getComponent().getClassName());
        assertTrue(agreement.getStringExtra("url").startsWith("http"));

        codeRequestFailureIsShown(bind);
    }

    @Test
    public void profileShowsAndChangesNickSexAndHeadImage() throws Exception {
        login("13900000403");
        // The profile screen writes photos to external storage, so the permission is granted
        // first.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        assertFalse(info.isFinishing());
        final ImageView head = info.findViewById(R.id.iv_head);
        // The head image loads asynchronously, so the test waits for it before reading the other
        // fields.
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return head.getDrawable() != null;
            }
        });
        TextView nick = info.findViewById(R.id.tv_nick);
        assertEquals(userData().get("nick").getAsString(), nick.getText().toString());
        // The newly created account starts as 男; choosing 女 below makes the server store sex 1.
        assertEquals("男", ((TextView) info.findViewById(R.id.tv_sex)).getText().toString());

        info.findViewById(R.id.ll_nick).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.tv_ok).performClick();
        // An empty nickname is refused locally and the dialog stays open for another try.
        assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.et_nickname)).setText("新昵称403");
        dialog.findViewById(R.id.tv_ok).performClick();
        waitForText(nick, "新昵称403");
        assertEquals("新昵称403", userData().get("nick").getAsString());

        info.findViewById(R.id.ll_sex).performClick();
        findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "女").performClick();
        waitForText(info.findViewById(R.id.tv_sex), "女");
        assertEquals(1, userData().get("sex").getAsInt());

        // camera: the photo goes to the screen's file through the FileProvider, then is cropped and uploaded
        byte[] photo = read(new URL(userData().get("headImg").getAsString()).openStream());
        // The server's current head image serves as both the camera photo and the album picture,
        // so the uploaded bytes can be compared with those read back.
        info.findViewById(R.id.ll_headimg).performClick();
        findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "拍照").performClick();
        Intent capture = shadowOf(info).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri photoUri = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        write(photoUri, photo);
        // The camera returns no data, so the screen must find the photo at the uri it passed as
        // EXTRA_OUTPUT.
        shadowOf(info).receiveResult(capture, Activity.RESULT_OK, null);
        cropAndUpload(info, photoUri, photo);

        // album: the picked image is cropped and uploaded
        File pickedFile = File.createTempFile("picked", ".png");
        write(Uri.fromFile(pickedFile), photo);
        info.findViewById(R.id.ll_headimg).performClick();
        findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "从相册选择").performClick();
        Intent pick = shadowOf(info).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The picked image's uri comes back as the result's data.
        shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(pickedFile)));
        cropAndUpload(info, Uri.fromFile(pickedFile), photo);
    }

    /** The file a file: uri or the app's FileProvider uri (its "external" root) names. */
    private static File fileOf(Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return new File(uri.getPath());
        }
        assertEquals("com.evtavex.gamehz.FileProvider", uri.getAuthority());
        // A FileProvider uri's path begins with /external/, and the rest is taken relative to
        // external storage. Example: /external/a/b.jpg names b.jpg in folder a of external
        // storage.
        return new File(Environment.getExternalStorageDirectory(), uri.getPath().substring("/external/".length()));
    }

    private static void write(Uri uri, byte[] bytes) throws Exception {
        // Creates the file or overwrites it.
        OutputStream out = new FileOutputStream(fileOf(uri));
        out.write(bytes);
        out.close();
    }

    /** Plays the crop app: checks its input, writes its output, returns; then waits for the upload. */
    private void cropAndUpload(UserInfoActivity info, Uri input, byte[] image) throws Exception {
        // The next queued start must be the crop request, for the same uri and the same bytes.
        Intent crop = shadowOf(info).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals(input, crop.getData());
        assertArrayEquals(image, read(new FileInputStream(fileOf(crop.getData()))));
        // The output goes where the request's EXTRA_OUTPUT points, and the screen then uploads it
        // from there.
        write((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT), image);
        String before = userData().get("headImg").getAsString();
        // Clears earlier toasts so that the camera run's 修改成功 cannot satisfy the wait in the album
        // run.
        ShadowToast.reset();
        shadowOf(info).receiveResult(crop, Activity.RESULT_OK, null);
        waitForToast("修改成功");
        String after = userData().get("headImg").getAsString();
        // A changed headImg url whose content equals the image shows that the upload reached the
        // server.
        assertNotEquals(before, after);
        assertArrayEquals(image, read(new URL(after).openStream()));
    }

    @Test
    public void resetPasswordFromProfileSendsPhoneCodeAndNewPassword() throws Exception {
        login("13900000404");
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        info.findViewById(R.id.ll_resetpsw).performClick();
        Intent intent = shadowOf(info).getNextStartedActivity();
        assertEquals(ResetPswActivity.class.getName(), intent.getComponent().getClassName());
        ResetPswActivity reset = Robolectric.buildActivity(ResetPswActivity.class, intent).setup().get();
        type(reset, R.id.et_phone, "13900000404");
        reset.findViewById(R.id.tv_getcode).performClick();
        waitForToast("短信已发送,请注意查收");
        String code = server.lastCode("13900000404");
        type(reset, R.id.et_valicode, code);
        type(reset, R.id.et_psw, "abc123");
        reset.findViewById(R.id.tv_commit).performClick();
        waitFinishing(reset);
        // The success toast comes from the server's answer and is checked once the screen has
        // finished.
        assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
        // the code was used up by the reset
        assertEquals("验证码错误", post("user/updatepwd", "mobile=13900000404&code=" + code + "&password=x")
                .get("message").getAsString());
    }

    @Test
    public void resetPasswordRefusesEmptyFieldsAndShowsServerRefusal() throws Exception {
        // No login here: the reset screen works without a stored user.
        ResetPswActivity reset = Robolectric.buildActivity(ResetPswActivity.class).setup().get();
        // Fields are checked in order, phone, then code, then new password, each before any
        // request.
        reset.findViewById(R.id.tv_commit).performClick();
        assertEquals("手机号码不能为空", ShadowToast.getTextOfLatestToast());
        type(reset, R.id.et_phone, "13900000405");
        reset.findViewById(R.id.tv_commit).performClick();
        assertEquals("验证码不能为空", ShadowToast.getTextOfLatestToast());
        type(reset, R.id.et_valicode, "123456");
        reset.findViewById(R.id.tv_commit).performClick();
        assertEquals("新密码不能为空", ShadowToast.getTextOfLatestToast());

        // The code is requested straight from the server rather than through the screen, so the
        // only server answer under test is the reset's own.
        post("user/getcaptcha", "mobile=13900000405&md5=x");
        type(reset, R.id.et_valicode, server.lastCode("13900000405"));
        type(reset, R.id.et_psw, "abc123");
        reset.findViewById(R.id.tv_commit).performClick();
        // The phone is unknown to the server, which refuses the reset, and the screen stays open.
        waitForToast("该手机号未注册");
        assertFalse(reset.isFinishing());
        codeRequestFailureIsShown(reset);
    }

    @Test
    public void youthModeTurnsOnAndOffWithFourDigits() throws Exception {
        login("13900000406");
        ActivityController<YoungModeActivity> controller = Robolectric.buildActivity(YoungModeActivity.class).setup();
        YoungModeActivity mode = controller.get();
        // The status text comes from the server after the screen starts, hence the wait.
        waitForText(mode, "青少年模式未启动");
        mode.findViewById(R.id.tv_startyoungm).performClick();
        Intent intent = shadowOf(mode).getNextStartedActivity();
        assertEquals(YoungPswActivity.class.getName(), intent.getComponent().getClassName());
        YoungPswActivity psw = Robolectric.buildActivity(YoungPswActivity.class, intent).setup().get();
        // Four digits submit on their own; no button is pressed.
        type(psw, R.id.et_pswy, "1234");
        // Typed digits show as * in the boxes rather than as numbers.
        assertEquals("*", ((TextView) psw.findViewById(R.id.tv_3)).getText().toString());
        waitFinishing(psw);
        assertEquals(1, userData().get("juvenileSwitch").getAsInt());

        // Pausing and resuming makes the screen reload the switch from the server.
        controller.pause().resume();
        waitForText(mode, "青少年模式已启动");
        assertEquals("关闭青少年模式", ((TextView) mode.findViewById(R.id.tv_startyoungm)).getText().toString());
        mode.findViewById(R.id.tv_startyoungm).performClick();
        psw = Robolectric.buildActivity(YoungPswActivity.class, shadowOf(mode).getNextStartedActivity()).setup().get();
        type(psw, R.id.et_pswy, "4321");
        // A wrong password is refused and the switch stays on.
        waitForToast("密码错误");
        assertFalse(psw.isFinishing());
        assertEquals(1, userData().get("juvenileSwitch").getAsInt());
        type(psw, R.id.et_pswy, "1234");
        waitFinishing(psw);
        assertEquals(0, userData().get("juvenileSwitch").getAsInt());
        controller.pause().resume();
        waitForText(mode, "青少年模式未启动");
    }

    @Test
    public void aboutUsRowsOpenWebPagesWithTitleAndUrl() throws Exception {
        AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        // Rows and titles pair by index.
        int[] rows = {R.id.ll_userservice, R.id.ll_privatezc};
        String[] titles = {"《用户服务协议》", "《隐私政策》"};
        for (int i = 0; i < rows.length; i++) {
            about.findViewById(rows[i]).performClick();
            Intent intent = shadowOf(about).getNextStartedActivity();
            assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
            WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
            assertEquals(titles[i], ((TextView) web.findViewById(R.id.tv_title)).getText().toString());
            WebView webView = web.findViewById(R.id.webView);
            // The web screen loads exactly the url it was given and shows the title it was given.
            assertEquals(intent.getStringExtra("url"), shadowOf(webView).getLastLoadedUrl());
            assertTrue(intent.getStringExtra("url").startsWith("http"));
        }
    }
}
