/*
 * A centered dialog, 90% of the screen width, that shows the gold from a sign-in and offers a
 * reward video. The video button builds an AdSlot carrying the gold amount and the current user's
 * id, loads a reward video through the given TTAdNative and shows it on the UI thread. When the
 * SDK verifies the reward, adresultsave reports it with signId, and a 200 answer closes the
 * dialog. setGetGold should run before the button is tapped, because the slot reads getGold at tap
 * time.
 */
package com.evtavex.gamehz.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.evtavex.gamehz.R;
import com.evtavex.gamehz.manager.HttpManager;
import com.evtavex.gamehz.manager.UserManager;
import com.evtavex.gamehz.utils.ToastUtil;

import java.util.HashMap;
import java.util.UUID;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Shows the gold won by a sign-in. Watching a reward video to the end gets the reward again: the
 * verified video is reported with videoLog/savaLog (type 2 = sign-in, gid = the sign slot).
 */
public class SignResultDialog extends Dialog {

    private Activity context;
    private TTAdNative mTTAdNative;
    /**
     * Sent as "gid" in every report from adresultsave.
     */
    private String signId;
    /**
     * Zero until setGetGold is called; it is also the reward amount placed in the ad slot.
     */
    private int getGold;

    private TextView tv_getgold;
    private TextView tv_video;
    private TextView tv_close;

    public SignResultDialog(@NonNull Activity context, TTAdNative mTTAdNative, String signId) {
        super(context, R.style.MyDialogStyle);

        this.context = context;
        this.mTTAdNative = mTTAdNative;
        this.signId = signId;

        setContentView(R.layout.layout_signresultdialog);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        Window window=getWindow();
        WindowManager.LayoutParams params=window.getAttributes();
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Example: a screen 1080 pixels wide gives a dialog 972 pixels wide.
        params.width = (int) (dm.widthPixels * 0.9);
        params.gravity=Gravity.CENTER;
        window.setAttributes(params);

        // setContentView has already run, so the lookups in initViews find the layout's views.
        initViews();
        setListeners();
    }

    private void initViews() {
        tv_getgold = findViewById(R.id.tv_getgold);
        tv_video = findViewById(R.id.tv_video);
        tv_close = findViewById(R.id.tv_close);
    }

    private void setListeners() {
        tv_video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadAd("943766239", 1);
            }
        });
        tv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    public void setGetGold(int getGold) {
        this.getGold = getGold;
        // Example: 30 shows "+30金币".
        tv_getgold.setText("+" + getGold + "金币");
    }

    /**
     * orientation is passed straight to setOrientation on the slot.
     */
    private void loadAd(String codeId, int orientation) {
        // Needs a signed-in user, because the user id is read from getUser() while the slot is
        // built.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeId) //广告位id
                .setSupportDeepLink(true)
                .setImageAcceptedSize(1080, 1920)
                .setRewardName("金币") //奖励的名称
                .setRewardAmount(getGold)   //奖励的数量
                .setUserID(UserManager.getInstance(context).getUser().id+"")//用户id
                .setMediaExtra("media_extra") //附加参数
                .setOrientation(orientation) //期望视频的播放方向
                .build();
        // A new ad is loaded on every tap; a load error shows the SDK's message as a toast.
        mTTAdNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                ToastUtil.showShort(context, message);
            }

            @Override
            public void onRewardVideoCached() {
            }

            @Override
            public void onRewardVideoAdLoad(final TTRewardVideoAd ad) {
                ad.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {

                    @Override
                    public void onAdShow() {
                    }

                    @Override
                    public void onAdVideoBarClick() {
                    }

                    @Override
                    public void onAdClose() {
                    }

                    @Override
                    public void onVideoComplete() {
                    }

                    @Override
                    public void onVideoError() {
                    }

                    // 视频看完，奖励有效时结算金币
                    @Override
                    public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName) {
                        // Only a verified reward is reported; closing or skipping the video sends
                        // nothing.
                        if (rewardVerify) {
                            adresultsave("2", "1");
                        }
                    }

                    @Override
                    public void onSkippedVideo() {
                    }

                });
                // runOnUiThread makes the ad show on the main thread, whichever thread delivered
                // onRewardVideoAdLoad.
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ad.showRewardVideoAd(context, TTAdConstant.RitScenes.CUSTOMIZE_SCENES, "scenes_test");
                    }
                });
            }
        });
    }

    /**
     * Reports the watched video. A 200 answer toasts the server's message and closes the dialog;
     * a refusal only toasts its message.
     */
    private void adresultsave(String whether, String vType) {
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("gid", signId);
        param.put("type", "2");
        param.put("whether", whether);
        param.put("vType", vType);
        // A fresh UUID on every call, so no two reports carry the same randomStr.
        param.put("randomStr", UUID.randomUUID().toString());
        HttpManager.getInstance(context).create().adsaveresult(param).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    JSONObject jsonObject = new JSONObject(response.body().string());
                    int statusCode = jsonObject.getInt("statusCode");
                    // The server's message is shown whether or not the report succeeded.
                    ToastUtil.showShort(context, jsonObject.getString("message"));
                    if (statusCode == 200) {
                        // On any other status the dialog stays open, so the video button can be
                        // tapped again.
                        dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.showShort(context, "网络或服务器异常");
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                ToastUtil.showShort(context, "网络或服务器异常");
            }
        });
    }

}
