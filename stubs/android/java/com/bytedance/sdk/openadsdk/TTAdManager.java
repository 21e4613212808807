// Stand-in for the ad SDK (com.bytedance.sdk.openadsdk): the entry point; keep one (new TTAdManager()).
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdManager {
    public TTAdNative createAdNative(Context context) {
        return new TTAdNative();
    }

    /** The stand-in reads nothing from the phone, so it needs no permission. */
    public void requestPermissionIfNecessary(Context context) {
    }
}
