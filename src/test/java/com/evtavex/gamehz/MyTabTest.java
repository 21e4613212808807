/*
 * Robolectric tests for the my tab (MyFragment) and the screens it opens: user info rows and
 * logout, paged messages, followed users, feedback with pictures, the address wheels, and gold
 * exchange with address entry. openMyTab builds MainActivity, switches to the my tab and waits for
 * a given gold value, so later reads see loaded user data. openRow taps a row, checks which
 * activity that tap started, and builds that activity from the same intent. drag sends a
 * three-event touch gesture and drains the main looper, and turn moves a NumberPicker through a
 * private framework method so its listener fires. Server state is arranged through post() calls
 * before screens open, and is read back through post() or, for feedback, by reflection on the test
 * server.
 */
package com.evtavex.gamehz;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.evtavex.gamehz.activity.AboutUsActivity;
import com.evtavex.gamehz.activity.ExchangeRecordActivity;
import com.evtavex.gamehz.activity.GoldExchangeActivity;
import com.evtavex.gamehz.activity.GoodsExchangeActivity;
import com.evtavex.gamehz.activity.InviteFriendsActivity;
import com.evtavex.gamehz.activity.LoginActivity;
import com.evtavex.gamehz.activity.MainActivity;
import com.evtavex.gamehz.activity.MessageActivity;
import com.evtavex.gamehz.activity.MyConcernActivity;
import com.evtavex.gamehz.activity.ReceiveAddressActivity;
import com.evtavex.gamehz.activity.TixianActivity;
import com.evtavex.gamehz.activity.UserInfoActivity;
import com.evtavex.gamehz.activity.YijianbackActivity;
import com.evtavex.gamehz.activity.YoungModeActivity;
import com.evtavex.gamehz.bean.AddressBean;
import com.evtavex.gamehz.bean.User;
import com.evtavex.gamehz.dialog.SelectAddressDialog;
import com.evtavex.gamehz.manager.UserManager;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import okhttp3.Dispatcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MyTabTest extends AppTestSupport {

    /** Opens the app on the my tab and waits until it shows the gold. */
    private MainActivity openMyTab(String gold) throws Exception {
        app.getSharedPreferences("app_protocal", Context.MODE_PRIVATE).edit().putBoolean("app_protocal_first", true).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.ll_bottom_looked).performClick();
        // myView is looked up again on every poll, and contentEquals compares the CharSequence
        // that getText() returns.
        waitUntil(() -> gold.contentEquals(((TextView) myView(main).findViewById(R.id.tv_gold)).getText()));
        return main;
    }

    private static View myView(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentByTag("MyFragment").getView();
    }

    /** Clicks the my tab's row and starts the screen it asks for. */
    private static <T extends Activity> T openRow(MainActivity main, int row, Class<T> type) {
        myView(main).findViewById(row).performClick();
        // The intent taken from the tab is also the one the new activity is built with, so its
        // extras reach the screen.
        return Robolectric.buildActivity(type, started(main, type)).setup().get();
    }

    private static Intent started(Activity activity, Class<?> type) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Fails if a different screen was started; the intent is consumed, so each expected start
        // needs one call.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void drag(View view, float dy) {
        long t = SystemClock.uptimeMillis();
        // The gesture starts 10 px above the bottom edge; a negative dy moves it up, as a pull at
        // the end of a list does.
        float y = view.getHeight() - 10;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 50, y + dy, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 50, y + dy, 0));
        // Drains the handlers the gesture queued, such as a load-more request being started.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void myTabShowsTheUserOpensEachRowAndLogsOut() throws Exception {
        // One invite gives an amount of 1.00 and 100 gold, as the assertions show.
        User user = userWithInvites("13970000001", 1);
        MainActivity main = openMyTab("100");
        assertEquals(user.nick, text(myView(main), R.id.tv_nick));
        assertEquals("1.00", text(myView(main), R.id.tv_amount));

        int[] rows = {R.id.tv_userinfo, R.id.tv_tixian, R.id.tv_goldexchange, R.id.tv_invite, R.id.tv_concern,
                R.id.tv_message, R.id.tv_yijian, R.id.tv_youngmode, R.id.tv_aboutus};
        Class<?>[] screens = {UserInfoActivity.class, TixianActivity.class, GoldExchangeActivity.class,
                InviteFriendsActivity.class, MyConcernActivity.class, MessageActivity.class, YijianbackActivity.class,
                YoungModeActivity.class, AboutUsActivity.class};
        // rows and screens are paired by index, so both arrays must keep the same length and
        // order.
        for (int i = 0; i < rows.length; i++) {
            myView(main).findViewById(rows[i]).performClick();
            started(main, screens[i]);
        }

        // back to the tab: its refresh is answered, but the answer is handled only after 退出登录 is tapped
        main.findViewById(R.id.ll_bottom_tuijian).performClick();
        main.findViewById(R.id.ll_bottom_looked).performClick();
        // Applies the tab switch now, so the refresh it starts is counted by runningCallsCount.
        main.getSupportFragmentManager().executePendingTransactions();
        Dispatcher calls = appRequests();
        // Polls for up to 100 × 50 ms = 5 s; the loop ends quietly if calls are still running.
        for (int i = 0; i < 100 && calls.runningCallsCount() > 0; i++) {
            Thread.sleep(50);
        }
        findText(myView(main), "退出登录").performClick();
        // The refresh answer queued on the main thread is handled only now, after logout, and it
        // must not bring the user back.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(UserManager.getInstance(app).getUser());
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("HomeFragment").isVisible());
        main.findViewById(R.id.ll_bottom_looked).performClick();
        // While logged out, the my tab starts LoginActivity instead of showing.
        started(main, LoginActivity.class);

        User other = login("13970000002");
        main.findViewById(R.id.ll_bottom_looked).performClick();
        waitForText(myView(main), other.nick);
        // The tab then shows the new user's nick and that user's own gold, 0.
        assertEquals("0", text(myView(main), R.id.tv_gold));
    }

    @Test
    public void messagesShowAllAndSystemTabsPageByPage() throws Exception {
        userWithInvites("13970000011", 8);
        // Eight withdrawals of 1 are made from the 8.00 that eight invites give, and each adds a
        // message.
        for (int i = 0; i < 8; i++) {
            post("users/save/withdrawDeposit", "amount=1&serverAmount=0.05&mobile=13970000011&name=" + encode("王五")
                    + "&bank=6222&bankName=" + encode("工商银行"));
        }
        MessageActivity messages = openRow(openMyTab("0"), R.id.tv_message, MessageActivity.class);
        ViewPager pager = messages.findViewById(R.id.viewPager);
        assertEquals("全部", pager.getAdapter().getPageTitle(0));
        assertEquals("系统", pager.getAdapter().getPageTitle(1));
        Fragment all = ((FragmentPagerAdapter) pager.getAdapter()).getItem(0);
        Fragment system = ((FragmentPagerAdapter) pager.getAdapter()).getItem(1);
        final RecyclerView allList = all.getView().findViewById(R.id.recyclerView);
        final RecyclerView systemList = system.getView().findViewById(R.id.recyclerView);
        // The all tab's first page holds ten rows, and the system tab holds three.
        waitUntil(() -> allList.getAdapter().getItemCount() == 10 && systemList.getAdapter().getItemCount() == 3);

        View first = allList.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("提现申请", text(first, R.id.tv_title));
        // The withdrawal message shows the amount and the 0.05 fee posted above.
        assertEquals("您申请提现1.00元，手续费0.05元，已提交审核。", text(first, R.id.tv_content));
        assertEquals("系统维护", text(systemList.findViewHolderForAdapterPosition(0).itemView, R.id.tv_title));

        allList.scrollToPosition(9);
        shadowOf(Looper.getMainLooper()).idle();
        // Dragging up at the end of the all list loads its next page, which adds an eleventh row.
        drag(all.getView().findViewById(R.id.smartRefreshLayout), -300);
        waitUntil(() -> allList.getAdapter().getItemCount() == 11);
        allList.scrollToPosition(10);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("欢迎", text(allList.findViewHolderForAdapterPosition(10).itemView, R.id.tv_title));
    }

    @Test
    public void followedUsersAreListedAndOneIsUnfollowed() throws Exception {
        User first = login("13970000021");
        User second = login("13970000022");
        // The third login is the current user, who follows the first two (type=0).
        login("13970000023");
        post("users/saveOrupdateAttention", "uid=" + first.id + "&type=0");
        post("users/saveOrupdateAttention", "uid=" + second.id + "&type=0");
        MyConcernActivity concern = openRow(openMyTab("0"), R.id.tv_concern, MyConcernActivity.class);
        final RecyclerView list = concern.findViewById(R.id.recyclerView);
        waitUntil(() -> list.getAdapter().getItemCount() == 2);
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals(first.nick, text(row, R.id.tv_title));

        // Unfollowing the first user removes that row, and the server's list then holds only the
        // second user.
        row.findViewById(R.id.tv_concern).performClick();
        waitForToast("取消关注成功");
        waitUntil(() -> list.getAdapter().getItemCount() == 1);
        assertEquals(second.nick, text(list.findViewHolderForAdapterPosition(0).itemView, R.id.tv_title));
        JsonArray follows = post("users/attention", "").getAsJsonArray("data");
        assertEquals(1, follows.size());
        assertEquals(second.id, follows.get(0).getAsJsonObject().get("uid").getAsLong());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @SuppressWarnings("unchecked")
    public void feedbackRefusesEmptyAndLongTextAndSendsUpToTwoPictures() throws Exception {
        User user = login("13970000031");
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        YijianbackActivity feedback = Robolectric.buildActivity(YijianbackActivity.class).setup().get();
        EditText desc = feedback.findViewById(R.id.et_desc);
        View commit = feedback.findViewById(R.id.tv_commit);
        commit.performClick();
        waitForToast("反馈内容不能为空");
        StringBuilder text = new StringBuilder();
        // The phrase is 10 characters, so 50 copies make exactly 500; adding "!" makes 501, which
        // is refused.
        for (int i = 0; i < 50; i++) {
            text.append("游戏很好玩，希望多加");
        }
        desc.setText(text + "!");
        commit.performClick();
        waitForToast("反馈内容长度不能超过500个字符");

        RecyclerView pictures = feedback.findViewById(R.id.rlv_selimgs);
        // below the long text the add tile can still be brought on screen
        View add = pictures.getChildAt(0).findViewById(R.id.iv_add);
        // Scrolls the add tile into view below the long text; getGlobalVisibleRect then confirms
        // it is on screen.
        add.requestRectangleOnScreen(new Rect(0, 0, add.getWidth(), add.getHeight()), true);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(add.getGlobalVisibleRect(new Rect()));
        for (int i = 0; i < 2; i++) {
            File image = File.createTempFile("album", ".png");
            image.deleteOnExit();
            // An 8×8 PNG written to a temporary file gives the picker a real image to return.
            ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", image);
            shadowOf(Looper.getMainLooper()).idle();
            // The last adapter position holds the add tile until the list is full.
            View tile = pictures.findViewHolderForAdapterPosition(pictures.getAdapter().getItemCount() - 1).itemView;
            tile.findViewById(R.id.iv_add).performClick();
            Intent pick = shadowOf(feedback).getNextStartedActivityForResult().intent;
            assertEquals(Intent.ACTION_PICK, pick.getAction());
            // Answers the ACTION_PICK request with a file Uri, as a gallery would.
            shadowOf(feedback).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        }
        shadowOf(Looper.getMainLooper()).idle();
        // After two pictures the list holds exactly those two and no add tile.
        assertEquals(2, pictures.getAdapter().getItemCount());
        for (int i = 0; i < 2; i++) {
            assertEquals(View.GONE, pictures.getChildAt(i).findViewById(R.id.iv_add).getVisibility());
        }
        // a send that fails leaves the full list without its add tile
        desc.setText(text);
        serverUnreachable();
        commit.performClick();
        waitForToast("网络或服务端异常");
        assertEquals(2, pictures.getAdapter().getItemCount());
        // Writing base_url back to the "app" preferences points requests at the test server again.
        app.getSharedPreferences("app", Context.MODE_PRIVATE).edit().putString("base_url", server.baseUrl()).commit();

        desc.setText(text);
        // Exactly 500 characters is accepted, and the counter shows the full limit.
        assertEquals("（500/500）", text(feedback.getWindow().getDecorView(), R.id.tv_maxsz));
        commit.performClick();
        waitForToast("反馈成功");
        assertTrue(feedback.isFinishing());
        // The server keeps received feedback in a private list; the last entry is this submission.
        Field field = server.getClass().getDeclaredField("feedbacks");
        field.setAccessible(true);
        List<Map<String, Object>> all = (List<Map<String, Object>>) field.get(server);
        Map<String, Object> kept = all.get(all.size() - 1);
        assertEquals(user.id, kept.get("uid"));
        assertEquals(text.toString(), kept.get("content"));
        assertEquals(2, ((List<?>) kept.get("images")).size());
    }

    /** Turns the wheel as a fling does: the value moves and the listener hears it. */
    private static void turn(Dialog dialog, int wheel, int index) throws Exception {
        // setValueInternal is private in NumberPicker; passing true notifies the value-change
        // listener, as a fling does.
        Method turn = NumberPicker.class.getDeclaredMethod("setValueInternal", int.class, boolean.class);
        turn.setAccessible(true);
        turn.invoke(dialog.findViewById(wheel), index, true);
    }

    @Test
    public void addressOfAProvinceWithoutCitiesOrACityWithoutDistrictsHasTheNamesThereAre() throws Exception {
        // 乙省 has no cities, and 丙省 has one city with no districts; parent links each child to its
        // parent's value.
        List<AddressBean> places = new Gson().fromJson("[{name:'甲省',parent:'0',value:'1'},"
                + "{name:'甲市',parent:'1',value:'11'},{name:'甲区',parent:'11',value:'111'},"
                + "{name:'乙省',parent:'0',value:'2'},{name:'丙省',parent:'0',value:'3'},{name:'丙市',parent:'3',value:'31'}]",
                new TypeToken<List<AddressBean>>() {}.getType());
        ReceiveAddressActivity screen = Robolectric.buildActivity(ReceiveAddressActivity.class).setup().get();
        final String[] picked = new String[1];
        SelectAddressDialog dialog = new SelectAddressDialog(screen, places);
        // The callback stores the picked text in the array so the assertions can read it.
        dialog.setOnOkCallback(address -> picked[0] = address);
        turn(dialog, R.id.wv_province, 1);
        dialog.findViewById(R.id.tv_ok).performClick();
        // Only names that exist are joined with "/": the single name 乙省, then 丙省/丙市.
        assertEquals("乙省", picked[0]);
        turn(dialog, R.id.wv_province, 2);
        dialog.findViewById(R.id.tv_ok).performClick();
        assertEquals("丙省/丙市", picked[0]);
    }

    @Test
    public void goldExchangeShowsGoldGoodsRecordsAndTheAddressComesBack() throws Exception {
        login("13970000041");
        // Two task rewards give the 100 gold that openMyTab waits for and tv_mygold shows.
        post("taskcentered/getTheTask", "tid=2&moldType=1");
        post("taskcentered/getTheTask", "tid=2&moldType=2");
        GoldExchangeActivity exchange = openRow(openMyTab("100"), R.id.tv_goldexchange, GoldExchangeActivity.class);
        assertEquals("100", text(exchange.getWindow().getDecorView(), R.id.tv_mygold));
        RecyclerView goods = exchange.findViewById(R.id.recyclerView);
        // The exchange lists ten goods, and its records screen lists five entries.
        assertEquals(10, goods.getAdapter().getItemCount());
        exchange.findViewById(R.id.tv_exchangerecord).performClick();
        ExchangeRecordActivity records = Robolectric.buildActivity(ExchangeRecordActivity.class,
                started(exchange, ExchangeRecordActivity.class)).setup().get();
        assertEquals(5, ((RecyclerView) records.findViewById(R.id.recyclerView)).getAdapter().getItemCount());

        goods.findViewHolderForAdapterPosition(0).itemView.performClick();
        GoodsExchangeActivity order = Robolectric.buildActivity(GoodsExchangeActivity.class,
                started(exchange, GoodsExchangeActivity.class)).setup().get();
        order.findViewById(R.id.ll_seladdr).performClick();
        // The address row asks ReceiveAddressActivity for a result, so the intent comes from the
        // for-result queue.
        Intent ask = shadowOf(order).getNextStartedActivityForResult().intent;
        assertEquals(ReceiveAddressActivity.class.getName(), ask.getComponent().getClassName());
        ReceiveAddressActivity address = Robolectric.buildActivity(ReceiveAddressActivity.class, ask).setup().get();
        ((EditText) address.findViewById(R.id.et_name)).setText("王五");
        ((EditText) address.findViewById(R.id.et_phone)).setText("13970000041");
        ((EditText) address.findViewById(R.id.et_address)).setText("中山路1号");
        address.findViewById(R.id.tv_area).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        int[] wheels = {R.id.wv_province, R.id.wv_city, R.id.wv_ditrict};
        for (int i = 0; i < 3; i++) {
            // Wheel indexes 1, 1 and 2 pick 浙江省/宁波市/鄞州区 from the dialog's own place list.
            turn(dialog, wheels[i], i == 2 ? 2 : 1);
        }
        dialog.findViewById(R.id.tv_ok).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("浙江省/宁波市/鄞州区", text(address.getWindow().getDecorView(), R.id.tv_area));
        address.findViewById(R.id.tv_save).performClick();
        assertTrue(address.isFinishing());
        // Saving finishes the address screen with RESULT_OK and a result intent.
        assertEquals(Activity.RESULT_OK, shadowOf(address).getResultCode());

        // The result is handed to the order screen by hand; it shows the area joined directly to
        // the street address.
        shadowOf(order).receiveResult(ask, Activity.RESULT_OK, shadowOf(address).getResultIntent());
        View root = order.getWindow().getDecorView();
        assertEquals("王五", text(root, R.id.tv_name));
        assertEquals("13970000041", text(root, R.id.tv_phone));
        assertEquals("浙江省/宁波市/鄞州区中山路1号", text(root, R.id.tv_addr));
    }
}
