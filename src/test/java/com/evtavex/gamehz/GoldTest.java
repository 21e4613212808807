/*
 * Robolectric tests of the sign-in, task-center and gold-ranking screens against the test backend
 * server. Each test logs in a fresh mobile number through the support class, builds the screen,
 * and waits on the main looper for the server's answers before checking the views. Gold is always
 * checked on the server itself through a direct POST carrying the logged-in user's ticket, so
 * screen and server balances are compared independently. The WeChat account is supplied through
 * system properties, which the test sets and clears after each test.
 */
package com.evtavex.gamehz;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evtavex.gamehz.activity.IdcardAuthActivity;
import com.evtavex.gamehz.activity.JinbizbActivity;
import com.evtavex.gamehz.activity.SigninActivity;
import com.evtavex.gamehz.activity.TaskCenterActivity;
import com.evtavex.gamehz.dialog.SignResultDialog;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class GoldTest extends AppTestSupport {

    /**
     * Clears the WeChat account after every test so later tests start with WeChat authorization
     * failing, as the WeChat task test first expects.
     */
    @After
    public void clearWeChat() {
        System.clearProperty("sharesdk.wechat.openid");
        System.clearProperty("sharesdk.wechat.nick");
        System.clearProperty("sharesdk.wechat.icon");
    }

    /**
     * Reads the current user's gold from the server's users/userdata answer (data.userData.gold),
     * as text, so it compares directly with the screen's strings.
     */
    private String gold() throws Exception {
        return post("users/userdata", "").getAsJsonObject("data").getAsJsonObject("userData").get("gold").getAsString();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Polls until the view with that id shows exactly the text; a view that is missing or not a
     * TextView fails the wait.
     */
    private static void waitForView(final Activity activity, final int id, final String text) throws Exception {
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(text(activity, id));
            }
        });
    }

    /**
     * The row must already be laid out: findViewHolderForAdapterPosition returns null otherwise
     * and this throws, which is why the ranking test scrolls before reading rows.
     */
    private static View row(Activity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static int count(Activity activity, int listId) {
        return ((RecyclerView) activity.findViewById(listId)).getAdapter().getItemCount();
    }

    /**
     * Succeeds only once the newest dialog is a SignResultDialog; an earlier dialog left over from
     * another request does not count.
     */
    private static SignResultDialog waitForSignResult() throws Exception {
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowDialog.getLatestDialog() instanceof SignResultDialog;
            }
        });
        return (SignResultDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Returns the drawable resource the day slot's background was inflated from, so the slot
     * states can be compared by resource id.
     */
    private static int slotBackground(SigninActivity signin, int position) {
        RecyclerView slots = signin.findViewById(R.id.rlv_signin);
        View day = slots.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.tv_wday);
        return shadowOf(day.getBackground()).getCreatedFromResId();
    }

    // ------------------------------------------------------------------ sign-in

    @Test
    public void signInClaimsTodaysSlotOnceAndItsVideoPaysAgain() throws Exception {
        login("13920000011");
        SigninActivity signin = Robolectric.buildActivity(SigninActivity.class).setup().get();
        // Waiting for "+100" ensures the seven slots have arrived from the server before the
        // button is used.
        waitForText(signin, "+100");
        assertEquals(7, count(signin, R.id.rlv_signin));
        TextView button = signin.findViewById(R.id.tv_signin);
        assertTrue(button.isEnabled());

        button.performClick();
        SignResultDialog result = waitForSignResult();
        assertEquals("+10金币", ((TextView) result.findViewById(R.id.tv_getgold)).getText().toString());
        assertFalse(button.isEnabled());
        assertEquals("今日已签", button.getText().toString());
        assertEquals("1", text(signin, R.id.tv_day));
        // The first slot is today's claimed day, so it takes the claimed style once the sign-in
        // succeeds.
        assertEquals(R.drawable.shape_redmore_round, slotBackground(signin, 0));
        // The sign-in pays 10 gold on the server, matching the dialog's "+10金币".
        assertEquals("10", gold());

        // The dialog's video button pays a second 10 and closes the dialog: 10 + 10 = 20.
        result.findViewById(R.id.tv_video).performClick();
        waitForToast("操作成功");
        assertFalse(result.isShowing());
        assertEquals("20", gold());

        // A new screen must rebuild the claimed state from the server alone: today is claimed, the
        // next day is plain, and the seventh day keeps its own style.
        SigninActivity again = Robolectric.buildActivity(SigninActivity.class).setup().get();
        waitForView(again, R.id.tv_day, "1");
        assertFalse(again.findViewById(R.id.tv_signin).isEnabled());
        assertEquals("今日已签", text(again, R.id.tv_signin));
        assertEquals(R.drawable.shape_redmore_round, slotBackground(again, 0));
        assertEquals(R.drawable.shape_gray6_round, slotBackground(again, 1));
        assertEquals(R.drawable.shape_yellow2_round, slotBackground(again, 6));
    }

    @Test
    public void signInRefusalsKeepTheGold() throws Exception {
        // signed in elsewhere while the screen is open: the server refuses, no result
        login("13920000012");
        SigninActivity signin = Robolectric.buildActivity(SigninActivity.class).setup().get();
        waitForText(signin, "+100");
        // Signs in behind the open screen's back, so the screen's own sign-in is refused; the
        // reset drops earlier dialogs so the check below sees only what the click shows.
        post("homepage/signin", "signId=1");
        ShadowDialog.reset();
        signin.findViewById(R.id.tv_signin).performClick();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits until the latest dialog, presumably the loading one shown by the click,
                // has closed, meaning the refused answer was handled.
                return !ShadowDialog.getLatestDialog().isShowing();
            }
        });
        assertFalse(ShadowDialog.getLatestDialog() instanceof SignResultDialog);
        // Only the direct sign-in's 10 gold were paid; the refused click added nothing.
        assertEquals("10", gold());

        // the day's paid videos used up: the result's video is refused and the dialog stays
        login("13920000013");
        // Logs five paid videos directly, each with its own randomStr, which uses up the day's
        // paid videos for this user.
        for (int i = 1; i <= 5; i++) {
            post("videoLog/savaLog", "gid=1&type=1&whether=2&vType=1&randomStr=g13" + i);
        }
        signin = Robolectric.buildActivity(SigninActivity.class).setup().get();
        waitForText(signin, "+100");
        signin.findViewById(R.id.tv_signin).performClick();
        SignResultDialog result = waitForSignResult();
        result.findViewById(R.id.tv_video).performClick();
        waitForToast("今日视频奖励次数已用完");
        assertTrue(result.isShowing());
        // The 110 is the sign-in's 10 plus what the five logged videos paid; the refused result
        // video added nothing.
        assertEquals("110", gold());
    }

    // ------------------------------------------------------------------ tasks

    private static TextView taskButton(Activity tasks, int position) {
        return row(tasks, position).findViewById(R.id.tv_gofinish);
    }

    /**
     * Polls the task row's action button until it shows the text; the row must be laid out, as
     * with row.
     */
    private static void waitForTask(final Activity tasks, final int position, final String text) throws Exception {
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(taskButton(tasks, position).getText().toString());
            }
        });
    }

    @Test
    public void idCardAndPhoneTasksAreStartedDoneAndClaimed() throws Exception {
        login("13920000021");
        ActivityController<TaskCenterActivity> controller = Robolectric.buildActivity(TaskCenterActivity.class).setup();
        final TaskCenterActivity tasks = controller.get();
        waitForText(tasks, "绑定微信");
        assertEquals("实名认证", ((TextView) row(tasks, 0).findViewById(R.id.tv_title)).getText().toString());
        assertEquals("200金币", ((TextView) row(tasks, 0).findViewById(R.id.tv_hdgold)).getText().toString());
        assertEquals("0", text(tasks, R.id.tv_goldall));
        assertEquals("未完成", taskButton(tasks, 0).getText().toString());

        // Starts the phone task first. Then the ID-card task's click must open the authentication
        // screen, which is caught as the next started activity.
        taskButton(tasks, 1).performClick();
        taskButton(tasks, 0).performClick();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(tasks).peekNextStartedActivity() != null;
            }
        });
        Intent next = shadowOf(tasks).getNextStartedActivity();
        assertEquals(IdcardAuthActivity.class.getName(), next.getComponent().getClassName());

        IdcardAuthActivity auth = Robolectric.buildActivity(IdcardAuthActivity.class, next).setup().get();
        auth.findViewById(R.id.tv_ok).performClick();
        // Empty name and empty ID number are each rejected at once with a toast, before any
        // request is sent.
        assertEquals("真实姓名不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) auth.findViewById(R.id.et_name)).setText("张三");
        auth.findViewById(R.id.tv_ok).performClick();
        assertEquals("身份证号不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) auth.findViewById(R.id.et_idcard)).setText("110101199001011234");
        // With both fields filled, the form is sent and the screen finishes once the server
        // accepts it.
        auth.findViewById(R.id.tv_ok).performClick();
        final IdcardAuthActivity done = auth;
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return done.isFinishing();
            }
        });

        // Pausing and resuming the task screen makes it reload the list, so both tasks now show
        // their claim button.
        controller.pause().resume();
        waitForTask(tasks, 0, "领取奖励");
        waitForTask(tasks, 1, "领取奖励");
        taskButton(tasks, 0).performClick();
        // Claiming the ID-card task pays 200 gold; the phone task then adds 100, giving 300 on
        // both the screen and the server.
        waitForView(tasks, R.id.tv_goldall, "200");
        assertEquals("已领取奖励", taskButton(tasks, 0).getText().toString());
        taskButton(tasks, 1).performClick();
        waitForView(tasks, R.id.tv_goldall, "300");
        assertEquals("300", gold());
    }

    @Test
    public void weChatTaskBindsTheAccountOrSaysNoWeChat() throws Exception {
        login("13920000022");
        TaskCenterActivity tasks = Robolectric.buildActivity(TaskCenterActivity.class).setup().get();
        waitForText(tasks, "绑定微信");

        // With no WeChat account set, authorization fails, a toast says so, and the task stays
        // unfinished.
        taskButton(tasks, 2).performClick();
        waitForToast("微信授权失败");
        assertEquals("未完成", taskButton(tasks, 2).getText().toString());

        // These properties give the WeChat authorization an account, so the next click binds it to
        // the logged-in user.
        System.setProperty("sharesdk.wechat.openid", "wx-b-22");
        System.setProperty("sharesdk.wechat.nick", "微信用户22");
        System.setProperty("sharesdk.wechat.icon", server.baseUrl() + "images/wx22.png");
        taskButton(tasks, 2).performClick();
        waitForTask(tasks, 2, "领取奖励");
        taskButton(tasks, 2).performClick();
        waitForView(tasks, R.id.tv_goldall, "200");
        assertEquals("已领取奖励", taskButton(tasks, 2).getText().toString());
        // Logging in by the bound openid must find this user's mobile, which proves the binding
        // reached the server.
        JsonObject wx = post("user/wxlogin", "openid=wx-b-22").getAsJsonObject("data");
        assertEquals("13920000022", wx.getAsJsonObject("userObject").get("mobile").getAsString());
    }

    @Test
    public void taskRefusedByTheServerIsShown() throws Exception {
        login("13920000023");
        TaskCenterActivity tasks = Robolectric.buildActivity(TaskCenterActivity.class).setup().get();
        waitForText(tasks, "绑定微信");
        // Takes the ID-card task directly first, so the screen's own attempt is refused with the
        // server's message and no authentication screen opens.
        post("taskcentered/getTheTask", "tid=1&moldType=1");
        taskButton(tasks, 0).performClick();
        waitForToast("任务已领取");
        assertNull(shadowOf(tasks).getNextStartedActivity());
    }

    // ------------------------------------------------------------------ ranking

    /** A finger drag over the layout from one height to another, as the user pulls. */
    private static void drag(View layout, float fromY, float toY) {
        // Five events 20 ms apart: down at the start, moves at a quarter, half and full distance,
        // and up at the end, so the layout sees a continuous pull.
        long t = SystemClock.uptimeMillis();
        float[] ys = {fromY, fromY + (toY - fromY) / 4, fromY + (toY - fromY) / 2, toY, toY};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE,
                MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < ys.length; i++) {
            MotionEvent event = MotionEvent.obtain(t, t + i * 20, actions[i], layout.getWidth() / 2f, ys[i], 0);
            layout.dispatchTouchEvent(event);
            event.recycle();
        }
        // Runs the work the drag posted to the main looper, such as the start of a refresh or a
        // load.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitForCount(final Activity activity, final int count) throws Exception {
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return count(activity, R.id.recyclerView) == count;
            }
        });
    }

    @Test
    public void rankingShowsOwnRowAndPagesOnPullUpAndReloadsOnPullDown() throws Exception {
        // Eleven other users plus this one give at least 12 ranked users, more than one page of
        // 10, so page 2 is not empty.
        for (int i = 0; i < 11; i++) {
            // Formats the numbers 13920000100 to 13920000110.
            login(String.format("139200001%02d", i));
        }
        login("13920000031");
        // A direct sign-in gives this user 10 gold, which the own-rank row shows as "金币:10".
        post("homepage/signin", "signId=1");
        JsonObject data = post("users/goldlist", "pageNum=1").getAsJsonObject("data");
        JsonObject me = data.getAsJsonObject("ActiveUser");
        JsonArray first = data.getAsJsonArray("GoldSortList");
        JsonArray page2 = post("users/goldlist", "pageNum=2").getAsJsonObject("data").getAsJsonArray("GoldSortList");
        int second = page2.size();
        assertEquals(10, first.size());
        assertTrue(second > 0);

        JinbizbActivity ranking = Robolectric.buildActivity(JinbizbActivity.class).setup().get();
        // The own-rank row must show the rank the server reports for the current user.
        waitForView(ranking, R.id.tv_pm_a, me.get("currentUserRanking").getAsString());
        assertEquals(me.get("nick").getAsString(), text(ranking, R.id.tv_nick_a));
        assertEquals("金币:10", text(ranking, R.id.tv_gold_a));
        waitForCount(ranking, 10);
        assertEquals("1", ((TextView) row(ranking, 0).findViewById(R.id.tv_pm)).getText().toString());
        assertEquals(first.get(0).getAsJsonObject().get("nick").getAsString(),
                ((TextView) row(ranking, 0).findViewById(R.id.tv_nick)).getText().toString());

        View layout = ranking.findViewById(R.id.smartRefreshLayout);
        RecyclerView list = ranking.findViewById(R.id.recyclerView);
        // The last row of the first page is scrolled into view so that the upward pull is taken as
        // loading more.
        list.scrollToPosition(9);
        shadowOf(Looper.getMainLooper()).idle();
        // Dragging from 90% to 10% of the height pulls up. This appends page 2, so the list grows
        // by its size and row 10 shows rank 11.
        drag(layout, layout.getHeight() * 0.9f, layout.getHeight() * 0.1f);
        waitForCount(ranking, 10 + second);
        list.scrollToPosition(10);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("11", ((TextView) row(ranking, 10).findViewById(R.id.tv_pm)).getText().toString());
        assertEquals(page2.get(0).getAsJsonObject().get("nick").getAsString(),
                ((TextView) row(ranking, 10).findViewById(R.id.tv_nick)).getText().toString());

        list.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();
        // At the top, dragging from 10% to 90% pulls down and reloads page 1, bringing the list
        // back to 10 rows.
        drag(layout, layout.getHeight() * 0.1f, layout.getHeight() * 0.9f);
        waitForCount(ranking, 10);
    }
}
