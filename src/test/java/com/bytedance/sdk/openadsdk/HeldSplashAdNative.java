// Test double of the ad SDK's loader (in its package for TTAdNative's constructor): it keeps the
// splash listener, so a test answers the request when and how it likes.
package com.bytedance.sdk.openadsdk;

public class HeldSplashAdNative extends TTAdNative {
    public SplashAdListener splashListener;

    @Override
    public void loadSplashAd(AdSlot adSlot, SplashAdListener listener, int timeout) {
        splashListener = listener;
    }
}
