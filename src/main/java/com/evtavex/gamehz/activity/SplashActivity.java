/*
 * Shows a full-screen splash ad, then opens MainActivity and finishes. Several paths lead to
 * goToMainActivity: the ad SDK's error and timeout callbacks, a missing ad view, the ad's skip and
 * time-over events, a delayed handler message posted in onCreate, and onResume after the activity
 * has been stopped. mHasLoaded keeps the delayed message from navigating once the SDK has
 * answered. The isFinishing check in goToMainActivity turns later calls into no-ops.
 */
package com.evtavex.gamehz.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.MainThread;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.gyf.barlibrary.ImmersionBar;
import com.evtavex.gamehz.R;
import com.evtavex.gamehz.utils.TTAdManagerHolder;

public class SplashActivity extends BaseActivity {

private static final String TAG = "SplashActivity";
        /**
         * The same 3000 ms is used for the handler fallback and as the SDK load timeout.
         */
        private static final int AD_TIME_OUT = 3000;
        private static final int MSG_GO_MAIN = 1;
private FrameLayout mSplashContainer;
private TTAdNative mTTAdNative;
        //是否强制跳转到主页面
private boolean mForceGoMain;

/**
 * The handler is created on the main thread, so handleMessage runs there. If it fires while
 * mHasLoaded is still false, the SDK has not answered within AD_TIME_OUT.
 */
private Handler mHandler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_GO_MAIN:
                if (!mHasLoaded) {
                    goToMainActivity();
                }
                break;
        }
    }
};
private boolean mHasLoaded;

@Override
protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_splash);
    ImmersionBar.with(this).reset().fitsSystemWindows(false).statusBarDarkFont(true, 0.2f).init();

    mSplashContainer = findViewById(R.id.splash_container);

    //创建TTAdNative对象,用于调用广告请求接口
    mTTAdNative = TTAdManagerHolder.get().createAdNative(this);

    // The fallback message is posted before the ad request starts, so a silent SDK still leads to
    // MainActivity.
    mHandler.sendEmptyMessageDelayed(MSG_GO_MAIN, AD_TIME_OUT);

    //加载开屏广告
    loadSplashAd();
}

@Override
protected void onResume() {
    // mForceGoMain is set in onStop. Coming back after the screen was hidden, for example after an
    // ad click opened something else, goes straight to MainActivity, and any pending fallback
    // message is cleared first.
    if (mForceGoMain) {
        mHandler.removeCallbacksAndMessages(null);
        goToMainActivity();
    }
    super.onResume();
}

@Override
protected void onStop() {
    super.onStop();
    mForceGoMain = true;
}

private void loadSplashAd() {
    // The ad slot asks for deep-link support and a 1080x1920 image.
    AdSlot adSlot = new AdSlot.Builder().setCodeId("887296348").setSupportDeepLink(true).setImageAcceptedSize(1080, 1920).build();

    mTTAdNative.loadSplashAd(adSlot, new TTAdNative.SplashAdListener() {
        @MainThread
        @Override
        public void onError(int code, String message) {
            Log.d(TAG, message);
            mHasLoaded = true;
            goToMainActivity();
        }

        @MainThread
        @Override
        public void onTimeout() {
            mHasLoaded = true;
            goToMainActivity();
        }

        @MainThread
        @Override
        public void onSplashAdLoad(TTSplashAd ad) {
            Log.d(TAG, "开屏广告请求成功");
            mHasLoaded = true;
            // The fallback message is cleared here, although mHasLoaded alone would already keep
            // it from navigating.
            mHandler.removeCallbacksAndMessages(null);
            if (ad == null) {
                goToMainActivity();
                return;
            }
            //获取SplashView
            View view = ad.getSplashView();
            if (view != null) {
                mSplashContainer.removeAllViews();
                //把SplashView 添加到ViewGroup中
                mSplashContainer.addView(view);
            } else {
                // Without a view there is nothing to show, so the splash moves on. The interaction
                // listener is still attached below.
                goToMainActivity();
            }
            //设置SplashView的交互监听器
            ad.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
                @Override
                public void onAdClicked(View view, int type) {
                    Log.d(TAG, "onAdClicked");
                }

                @Override
                public void onAdShow(View view, int type) {
                    Log.d(TAG, "onAdShow");
                }

                @Override
                public void onAdSkip() {
                    Log.d(TAG, "onAdSkip");
                    goToMainActivity();
                }

                @Override
                public void onAdTimeOver() {
                    Log.d(TAG, "onAdTimeOver");
                    goToMainActivity();
                }
            });


        }
    }, AD_TIME_OUT);

}
/**
 * Finishes the splash so Back does not return to it. Only the first call navigates.
 */
private void goToMainActivity() {
    // Guards against starting MainActivity twice when several paths fire.
    if (isFinishing()) {
        return;
    }
    Intent intent = new Intent(SplashActivity.this, MainActivity.class);
    startActivity(intent);
    mSplashContainer.removeAllViews();
    this.finish();
}

@Override
protected void onDestroy() {
    super.onDestroy();
    // Clears pending messages so the fallback cannot run after the activity is destroyed.
    if (mHandler != null) {
        mHandler.removeCallbacksAndMessages(null);
    }
    ImmersionBar.with(this).destroy();

}
}
