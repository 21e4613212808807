package com.evtavex.gamehz.utils;

import android.app.Activity;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

/**
 * Signs in with a third-party platform ("Wechat"); the listener gets the account in
 * platform.getDb().
 */
public class ThirdLoginUtil {

    public static void authLogin(Activity activity, String platformName, PlatformActionListener listener) {
        Platform platform = ShareSDK.getPlatform(platformName);
        platform.setPlatformActionListener(listener);
        platform.showUser(null);
    }
}
