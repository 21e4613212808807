/*
 * Robolectric tests for the invitation screen, the share buttons, and withdrawal (提现) with its
 * records list. openTixian goes to the my tab, waits for the expected amount, taps 提现 and builds
 * TixianActivity from the intent that tap started. It returns only once the hint has been replaced
 * by the server's limits, so validation runs against loaded limits. Toasts and dialogs are reset
 * before each tap so that a wait can only match the latest one. The @After method removes the
 * system property one test sets, so it cannot leak into the next test.
 */
package com.evtavex.gamehz;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evtavex.gamehz.activity.InviteFriendsActivity;
import com.evtavex.gamehz.activity.MainActivity;
import com.evtavex.gamehz.activity.TixianActivity;
import com.evtavex.gamehz.activity.TxRecordActivity;
import com.evtavex.gamehz.bean.User;
import com.evtavex.gamehz.manager.UserManager;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MoneyTest extends AppTestSupport {

    @After
    public void forgetWechat() {
        // The share test sets this property to make sharing succeed; clearing it keeps every test
        // starting in the failing state.
        System.clearProperty("sharesdk.wechat.openid");
    }

    /** Opens the app's my tab, waits for the amount and starts 提现 from it as the app does. */
    private TixianActivity openTixian(String amount) throws Exception {
        app.getSharedPreferences("app_protocal", Context.MODE_PRIVATE).edit().putBoolean("app_protocal_first", true).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // ll_bottom_looked switches MainActivity to the tab whose fragment is tagged "MyFragment".
        main.findViewById(R.id.ll_bottom_looked).performClick();
        final View my = main.getSupportFragmentManager().findFragmentByTag("MyFragment").getView();
        // getText() returns a CharSequence, hence contentEquals; the view is re-read on each poll.
        waitUntil(() -> amount.contentEquals(((TextView) my.findViewById(R.id.tv_amount)).getText()));
        my.findViewById(R.id.tv_tixian).performClick();
        // Passing the started intent keeps any extras the my tab put on it.
        TixianActivity tixian = Robolectric.buildActivity(TixianActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        final EditText money = tixian.findViewById(R.id.et_txmoney);
        // the layout's hint is there at once; the limits from the server replace it
        waitUntil(() -> money.getHint().toString().startsWith("提现金额的范围是"));
        return tixian;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static void clickAndExpect(Activity activity, int id, String toast) throws Exception {
        ShadowToast.reset();
        activity.findViewById(id).performClick();
        // The earlier reset means a toast with the same text from a previous tap cannot satisfy
        // this wait.
        waitForToast(toast);
    }

    /** Submits the code and waits for the CheckDialog; true when it shows success. */
    private static boolean submitCode(InviteFriendsActivity invite, String code) throws Exception {
        // Without the reset, the null check could pass on an earlier dialog before this
        // submission's dialog appears.
        ShadowDialog.reset();
        type(invite, R.id.edt_input_invitation_code, code);
        invite.findViewById(R.id.button_commit_code).performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        boolean success = dialog.findViewById(R.id.ll_check_success).getVisibility() == View.VISIBLE;
        // Exactly one of the success and failure panes is visible, so the returned flag describes
        // the whole dialog.
        assertEquals(success, dialog.findViewById(R.id.ll_check_fail).getVisibility() != View.VISIBLE);
        return success;
    }

    @Test
    public void inviteCodeIsCopiedAcceptedOnceAndTheFriendIsListed() throws Exception {
        // Two users are logged in one after the other; the screen shows friend.code, so the later
        // login is the current user.
        User inviter = login("13971000001");
        User friend = login("13971000002");
        InviteFriendsActivity invite = Robolectric.buildActivity(InviteFriendsActivity.class).setup().get();
        assertEquals(friend.code, text(invite, R.id.tv_show_my_code));
        // A new user has no invited friends, so the empty-state image appears once the list has
        // loaded.
        waitUntil(() -> invite.findViewById(R.id.iv_no_data).getVisibility() == View.VISIBLE);
        clickAndExpect(invite, R.id.button_copy_my_code, "复制成功");
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(friend.code, clipboard.getText().toString());

        type(invite, R.id.edt_input_invitation_code, "");
        // Empty input is refused with a toast and no dialog, so submitCode is not used for it.
        clickAndExpect(invite, R.id.button_commit_code, "请输入邀请码");
        assertFalse(submitCode(invite, "WRONG1"));
        // The re-input button closes the failure dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.button_re_input).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // A user's own code fails; the inviter's code succeeds, and the commit button is then
        // hidden.
        assertFalse(submitCode(invite, friend.code));
        assertTrue(submitCode(invite, inviter.code));
        assertEquals(View.GONE, invite.findViewById(R.id.button_commit_code).getVisibility());

        InviteFriendsActivity again = Robolectric.buildActivity(InviteFriendsActivity.class).setup().get();
        // A second screen for the same friend is refused, so a user can accept an invitation only
        // once.
        assertFalse(submitCode(again, inviter.code));

        // Saving the inviter makes it the current user, so the next request and screen are the
        // inviter's; its gold is then 100.
        UserManager.getInstance(app).saveUser(inviter);
        assertEquals("100", post("users/userdata", "").getAsJsonObject("data")
                .getAsJsonObject("userData").get("gold").getAsString());
        InviteFriendsActivity mine = Robolectric.buildActivity(InviteFriendsActivity.class).setup().get();
        final RecyclerView list = mine.findViewById(R.id.recyclerView);
        // The adapter may still be null before the first load, hence the null check.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        // Lets the RecyclerView lay out the new row before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals(friend.nick, ((TextView) row.findViewById(R.id.tv_friend_name)).getText().toString());
        assertEquals("100金币", ((TextView) row.findViewById(R.id.tv_friend_coin)).getText().toString());
    }

    @Test
    public void bothShareButtonsShareToWechatAndFailWithoutIt() throws Exception {
        login("13971000011");
        InviteFriendsActivity invite = Robolectric.buildActivity(InviteFriendsActivity.class).setup().get();
        // Without the property the share fails; once it is set, both share buttons report success.
        clickAndExpect(invite, R.id.button_invitation_wx_friends, "分享失败");
        System.setProperty("sharesdk.wechat.openid", "wx-13971000011");
        clickAndExpect(invite, R.id.button_invitation_wx_friends, "分享成功");
        clickAndExpect(invite, R.id.button_share_friend, "分享成功");
    }

    @Test
    public void withdrawalRulesRefuseInTheirOrder() throws Exception {
        // The user gets an amount of 2.00, as the next assertions show, and limits of 1 to 200
        // with a 5.0% fee.
        userWithInvites("13971000021", 2);
        TixianActivity tixian = openTixian("2.00");
        assertEquals("可提现金额：2.00元", text(tixian, R.id.tv_ktxmon));
        assertEquals("提现手续费/结算费率：5.0%", text(tixian, R.id.tv_shouxufei));
        assertEquals("提现金额的范围是1元-200元", ((EditText) tixian.findViewById(R.id.et_txmoney)).getHint().toString());

        clickAndExpect(tixian, R.id.tv_tixian, "提现金额不能为空");
        // The amount checks run in this order: under the minimum, over the maximum, then over the
        // balance; 2.01 is inside 1 to 200 but above 2.00.
        String[][] steps = {
                {"0.99", "最低提现金额不能小于1"},
                {"201", "最高提现金额不能大于200"},
                {"2.01", "提现金额不能大于用户金额"}};
        for (String[] step : steps) {
            type(tixian, R.id.et_txmoney, step[0]);
            clickAndExpect(tixian, R.id.tv_tixian, step[1]);
        }
        // An amount of 2 passes every amount check, so the field checks are reached next.
        type(tixian, R.id.et_txmoney, "2");
        int[] fields = {R.id.et_bankaccount, R.id.et_bankname, R.id.et_uname, R.id.et_phone};
        String[] refusals = {"银行账号不能为空", "开户行名称不能为空", "姓名不能为空", "手机号不能为空"};
        for (int i = 0; i < fields.length; i++) {
            clickAndExpect(tixian, R.id.tv_tixian, refusals[i]);
            // Two spaces are refused like an empty field; each field is then filled with "x" so
            // the next field's refusal is reached.
            type(tixian, fields[i], "  ");
            clickAndExpect(tixian, R.id.tv_tixian, refusals[i]);
            type(tixian, fields[i], "x");
        }
        // The last field is filled but never submitted, so the screen stays open and the server
        // amount is still 2.00.
        assertFalse(tixian.isFinishing());
        assertEquals("2.00", post("users/userdata", "").getAsJsonObject("data")
                .getAsJsonObject("userData").get("amount").getAsString());
    }

    @Test
    public void withdrawalSucceedsAndIsListedInTheRecordsPageByPage() throws Exception {
        // Twelve invites and then ten withdrawals of 1 each leave 2.00, which openTixian waits
        // for.
        userWithInvites("13971000031", 12);
        for (int i = 0; i < 10; i++) {
            // The bank numbers run 62220000 to 62220009; the form is prefilled from the last one,
            // 62220009.
            post("users/save/withdrawDeposit", "amount=1&serverAmount=0.05&mobile=13971000031&name=" + encode("赵六")
                    + "&bank=6222000" + i + "&bankName=" + encode("建设银行"));
        }
        TixianActivity tixian = openTixian("2.00");
        waitUntil(() -> "62220009".equals(text(tixian, R.id.et_bankaccount)));
        assertEquals("建设银行", text(tixian, R.id.et_bankname));
        assertEquals("赵六", text(tixian, R.id.et_uname));
        assertEquals("13971000031", text(tixian, R.id.et_phone));
        type(tixian, R.id.et_txmoney, "2");
        clickAndExpect(tixian, R.id.tv_tixian, "提现申请提交成功");
        // A successful withdrawal finishes the screen and brings the server amount to 0.00.
        assertTrue(tixian.isFinishing());
        JsonObject user = post("users/userdata", "").getAsJsonObject("data").getAsJsonObject("userData");
        assertEquals("0.00", user.get("amount").getAsString());

        TixianActivity again = openTixian("0.00");
        // tv_right starts TxRecordActivity, built below from that intent.
        again.findViewById(R.id.tv_right).performClick();
        Intent intent = shadowOf(again).getNextStartedActivity();
        TxRecordActivity records = Robolectric.buildActivity(TxRecordActivity.class, intent).setup().get();
        final RecyclerView list = records.findViewById(R.id.recyclerView);
        // The first page holds ten records, newest first, so row 0 is the 2.00 withdrawal just
        // made.
        waitUntil(() -> list.getAdapter().getItemCount() == 10);
        shadowOf(Looper.getMainLooper()).idle();
        View first = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("2.00元", ((TextView) first.findViewById(R.id.tv_money)).getText().toString());

        // The list must be at its end for an upward drag to load the next page instead of
        // scrolling.
        list.scrollToPosition(9);
        shadowOf(Looper.getMainLooper()).idle();
        View refresh = records.findViewById(R.id.smartRefreshLayout);
        long t = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 3; i++) { // a drag up at the end of the list
            // DOWN is 10 px above the bottom, then MOVE and UP are 300 px higher, at 0, 50 and 100
            // ms.
            refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, actions[i], 50, refresh.getHeight() - 10 - (i > 0 ? 300 : 0), 0));
        }
        waitUntil(() -> list.getAdapter().getItemCount() == 11);
        list.scrollToPosition(10);
        shadowOf(Looper.getMainLooper()).idle();
        View last = list.findViewHolderForAdapterPosition(10).itemView;
        // The eleventh record is the oldest withdrawal of 1.00, and the last row hides its
        // divider.
        assertEquals("1.00元", ((TextView) last.findViewById(R.id.tv_money)).getText().toString());
        assertEquals(View.GONE, last.findViewById(R.id.v_line).getVisibility());
    }
}
