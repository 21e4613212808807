/*
 * Hands out a single TTAdManager, created on the first get() and returned by every later call.
 */
package com.evtavex.gamehz.utils;

import com.bytedance.sdk.openadsdk.TTAdManager;

/**
 * Keeps the app's one TTAdManager.
 */
public class TTAdManagerHolder {

    private static TTAdManager ttAdManager;

    public static TTAdManager get() {
        if (ttAdManager == null) {
            ttAdManager = new TTAdManager();
        }
        return ttAdManager;
    }
}
