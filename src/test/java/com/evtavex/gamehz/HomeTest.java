/*
 * Robolectric tests for the home tab of MainActivity, covering the banner, notice and game lists,
 * the shortcut buttons, and the reward-video bridge the game page calls. openHome writes a
 * preference, builds MainActivity and waits for the home fragment to show a game name, so item()
 * can read laid-out rows. Taps are checked by taking the next started intent from the activity's
 * shadow, which removes it from the queue, so next() must be called once per expected start. The
 * video tests call the page's "android" object by reflection, then wait for the javascript: URL
 * the app loads in reply, and compare gold read back from the server.
 */
package com.evtavex.gamehz;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.evtavex.gamehz.activity.GameWebViewActivity;
import com.evtavex.gamehz.activity.JinbizbActivity;
import com.evtavex.gamehz.activity.LoginActivity;
import com.evtavex.gamehz.activity.MainActivity;
import com.evtavex.gamehz.activity.SigninActivity;
import com.evtavex.gamehz.activity.TaskCenterActivity;
import com.evtavex.gamehz.activity.WebViewActivity;

import okhttp3.Dispatcher;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

public class HomeTest extends AppTestSupport {

    private MainActivity main;
    private View home;

    private void openHome() throws Exception {
        // Written with commit() before the activity is built, so the value is stored by the time
        // MainActivity's setup reads its preferences.
        app.getSharedPreferences("app_protocal", Context.MODE_PRIVATE).edit().putBoolean("app_protocal_first", true).commit();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The fragment is looked up by tag; getView() is only non-null because setup() has already
        // created and attached it.
        home = main.getSupportFragmentManager().findFragmentByTag("HomeFragment").getView();
        // Blocks until the game list has been filled, since findViewHolderForAdapterPosition in
        // item() returns null for rows that are not laid out yet.
        waitForText(home, "跑酷");
    }

    private View item(int listId, int position) {
        RecyclerView list = home.findViewById(listId);
        // A NullPointerException here means the row at that position is not bound; callers rely on
        // openHome having waited first.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private String next() {
        // Consumes one started intent; if nothing was started, getNextStartedActivity returns null
        // and getComponent throws.
        return shadowOf(main).getNextStartedActivity().getComponent().getClassName();
    }

    private String gold() throws Exception {
        // The gold of the user who is currently logged in, read back from the server as a string,
        // for example "20" after one paid video.
        return post("users/userdata", "").getAsJsonObject("data").getAsJsonObject("userData").get("gold").getAsString();
    }

    @Test
    public void homeShowsBannersNoticeAndGamesAndOpensThem() throws Exception {
        openHome();
        waitForText(home, "新增任务中心和金币排行榜，快来体验吧。");
        // The test server answers with two banners and three games.
        assertEquals(2, ((RecyclerView) home.findViewById(R.id.rv_banner)).getAdapter().getItemCount());
        assertEquals(3, ((RecyclerView) home.findViewById(R.id.rv_game)).getAdapter().getItemCount());

        // A banner opens a plain WebViewActivity even while logged out; position 1 maps to
        // games/2.html.
        item(R.id.rv_banner, 1).performClick();
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(server.baseUrl() + "games/2.html", web.getStringExtra("url"));
        assertEquals("数独", web.getStringExtra("name"));

        // While logged out, a game tap goes to LoginActivity with a toast, and each of the three
        // shortcuts also goes to LoginActivity.
        item(R.id.rv_game, 2).performClick();
        assertEquals(LoginActivity.class.getName(), next());
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        for (int id : new int[]{R.id.tv_signin, R.id.tv_task, R.id.tv_jinbizb}) {
            home.findViewById(id).performClick();
            assertEquals(LoginActivity.class.getName(), next());
        }

        login("13920000001");
        // After login, the same position 2 opens GameWebViewActivity with games/3.html and gameId
        // "3", taken from the third game.
        item(R.id.rv_game, 2).performClick();
        Intent game = shadowOf(main).getNextStartedActivity();
        assertEquals(GameWebViewActivity.class.getName(), game.getComponent().getClassName());
        assertEquals(server.baseUrl() + "games/3.html", game.getStringExtra("url"));
        assertEquals("跑酷", game.getStringExtra("name"));
        assertEquals("3", game.getStringExtra("gameId"));
        home.findViewById(R.id.tv_signin).performClick();
        assertEquals(SigninActivity.class.getName(), next());
        home.findViewById(R.id.tv_task).performClick();
        assertEquals(TaskCenterActivity.class.getName(), next());
        home.findViewById(R.id.tv_jinbizb).performClick();
        assertEquals(JinbizbActivity.class.getName(), next());
    }

