// Stand-in for the ShareSDK framework (cn.sharesdk.framework). There is no WeChat app here: the
// WeChat account is read from the Java system properties sharesdk.wechat.openid, .nick, .icon and
// .gender ("m"/"f"). Without sharesdk.wechat.openid every action reports onError, as on a phone
// without WeChat. Callbacks come on the main looper.
package cn.sharesdk.framework;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public class Platform {
    public static final int ACTION_USER_INFOR = 8;
    public static final int ACTION_SHARE = 9;
    public static final int SHARE_IMAGE = 2;

    private final PlatformDb db = new PlatformDb();
    private PlatformActionListener listener;

    public PlatformDb getDb() {
        return db;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    /** Signs in and reads the account; account null means the one signed in on the phone. */
    public void showUser(String account) {
        String openid = System.getProperty("sharesdk.wechat.openid");
        if (openid == null) {
            report(ACTION_USER_INFOR, null);
            return;
        }
        db.userId = openid;
        db.userName = System.getProperty("sharesdk.wechat.nick", "");
        db.userIcon = System.getProperty("sharesdk.wechat.icon", "");
        db.userGender = System.getProperty("sharesdk.wechat.gender", "");
        HashMap<String, Object> res = new HashMap<>();
        res.put("openid", db.userId);
        res.put("nickname", db.userName);
        res.put("headimgurl", db.userIcon);
        res.put("sex", db.userGender);
        report(ACTION_USER_INFOR, res);
    }

    /** Shares as the account on the phone; onComplete gets the shared params. */
    public void share(ShareParams params) {
        report(ACTION_SHARE, System.getProperty("sharesdk.wechat.openid") == null ? null : params.values);
    }

    private void report(final int action, final HashMap<String, Object> res) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (res == null) {
                    listener.onError(Platform.this, action, new Throwable("WeChat is not installed"));
                } else {
                    listener.onComplete(Platform.this, action, res);
                }
            }
        });
    }

    public static class ShareParams {
        final HashMap<String, Object> values = new HashMap<>();

        public void setTitle(String title) {
            values.put("title", title);
        }

        public void setText(String text) {
            values.put("text", text);
        }

        public void setImageData(Bitmap image) {
            values.put("imageData", image);
        }

        public void setShareType(int shareType) {
            values.put("shareType", shareType);
        }
    }
}
