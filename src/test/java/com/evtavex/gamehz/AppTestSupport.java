package com.evtavex.gamehz;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evtavex.gamehz.bean.User;
import com.evtavex.gamehz.manager.UserManager;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Scanner;
import java.util.concurrent.Callable;

import stubs.backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the tests: one backend stand-in for the run, the app pointed at it by its "base_url" setting,
 * the app's singletons emptied before each test, and waits for the server's answers on the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestSupport {

    protected static BackendServer server;
    /** The phone's storage for the whole run: AppConstant.APP_BASE_DIR is fixed when that class loads. */
    private static Path externalStorage;
    protected Application app;

    @Before
    public void pointAppAtServer() throws Exception {
        if (server == null) {
            server = BackendServer.start();
        }
        if (externalStorage == null) {
            externalStorage = Files.createTempDirectory("external-storage");
        }
        ShadowEnvironment.setExternalStorageDirectory(externalStorage);
        app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("app", Context.MODE_PRIVATE).edit().putString("base_url", server.baseUrl()).commit();
        resetStatic(UserManager.class, "userManager");
        resetStatic(UserManager.class, "user");
        resetStatic(com.evtavex.gamehz.manager.HttpManager.class, "httpManager");
        resetStatic(com.evtavex.gamehz.utils.TTAdManagerHolder.class, "ttAdManager");
    }

    /** Points the app at a port of this machine where nothing listens, so its requests fail. */
    protected void serverUnreachable() {
        app.getSharedPreferences("app", Context.MODE_PRIVATE).edit().putString("base_url", "http://127.0.0.1:1/").commit();
    }

    /** With the server unreachable, the screen's code request (its phone typed) says so and frees the button. */
    protected void codeRequestFailureIsShown(Activity screen) throws Exception {
        serverUnreachable();
        TextView getcode = screen.findViewById(R.id.tv_getcode);
        getcode.performClick();
        waitForToast("网络或服务器异常");
        assertEquals("获取验证码", getcode.getText().toString());
        assertTrue(getcode.isClickable());
    }

    /** The dispatcher of the app's OkHttp client: it tells when no request of the app is left. */
    protected Dispatcher appRequests() throws Exception {
        Field client = com.evtavex.gamehz.manager.HttpManager.class.getDeclaredField("okHttpClient");
        client.setAccessible(true);
        return ((OkHttpClient) client.get(com.evtavex.gamehz.manager.HttpManager.getInstance(app))).dispatcher();
    }

    private static void resetStatic(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    /** Runs the main looper until the condition holds (the server answers on another thread). */
    protected static void waitUntil(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(50);
        }
        assertTrue("timed out waiting", condition.call());
    }

    /** Waits until the latest toast says the text. */
    protected static void waitForToast(final String text) throws Exception {
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /** Waits until the view shows the text somewhere in it. */
    protected static void waitForText(final View root, final String text) throws Exception {
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return findText(root, text) != null;
            }
        });
    }

    protected static void waitForText(final Activity activity, String text) throws Exception {
        waitForText(activity.getWindow().getDecorView(), text);
    }

    /** The shown TextView under root whose text is the given one, or null. */
    protected static TextView findText(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Logs a new or known mobile in at the server as the app does (SMS code) and keeps the user. */
    protected User login(String mobile) throws Exception {
        post("user/getcaptcha", "mobile=" + mobile + "&type=1&app=game&times=1&md5=x");
        JsonObject answer = post("user/smslogin", "mobile=" + mobile + "&code=" + server.lastCode(mobile));
        User user = new Gson().fromJson(answer.get("data"), User.class);
        UserManager.getInstance(app).saveUser(user);
        return user;
    }

    /** Logs the mobile in; then friends bind its code (100 gold each) while the app keeps the user as logged in. */
    protected User userWithInvites(String mobile, int invites) throws Exception {
        User user = login(mobile);
        for (int i = 0; i < invites; i++) {
            login(mobile + "-" + i);
            post("user/saveSuperiorCode", "code=" + user.code);
        }
        UserManager.getInstance(app).saveUser(user);
        return user;
    }

    /** A form POST to the server, outside the app, with the logged-in user's ticket. */
    protected JsonObject post(String path, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        User user = UserManager.getInstance(app).getUser();
        if (user != null) {
            connection.setRequestProperty("ticket", user.ticket);
        }
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        OutputStream out = connection.getOutputStream();
        out.write(form.getBytes("UTF-8"));
        out.close();
        InputStream in = connection.getInputStream();
        String body = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        in.close();
        return new Gson().fromJson(body, JsonObject.class);
    }

    protected static String encode(String text) throws Exception {
        return URLEncoder.encode(text, "UTF-8");
    }
}
