/*
 * Builds image share parameters and hands them to the ShareSDK WeChat platform, then reports
 * success or failure to the user with a toast on the activity.
 */
package com.evtavex.gamehz.utils;

import android.app.Activity;
import android.graphics.BitmapFactory;

import com.evtavex.gamehz.R;

import java.util.HashMap;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

/**
 * Shares the app's image with a title and text to WeChat: type 1 to friends, 2 to Moments.
 */
public class WXShareUtil {

    public static void WXImgShare(String title, String text, final Activity activity, int type) {
        // Only 1 selects WeChat friends; any other type, not just 2, goes to Moments.
        Platform platform = ShareSDK.getPlatform(type == 1 ? "Wechat" : "WechatMoments");
        Platform.ShareParams shareParams = new Platform.ShareParams();
        shareParams.setTitle(title);
        shareParams.setText(text);
        // The image is always the launcher icon decoded from resources; the title and text travel
        // with it.
        shareParams.setImageData(BitmapFactory.decodeResource(activity.getResources(), R.mipmap.ic_launcher));
        shareParams.setShareType(Platform.SHARE_IMAGE);
        platform.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
                ToastUtil.showShort(activity, "分享成功");
            }

            @Override
            public void onError(Platform platform, int action, Throwable throwable) {
                ToastUtil.showShort(activity, "分享失败");
            }

            @Override
            public void onCancel(Platform platform, int action) {
            }
        });
        platform.share(shareParams);
    }
}
