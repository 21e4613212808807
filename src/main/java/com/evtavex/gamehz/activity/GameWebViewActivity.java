/*
 * Hosts an HTML5 game in a WebView and lets the page trigger a rewarded video ad whose outcome is
 * reported to the server. onCreate reads url, name and gameId from the launching Intent, sets the
 * title, configures and loads the WebView, and then creates the ad loader. The page calls
 * loadAdRewardVideo through the "android" JavaScript bridge; that stores the page's string in
 * mgType and requests an ad, which is shown as soon as it loads. When the ad closes after its
 * video played to the end, adresultsave posts the game id, flags and mgType, and hands the
 * server's answer back to the page by calling its is_Success function.
 */
package com.evtavex.gamehz.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.evtavex.gamehz.R;
import com.evtavex.gamehz.dialog.LoadingDialog;
import com.evtavex.gamehz.manager.HttpManager;
import com.evtavex.gamehz.manager.UserManager;
import com.evtavex.gamehz.utils.SecondTitle;
import com.evtavex.gamehz.utils.TTAdManagerHolder;
import com.evtavex.gamehz.utils.ToastUtil;

import java.net.HttpURLConnection;
import java.util.HashMap;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * h5游戏
 */
public class GameWebViewActivity extends BaseActivity {

    private Context mContext;

    private LoadingDialog loadingDialog;
    private String url;
    private String name;
    private String gameId;
    private WebView webView;

    private TTAdManager ttAdManager;
    private TTAdNative mTTAdNative;

