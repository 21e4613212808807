// Stand-in for the ShareSDK framework (cn.sharesdk.framework): gives the platform of a name.
package cn.sharesdk.framework;

public class ShareSDK {
    /**
     * name: "Wechat" (sign-in, share to friends) or "WechatMoments" (share to Moments); both go
     * through the one WeChat account, so the name changes nothing here.
     */
    public static Platform getPlatform(String name) {
        return new Platform();
    }
}
