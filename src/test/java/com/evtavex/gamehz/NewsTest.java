/*
 * Drives the news tab of MainActivity and the detail, picture-browse and publish screens under
 * Robolectric, checking lists, like hearts, the login gate and publish checks against what the
 * server's infos endpoints return through post. openNewsTab is the entry for list tests: it
 * accepts the agreement, builds MainActivity into main, switches to the news tab and waits until
 * all four category pages have rows. startedClass and the launch checks then read from main. The
 * helpers page, list, row, text and heart read state back from views, while drag and pick play a
 * finger gesture and an album answer into the screen. Tests that need a session call login before
 * openNewsTab or openPublish.
 */
package com.evtavex.gamehz;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtavex.gamehz.activity.BrowsePictureActivity;
import com.evtavex.gamehz.activity.LoginActivity;
import com.evtavex.gamehz.activity.MainActivity;
import com.evtavex.gamehz.activity.PublishNewsActivity;
import com.evtavex.gamehz.activity.ZixunDetailActivity;
import com.evtavex.gamehz.fragment.ZixunChildAdFragment;
import com.evtavex.gamehz.fragment.ZixunChildFragment;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NewsTest extends AppTestSupport {

    /**
     * Set only by openNewsTab, so any test that checks launches through main or startedClass must
     * call openNewsTab first.
     */
    private MainActivity main;

    /** Opens the app on the news tab and waits until every category page shows its first rows. */
    private ViewPager openNewsTab() throws Exception {
        // Storing app_protocal_first as true before MainActivity is built keeps the agreement
        // dialog, which StartTest shows on a first start, from covering the tabs.
        app.getSharedPreferences("app_protocal", Context.MODE_PRIVATE).edit().putBoolean("app_protocal_first", true).commit();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The ll_bottom_fujin button switches MainActivity to the fragment tagged ZixunFragment,
        // whose view holds the category pager.
        main.findViewById(R.id.ll_bottom_fujin).performClick();
        final ViewPager pager = main.getSupportFragmentManager().findFragmentByTag("ZixunFragment")
                .getView().findViewById(R.id.viewPager);
        // The condition covers both an adapter not yet attached and one with fewer than the four
        // category pages.
        waitUntil(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 4);
        // Every page must have laid out at least one row, because row reads views through
        // findViewHolderForAdapterPosition, which has no holder for rows not yet bound.
        for (int i = 0; i < 4; i++) {
            final RecyclerView list = list(pager, i);
            waitUntil(() -> list.getChildCount() > 0);
        }
        return pager;
    }

    /**
     * The fragment's view is read right after this call, so it only works while getItem hands back
     * the page that is already attached.
     */
    private static Fragment page(ViewPager pager, int i) {
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(i);
    }

    private static RecyclerView list(ViewPager pager, int i) {
        return page(pager, i).getView().findViewById(R.id.recyclerView);
    }

    /**
     * Only bound positions have a holder; for any other position this throws a
     * NullPointerException, which is why the tests scroll before reading far rows.
     */
    private static View row(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Yields the resource id the heart drawable was built from, so like state is compared as
     * ic_dianzanred against ic_dianzangray instead of by pixels.
     */
    private static int heart(View root) {
        return shadowOf(((ImageView) root.findViewById(R.id.iv_zan)).getDrawable()).getCreatedFromResId();
    }

    /** A finger drag on the view by dy pixels (positive: down). */
    private static void drag(View view, float dy) {
        long t = SystemClock.uptimeMillis();
        // Starting 10 px from the top for a downward drag, or 10 px from the bottom for an upward
        // one, keeps the move inside the view; with dy 300 the finger goes from y 10 to 310.
        float y = dy > 0 ? 10 : view.getHeight() - 10;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 50, y + dy, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 50, y + dy, 0));
        // Runs whatever the refresh layout posted in answer to the gesture before the caller
        // checks the list.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String startedClass(Activity activity) {
        // Each call consumes one launch, so a second call sees the launch after it, not the same
        // one again.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void newsTabHasATabPerCategoryAndListsPageByPage() throws Exception {
        ViewPager pager = openNewsTab();
        TabLayout tabs = ((View) pager.getParent()).findViewById(R.id.tabLayout);
        assertEquals(4, tabs.getTabCount());
        assertEquals("推荐", tabs.getTabAt(0).getText().toString());
        assertEquals("玩家动态", tabs.getTabAt(3).getText().toString());
        assertEquals(ZixunChildAdFragment.class, page(pager, 0).getClass());
        assertEquals(ZixunChildFragment.class, page(pager, 1).getClass());
        // Category 1 is a plain ZixunChildFragment holding three rows, while category 0 is the ad
        // variant.
        assertEquals(3, list(pager, 1).getAdapter().getItemCount());
        assertEquals("棋牌残局解法", text(row(list(pager, 1), 0), R.id.tv_title));

        final RecyclerView list = list(pager, 0);
        View refresh = page(pager, 0).getView().findViewById(R.id.smartRefreshLayout);
        // Page one of category 0 holds 10 items; scrolling to the last and dragging up 300 px
        // loads the next page, adding 2 to reach 12.
        assertEquals(10, list.getAdapter().getItemCount());
        list.scrollToPosition(9);
        shadowOf(Looper.getMainLooper()).idle();
        drag(refresh, -300);
        waitUntil(() -> list.getAdapter().getItemCount() == 12);
        // Row 11 gets a view holder only once the list has scrolled to it.
        list.scrollToPosition(11);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("宝石消除新版本上线", text(row(list, 11), R.id.tv_title));

        list.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();
        // Pulling down from the top refreshes, and the count falling from 12 back to 10 shows page
        // one replaces the list instead of being appended.
        drag(refresh, 300);
        waitUntil(() -> list.getAdapter().getItemCount() == 10);
        assertEquals("任务中心上新", text(row(list, 0), R.id.tv_title));
    }

    @Test
    public void likesInListAndDetailFlipTheHeartAndTheDetailReachesTheList() throws Exception {
        // With a session the like tap goes to the server; without one it opens LoginActivity, as
        // the logged-out test checks.
        login("13960000001");
        ViewPager pager = openNewsTab();
        final RecyclerView list = list(pager, 1);
        View first = row(list, 0);
        int count = Integer.parseInt(text(first, R.id.tv_zan));
        assertEquals(R.mipmap.ic_dianzangray, heart(first));

        first.findViewById(R.id.ll_dzan).performClick();
        waitUntil(() -> heart(row(list, 0)) == R.mipmap.ic_dianzanred);
        assertEquals("" + (count + 1), text(row(list, 0), R.id.tv_zan));
        // Reads item 15, the one in row 0, back from the server to prove the like was stored and
        // not only drawn.
        JsonObject held = post("infos/getInfodt", "infoId=15").getAsJsonObject("data").getAsJsonObject("infoData");
        assertTrue(held.get("clickStatus").getAsBoolean());
        assertEquals(count + 1, held.get("clickNumber").getAsInt());

        // The row tap starts ZixunDetailActivity, and the captured intent builds it, so the detail
        // gets exactly the extras the list sent.
        row(list, 0).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(ZixunDetailActivity.class.getName(), open.getComponent().getClassName());
        final ZixunDetailActivity detail = Robolectric.buildActivity(ZixunDetailActivity.class, open).setup().get();
        waitForText(detail, "棋牌残局解法");
        assertEquals(R.mipmap.ic_dianzanred, heart(detail.getWindow().getDecorView()));
        assertEquals("" + (count + 1), text(detail.getWindow().getDecorView(), R.id.tv_zan));

        // The last two asserts read row 0 again without reopening the tab, so an unlike in the
        // detail has to reach the list's row as well.
        detail.findViewById(R.id.ll_zan).performClick();
        waitUntil(() -> heart(detail.getWindow().getDecorView()) == R.mipmap.ic_dianzangray);
        assertEquals("" + count, text(detail.getWindow().getDecorView(), R.id.tv_zan));
        assertEquals(R.mipmap.ic_dianzangray, heart(row(list, 0)));
        assertEquals("" + count, text(row(list, 0), R.id.tv_zan));
    }

    @Test
    public void loggedOutTapsOpenLoginAndTheLoginReloadsTheLists() throws Exception {
        ViewPager pager = openNewsTab();
        final RecyclerView list = list(pager, 2);
        // Without a session, the like, the row tap and the publish button each start
        // LoginActivity; only the like also toasts.
        row(list, 0).findViewById(R.id.ll_dzan).performClick();
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), startedClass(main));
        row(list, 0).performClick();
        assertEquals(LoginActivity.class.getName(), startedClass(main));
        ((View) pager.getParent()).findViewById(R.id.tv_publish).performClick();
        assertEquals(LoginActivity.class.getName(), startedClass(main));
        assertEquals(R.mipmap.ic_dianzangray, heart(row(list, 0)));

        login("13960000002");
        // Item 18 is liked on the server directly, so the heart can only turn red if the list
        // reloads from the server.
        post("infos/infoLike", "iid=18&type=1");
        // The test sends LOGINED_REFRESH_ACTION on LocalBroadcastManager itself, and the lists
        // must reload on it.
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent(LoginActivity.LOGINED_REFRESH_ACTION));
        waitUntil(() -> heart(row(list, 0)) == R.mipmap.ic_dianzanred);
        ((View) pager.getParent()).findViewById(R.id.tv_publish).performClick();
        assertEquals(PublishNewsActivity.class.getName(), startedClass(main));
    }

    @Test
    public void aLikeTheServerRefusesShowsItsMessageAndKeepsTheHeart() throws Exception {
        login("13960000003");
        ViewPager pager = openNewsTab();
        final RecyclerView list = list(pager, 3);
        String count = text(row(list, 0), R.id.tv_zan);
        // Type 4 is the category on pager index 3, so page one's first entry is the item in row 0.
        JsonObject id = post("infos/getinfoAll", "type=4&pageNum=1").getAsJsonArray("data").get(0).getAsJsonObject();
        // Liking it on the server first makes the app's tap a duplicate, which the server refuses;
        // the grey heart and old count must stay.
        post("infos/infoLike", "iid=" + id.get("id").getAsLong() + "&type=1");
        row(list, 0).findViewById(R.id.ll_dzan).performClick();
        waitForToast("已经点过赞了");
        assertEquals(R.mipmap.ic_dianzangray, heart(row(list, 0)));
        assertEquals(count, text(row(list, 0), R.id.tv_zan));

        Intent open = new Intent(app, ZixunDetailActivity.class).putExtra("id", "" + id.get("id").getAsLong());
        final ZixunDetailActivity detail = Robolectric.buildActivity(ZixunDetailActivity.class, open).setup().get();
        waitForText(detail, id.get("name").getAsString());
        // type=2 removes the like on the server while the detail still shows red, so the detail's
        // unlike is refused and the heart stays red.
        post("infos/infoLike", "iid=" + id.get("id").getAsLong() + "&type=2");
        // Clearing old toasts lets the wait below match only the message from this tap.
        ShadowToast.reset();
        detail.findViewById(R.id.ll_zan).performClick();
        waitForToast("还没有点赞");
        assertEquals(R.mipmap.ic_dianzanred, heart(detail.getWindow().getDecorView()));
    }

    @Test
    public void detailShowsItemTagsAndScreenshotsThatOpenInTheBrowser() throws Exception {
        // Item 3 carries two tags and two screenshots, which fix the counts asserted below.
        ZixunDetailActivity detail = Robolectric.buildActivity(ZixunDetailActivity.class,
                new Intent(app, ZixunDetailActivity.class).putExtra("id", "3")).setup().get();
        waitForText(detail, "跑酷游戏金币技巧");
        LinearLayout tags = detail.findViewById(R.id.ll_tags);
        assertEquals(2, tags.getChildCount());
        assertEquals("跑酷", ((TextView) tags.getChildAt(0)).getText().toString());
        assertEquals("射击", ((TextView) tags.getChildAt(1)).getText().toString());
        // Screenshot slots follow the URLs: the second slot is shown and the third is gone.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.iv_c_2).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.iv_c_3).getVisibility());

        detail.findViewById(R.id.iv_c_2).performClick();
        Intent browse = shadowOf(detail).getNextStartedActivity();
        assertEquals(BrowsePictureActivity.class.getName(), browse.getComponent().getClassName());
        // All screenshots travel as one list under imgUrlList, and the browse screen builds one
        // page and one dot per entry.
        ArrayList<String> urls = browse.getStringArrayListExtra("imgUrlList");
        assertEquals(2, urls.size());
        assertTrue(urls.get(1).endsWith("shot.png"));
        BrowsePictureActivity pictures = Robolectric.buildActivity(BrowsePictureActivity.class, browse).setup().get();
        ViewPager pager = pictures.findViewById(R.id.viewPager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(2, ((LinearLayout) pictures.findViewById(R.id.ll_dot_container)).getChildCount());
    }
    /** Answers the album pick that the tap started with a real image file. */
    private static void pick(PublishNewsActivity publish, View tap) throws Exception {
        tap.performClick();
        Intent request = shadowOf(publish).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, request.getAction());
        // An 8x6 PNG written with ImageIO gives the activity a real decodable file, since the
        // result carries only its file Uri.
        File image = File.createTempFile("pick", ".png");
        ImageIO.write(new BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB), "png", image);
        shadowOf(publish).receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        // Lets the activity finish handling the result before the caller checks the screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private PublishNewsActivity openPublish() throws Exception {
        // Grants WRITE_EXTERNAL_STORAGE before the activity is built, so it starts with the
        // permission already held.
        shadowOf(app).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        final PublishNewsActivity publish = Robolectric.buildActivity(PublishNewsActivity.class).setup().get();
        final RecyclerView tags = publish.findViewById(R.id.rlv_zxtags);
        // Tag taps need the chips laid out, so the helper waits until all eight are present.
        waitUntil(() -> tags.getChildCount() == 8);
        return publish;
    }

    @Test
    public void publishingMakesAPostThatShowsInThePostsCategory() throws Exception {
        login("13960000004");
        PublishNewsActivity publish = openPublish();
        RecyclerView tags = publish.findViewById(R.id.rlv_zxtags);
        // Four taps leave the third tag in maincolor and the fourth in the grey outline, so
        // selection stops at three, matching the three labels the server later holds.
        for (int i = 0; i < 4; i++) {
            tags.getChildAt(i).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(R.drawable.shape_maincolor_round, shadowOf(tags.getChildAt(2).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.shape_round_line_gray_30, shadowOf(tags.getChildAt(3).getBackground()).getCreatedFromResId());

        pick(publish, publish.findViewById(R.id.iv_fm));
        final ImageView cover = publish.findViewById(R.id.iv_fm);
        // The cover counts as picked once its drawable is no longer the img_add placeholder.
        waitUntil(() -> cover.getDrawable() != null
                && shadowOf(cover.getDrawable()).getCreatedFromResId() != R.mipmap.img_add);
        RecyclerView pictures = publish.findViewById(R.id.rlv_selconimg);
        // Each pick fills a slot; after the third, the list stays at three and that slot's add
        // button is gone.
        for (int i = 0; i < 3; i++) {
            pick(publish, pictures.getChildAt(i).findViewById(R.id.iv_add));
        }
        assertEquals(3, pictures.getAdapter().getItemCount());
        assertEquals(View.GONE, pictures.getChildAt(2).findViewById(R.id.iv_add).getVisibility());

        ((EditText) publish.findViewById(R.id.et_title)).setText("我的第一条动态");
        ((EditText) publish.findViewById(R.id.et_content)).setText("今天玩了一整天");
        publish.findViewById(R.id.tv_publish).performClick();
        waitForToast("发布成功");
        assertTrue(publish.isFinishing());

        // The newest type 4 item is the new post, and a primitive screenshotThree shows the third
        // picture was saved.
        JsonObject made = post("infos/getinfoAll", "type=4&pageNum=1").getAsJsonArray("data").get(0).getAsJsonObject();
        assertEquals("我的第一条动态", made.get("name").getAsString());
        assertTrue(made.get("screenshotThree").isJsonPrimitive());
        JsonObject detail = post("infos/getInfodt", "infoId=" + made.get("id").getAsLong()).getAsJsonObject("data");
        assertEquals(3, detail.getAsJsonArray("gameLabelData").size());
        // openNewsTab builds a fresh MainActivity, so main now points at the new instance.
        ViewPager pager = openNewsTab();
        assertEquals("我的第一条动态", text(row(list(pager, 3), 0), R.id.tv_title));
    }

    @Test
    public void publishChecksComeInTheirOrder() throws Exception {
        login("13960000005");
        PublishNewsActivity publish = openPublish();
        EditText title = publish.findViewById(R.id.et_title);
        EditText content = publish.findViewById(R.id.et_content);
        View send = publish.findViewById(R.id.tv_publish);
        // Each step fixes only the field the last toast named, so the asserted order is empty
        // title, title over 20, no cover, blank content, content over 500, no tag.
        content.setText("内容");
        send.performClick();
        assertEquals("标题不能为空", ShadowToast.getTextOfLatestToast());
        // 21 characters fails the limit, while the 20 set next passes it.
        title.setText("一二三四五六七八九十一二三四五六七八九十一");
        send.performClick();
        assertEquals("标题长度不能超过20个字符", ShadowToast.getTextOfLatestToast());
        title.setText("一二三四五六七八九十一二三四五六七八九十");
        send.performClick();
        assertEquals("请选择封面", ShadowToast.getTextOfLatestToast());
        pick(publish, publish.findViewById(R.id.iv_fm));
        // A lone space counts as empty content.
        content.setText(" ");
        send.performClick();
        assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
        // 501 copies of one character; the tv_lenxz counter already shows the length over 500
        // before any send.
        content.setText(new String(new char[501]).replace('\0', '字'));
        assertEquals("（501/500）", ((TextView) publish.findViewById(R.id.tv_lenxz)).getText().toString());
        send.performClick();
        assertEquals("内容长度不能超过500个字符", ShadowToast.getTextOfLatestToast());
        content.setText("内容");
        send.performClick();
        assertEquals("请选择标签", ShadowToast.getTextOfLatestToast());
        assertFalse(publish.isFinishing());
        // The newest type 4 item must not carry this title, which shows no refused send reached
        // the server.
        assertNotEquals(title.getText().toString(), post("infos/getinfoAll", "type=4&pageNum=1")
                .getAsJsonArray("data").get(0).getAsJsonObject().get("name").getAsString());
    }
}
