/*
 * Checks app start-up under Robolectric: SplashActivity handing off to MainActivity, the agreement
 * dialog on first start and its stored answer, bottom-tab switching with its login gate and
 * double-back exit, and how the splash reacts to ad callbacks. The app_protocal_first flag in
 * SharedPreferences links the tests: those not about the dialog set it to true before building
 * MainActivity so no dialog covers the tabs. visibleFragments counts shown fragments so a
 * recreated MainActivity can be checked to show just one tab.
 */
package com.evtavex.gamehz;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;

import com.bytedance.sdk.openadsdk.HeldSplashAdNative;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.evtavex.gamehz.activity.LoginActivity;
import com.evtavex.gamehz.activity.MainActivity;
import com.evtavex.gamehz.activity.SplashActivity;
import com.evtavex.gamehz.activity.WebViewActivity;
import com.evtavex.gamehz.utils.TTAdManagerHolder;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends AppTestSupport {

    @Test
    public void splashGoesOnToMainAndTheAgreementIsAskedOnce() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // 100 ms of main-looper time is enough for the splash, with the default ad setup, to start
        // MainActivity and finish itself.
        shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // Builds main from the splash's own intent, so it starts with whatever extras the splash
        // passed.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        Dialog agreement = ShadowDialog.getLatestDialog();
        assertTrue(agreement.isShowing());
        findText(agreement.getWindow().getDecorView(), "《隐私政策》").performClick();
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("《隐私政策》", web.getStringExtra("name"));
        // Agreeing hides the dialog, and a second MainActivity then shows none, so the answer is
        // stored.
        findText(agreement.getWindow().getDecorView(), "同意").performClick();
        assertFalse(agreement.isShowing());

        ShadowDialog.reset();
        Robolectric.buildActivity(MainActivity.class).setup();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void declineClosesTheApp() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Declining finishes MainActivity and leaves the flag false, so the dialog would show
        // again next start.
        findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "不同意").performClick();
        assertTrue(main.isFinishing());
        assertFalse(app.getSharedPreferences("app_protocal", Context.MODE_PRIVATE).getBoolean("app_protocal_first", false));
    }

    @Test
    public void tabsSwitchAndMyTabNeedsLoginAndBackTwiceCloses() throws Exception {
        app.getSharedPreferences("app_protocal", Context.MODE_PRIVATE).edit().putBoolean("app_protocal_first", true).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitForText(main, "热门游戏");
        main.findViewById(R.id.ll_bottom_fujin).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("ZixunFragment").isVisible());
        assertFalse(main.getSupportFragmentManager().findFragmentByTag("HomeFragment").isVisible());

        // Without a session ll_bottom_looked starts LoginActivity; after login the same tap shows
        // MyFragment.
        main.findViewById(R.id.ll_bottom_looked).performClick();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        login("13800000001");
        main.findViewById(R.id.ll_bottom_looked).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("MyFragment").isVisible());

        main.findViewById(R.id.ll_bottom_tuijian).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("HomeFragment").isVisible());

        // The first back press only toasts and keeps the activity; the second one finishes it.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(main.isFinishing());
    }

    @Test
    public void splashGoesOnOnceWhenTheAdIsEmptyOrAnswersAfterTheFallback() throws Exception {
        final HeldSplashAdNative ads = new HeldSplashAdNative();
        // Replaces the static ttAdManager in TTAdManagerHolder by reflection, so the splash gets
        // HeldSplashAdNative and the test fires its splashListener by hand.
        Field holder = TTAdManagerHolder.class.getDeclaredField("ttAdManager");
        holder.setAccessible(true);
        holder.set(null, new TTAdManager() {
            @Override
            public TTAdNative createAdNative(Context context) {
                return ads;
            }
        });
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // A load with a null ad sends the splash on to MainActivity at once.
        ads.splashListener.onSplashAdLoad(null);
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());

        splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // With no callback, 3 seconds of looper time triggers the splash's own fallback to
        // MainActivity.
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        // Late timeout and error callbacks after the fallback must start nothing more, so each
        // splash launches MainActivity once.
        ads.splashListener.onTimeout();
        ads.splashListener.onError(1, "timeout");
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    /**
     * Counts every fragment the manager holds, not only the tagged ones, so a restored fragment
     * showing beside a new one is caught.
     */
    private static int visibleFragments(MainActivity main) {
        int visible = 0;
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            visible += fragment.isVisible() ? 1 : 0;
        }
        return visible;
    }

    @Test
    public void recreatedMainShowsOneTabAtATime() throws Exception {
        app.getSharedPreferences("app_protocal", Context.MODE_PRIVATE).edit().putBoolean("app_protocal_first", true).commit();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.get().findViewById(R.id.ll_bottom_fujin).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // recreate goes through saving and restoring state; the rebuilt main must show only
        // HomeFragment, not the news tab chosen before.
        MainActivity main = controller.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        FragmentManager fragments = main.getSupportFragmentManager();
        assertEquals(1, visibleFragments(main));
        assertTrue(fragments.findFragmentByTag("HomeFragment").isVisible());
        main.findViewById(R.id.ll_bottom_fujin).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After a tap the news tab replaces the home tab instead of showing beside it.
        assertEquals(1, visibleFragments(main));
        assertTrue(fragments.findFragmentByTag("ZixunFragment").isVisible());
    }
}