    /** Opens the first game from the home tab and gives the page's "android" object. */
    private Object openGame(WebView[] webView) throws Exception {
        openHome();
        item(R.id.rv_game, 0).performClick();
        GameWebViewActivity game = Robolectric.buildActivity(GameWebViewActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // The one-element array hands the WebView back to the caller, while the return value
        // carries the JavaScript object.
        webView[0] = game.findViewById(R.id.webView);
        assertEquals(server.baseUrl() + "games/1.html", shadowOf(webView[0]).getLastLoadedUrl());
        // The object the app registered under the name "android", that is, what the page script
        // sees as window.android.
        return shadowOf(webView[0]).getJavascriptInterface("android");
    }

    /** What the page's android.loadAdRewardVideo(x) does. */
    private static void pageCalls(Object android, String randomStr) throws Exception {
        Method method = android.getClass().getMethod("loadAdRewardVideo", String.class);
        // WebView only exposes methods annotated with @JavascriptInterface to page script, so the
        // test checks this before invoking.
        assertNotNull(method.getAnnotation(JavascriptInterface.class));
        method.invoke(android, randomStr);
    }

    private void waitForPage(final WebView webView, final String url) throws Exception {
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // An exact match with the last loadUrl argument, which is how the app answers the
                // page with a javascript: URL.
                return url.equals(shadowOf(webView).getLastLoadedUrl());
            }
        });
    }

    @Test
    public void gameVideoIsPaidAndHandedBackToThePage() throws Exception {
        // Logging in first means the game tap in openGame starts GameWebViewActivity rather than
        // LoginActivity.
        login("13920000002");
        WebView[] webView = new WebView[1];
        Object android = openGame(webView);

        pageCalls(android, "h2a");
        // The answer handed back is '2,true', and the paid video leaves the user with 20 gold.
        waitForPage(webView[0], "javascript:is_Success('2,true')");
        assertEquals("20", gold());
        // the watched video is settled once: one answer read, once no request is left
        final Dispatcher calls = appRequests();
        waitUntil(() -> calls.runningCallsCount() == 0);
        // Responses are posted back to the main thread, so the looper is drained before the log
        // lines are counted.
        shadowOf(Looper.getMainLooper()).idle();
        int answers = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("text")) {
            // Each handled server answer logs one line starting with "jsonObject---" under the tag
            // "text"; exactly one must appear.
            answers += item.msg.startsWith("jsonObject---") ? 1 : 0;
        }
        assertEquals(1, answers);
    }

    @Test
    public void gameVideoDailyLimitIsHandedBackAndRefused() throws Exception {
        login("13920000003");
        for (int i = 1; i <= 4; i++) {
            // Four video records are saved straight through the API with distinct randomStr
            // values, so the page's next call exceeds the daily limit.
            post("videoLog/savaLog", "gid=1&type=1&whether=2&vType=1&randomStr=h3" + i);
        }
        WebView[] webView = new WebView[1];
        Object android = openGame(webView);

        pageCalls(android, "h3a");
        // Over the limit, the page is told '2,false', and gold stays at 100.
        waitForPage(webView[0], "javascript:is_Success('2,false')");
        assertEquals("100", gold());

        // A further call only shows the limit toast, and gold still does not change.
        pageCalls(android, "h3c");
        waitForToast("今日视频奖励次数已用完");
        assertEquals("100", gold());
    }
}