    /**
     * Holds the value from the page's latest loadAdRewardVideo call; adresultsave sends it as
     * randomStr, so a report carries whatever the page passed most recently.
     */
    private String mgType;  // 类型 随机字符串
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webviewgame);

        mContext=this;
        loadingDialog=new LoadingDialog(this);
        Intent intent=getIntent();
        // Any extra missing from the Intent comes back null; url goes straight to loadUrl and
        // gameId straight into the report parameters.
        url=intent.getStringExtra("url");
        name=intent.getStringExtra("name");
        gameId=intent.getStringExtra("gameId");
        // initView has to come first because addAction configures and loads the webView that
        // initView finds.
        initView();
        addAction();

        ttAdManager= TTAdManagerHolder.get();
        TTAdManagerHolder.get().requestPermissionIfNecessary(this);
        //创建TTAdNative对象，用于调用广告请求接口
        mTTAdNative = ttAdManager.createAdNative(getApplicationContext());
    }

    private void initView(){
        SecondTitle secondTitle=new SecondTitle(this);
        secondTitle.setTitle(name);

        webView=findViewById(R.id.webView);
    }
    private void   addAction(){
        WebSettings settings=webView.getSettings();
        // JavaScript must be on both for the game itself and for page script to reach the
        // "android" bridge added below.
        settings.setJavaScriptEnabled(true);  //可用JS
        settings.setDomStorageEnabled(true);   //设置适应Html5 重点是这个设置

        // 设置下载监听
        webView.setDownloadListener(new MyWebViewDownLoadListener());
        // 设置webview客户端
        webView.setWebViewClient(new WebViewClient() {
            // 重写加载之前响应
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                try {
                    if (!TextUtils.isEmpty(url)) {
                        // 支付宝支付
                        if (url.startsWith("alipays://")) {
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(url));
                            startActivity(intent);
                            return true;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The base WebViewClient returns false here, which lets the WebView load the URL
                // itself.
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
        // 设置webviewChrome客户端
        webView.setWebChromeClient(new WebChromeClient());

        //添加一个对象, 让JS可以访问Android functions
        webView.addJavascriptInterface(this,"android");

        webView.loadUrl(url);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first steps through the WebView's own history; only when there is no earlier page
        // does the key fall through to the default handling, which leaves the activity.
        if(keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();//返回上一页面
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    // webview下载监听
    private class MyWebViewDownLoadListener implements DownloadListener {

        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long length) {
            // Downloads are not saved by the WebView; the URL is passed to any app that handles
            // ACTION_VIEW for it.
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }
    }
    /**
     * Builds a rewarded-video request for codeId and orientation, using the current user's id from
     * UserManager, and shows the ad as soon as its material is loaded. Errors and the cached
     * callback do nothing, so a failed load leaves the page without a reply.
     */
    private void loadAd(String codeId, int orientation) {
        //创建TT广告请求类
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeId) //广告位id
                .setSupportDeepLink(true)
                .setImageAcceptedSize(1080, 1920)
                .setRewardName("金币") //奖励的名称
                .setRewardAmount(3)   //奖励的数量
                .setUserID(UserManager.getInstance(mContext).getUser().id+"")//用户id
                .setMediaExtra("media_extra") //附加参数
                .setOrientation(orientation) //期望视频的播放方向
                .build();
        //请求广告
        mTTAdNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
            @Override
            public void onError(int code, String message) {
            }

            //视频广告加载后，视频资源缓存到本地的回调
            @Override
            public void onRewardVideoCached() {
            }

            //视频广告素材加载到，如title,视频url等，不包括视频文件
            @Override
            public void onRewardVideoAdLoad(final TTRewardVideoAd ad) {
                // Of these callbacks, only onVideoComplete and onAdClose act: completion is
                // recorded, and settlement waits until the ad is closed.
                ad.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
                    // Each loaded ad gets its own listener instance, so this flag starts false per
                    // ad and a skipped or unfinished video never reaches adresultsave.
                    private boolean videoComplete; // 看完才结算

                    @Override
                    public void onAdShow() {
                    }

                    @Override
                    public void onAdVideoBarClick() {
                    }

                    @Override
                    public void onAdClose() {
                        Log.e("text","广告---关闭");
                        // 广告关闭 看完的视频结算一次金币
                        if (videoComplete) {
                            // These two literals go to the server as whether and vType; whether is
                            // also echoed back to the page in the is_Success call.
                            adresultsave("2","1");
                        }
                    }

                    //视频播放完成回调
                    @Override
                    public void onVideoComplete() {
                        Log.e("text","视频播放完---回调");
                        videoComplete = true;
                    }

                    @Override
                    public void onVideoError() {
                    }

                    //视频播放完成后，奖励验证回调，rewardVerify：是否有效，rewardAmount：奖励数量，rewardName：奖励名称
                    @Override
                    public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName) {
                    }

                    @Override
                    public void onSkippedVideo() {
                    }

                });
                //该方法直接展示广告
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ad.showRewardVideoAd(GameWebViewActivity.this, TTAdConstant.RitScenes.CUSTOMIZE_SCENES, "scenes_test");
                    }
                });
            }
        });
    }
    /**
     * Called from page script; WebView runs bridge methods on its own background thread, not the
     * UI thread.
     */
    @JavascriptInterface
    public void  loadAdRewardVideo(String mgType){
        this.mgType=mgType;
        // mgType is stored before the ad request so it is already set when the close callback
        // reports the result.
        loadAd("943766239", 1);
    }

    /**
     * 广告  观看 结束  请求接口
     * @param whether  结果标识
     * @param vType  广告类型
     */
    private void   adresultsave(final String whether, String vType){
        // Every value goes into a String map, so the ids and flags are all sent as text.
        HashMap<String, String> param=new HashMap<String, String>();
        param.put("gid",gameId);
        param.put("type","1");
        param.put("whether",whether);
        param.put("vType",vType);
        param.put("randomStr",mgType);
        // Both callbacks dismiss this dialog before anything else, so it stays up only while the
        // request is running.
        loadingDialog.show();
        HttpManager.getInstance(this).create().adsaveresult(param).enqueue(new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                loadingDialog.dismiss();
                try {
                    // Retrofit gives a null body for non-2xx HTTP responses, so such a reply ends
                    // in the catch block and the generic toast.
                    JSONObject jsonObject=new JSONObject(response.body().string());
                    Log.e("text","jsonObject---"+jsonObject);
                    int statusCode=jsonObject.getInt("statusCode");
                    // data and isWatch are read before statusCode is checked, so a reply without
                    // them goes to the catch block even when it carries an error message.
                    JSONObject dataJsonObject=jsonObject.getJSONObject("data");
                    boolean isWatch=dataJsonObject.getBoolean("isWatch"); //是否可以观看

                    if(statusCode== HttpURLConnection.HTTP_OK){

                        // For example, whether "2" and isWatch true produce
                        // javascript:is_Success('2,true'), one string argument joining both values
                        // with a comma.
                        webView.loadUrl("javascript:is_Success('"+whether+","+isWatch+"')");
                    }else {
                        ToastUtil.showShort(GameWebViewActivity.this,jsonObject.getString("message")); //提示
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    ToastUtil.showShort(GameWebViewActivity.this,"网络或服务器异常");
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                loadingDialog.dismiss();
                ToastUtil.showShort(GameWebViewActivity.this,"网络或服务器异常");
            }
        });
    }
}
