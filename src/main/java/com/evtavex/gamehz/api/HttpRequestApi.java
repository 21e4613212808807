/*
 * Declares the app's server endpoints as a Retrofit interface: a Retrofit instance generates the
 * implementation, and each method only builds a Call<ResponseBody> that sends nothing until
 * execute or enqueue runs it. Three request shapes are used. A @FormUrlEncoded POST turns the map
 * into a form body, a GET with @QueryMap appends the map to the query string, and a @Multipart
 * POST sends each RequestBody in the map as a part named by its key. Every response comes back as
 * an unparsed ResponseBody, so callers do their own decoding and must close the body.
 */
package com.evtavex.gamehz.api;

import java.util.HashMap;
import java.util.Map;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PartMap;
import retrofit2.http.QueryMap;

/**
 * Paths have no leading slash, so Retrofit resolves each one relative to the base URL's path;
 * editing a path string changes the URL that is requested. For every map parameter, Retrofit
 * rejects a null map, a null key or a null value with an IllegalArgumentException once the request
 * is built, so callers must leave absent entries out rather than put null. Field and query values
 * are URL-encoded by Retrofit because encoded is left false. Each Call runs at most once; to send
 * it again, use clone().
 */
public interface HttpRequestApi {
    /**
     * user/getcaptcha
     */
    @FormUrlEncoded
    @POST("user/getcaptcha")
    public Call<ResponseBody> getcaptcha(@FieldMap() HashMap<String,String> statsmap);

    /**
     * user/reg
     */
    @FormUrlEncoded
    @POST("user/reg")
    public Call<ResponseBody> userregister(@FieldMap() HashMap<String,String> statsmap);

    /**
     * user/updatepwd
     */
    @FormUrlEncoded
    @POST("user/updatepwd")
    public Call<ResponseBody> resetpsw(@FieldMap() HashMap<String,String> statsmap);

    /**
     * user/smslogin
     */
    @FormUrlEncoded
    @POST("user/smslogin")
    public Call<ResponseBody> smslogin(@FieldMap() HashMap<String,String> statsmap);

    /**
     * user/wxlogin
     */
    @FormUrlEncoded
    @POST("user/wxlogin")
    public Call<ResponseBody> wechatlogin(@FieldMap() HashMap<String,String> statsmap);

    /**
     * user/saveSuperiorCode
     */
    @FormUrlEncoded
    @POST("user/saveSuperiorCode")
    public Call<ResponseBody> saveSuperiorCode(@FieldMap() HashMap<String,String> statsmap);

    /**
     * user/wxregs
     */
    @FormUrlEncoded
    @POST("user/wxregs")
    public Call<ResponseBody> wxbindphone(@FieldMap() HashMap<String,String> statsmap);


    /**
     * user/getListLower
     */
    @FormUrlEncoded
    @POST("user/getListLower")
    public Call<ResponseBody> getListLower(@FieldMap() HashMap<String,String> statsmap);


    //----------------------user----------------------------------------------

    /**
     * users/headimg
     * @param partMap 参数集合
     */
    @Multipart
    @POST("users/headimg")
    public Call<ResponseBody> alteruserinfo(@PartMap Map<String,
            RequestBody> partMap);

    /**
     * users/deductgold
     */
    @FormUrlEncoded
    @POST("users/deductgold")
    public Call<ResponseBody> deductgold(@FieldMap() HashMap<String,String> statsmap);


    /**
     * users/userdata
     */
    @GET("users/userdata")
    public Call<ResponseBody> getuserdata(@QueryMap() Map<String,String> statsmap);

    /**
     * 金币排行榜
     */
    @GET("users/goldlist")
    public Call<ResponseBody> getgoldlist(@QueryMap() HashMap<String,String> statsmap);

    /**
     * 关注用户
     */
    @GET("users/attention")
    public Call<ResponseBody> userattention(@QueryMap() Map<String,String> statsmap);

    /**
     * 添加/取消关注
     */
    @FormUrlEncoded
    @POST("users/saveOrupdateAttention")
    public Call<ResponseBody> addOrCancelAttention(@FieldMap() Map<String,String> statsmap);

    /**
     * 用户反馈
     * @param partMap 参数集合
     */
    @Multipart
    @POST("users/savefeedback")
    public Call<ResponseBody> savefeedback(@PartMap Map<String,
            RequestBody> partMap);


    /**
     * 查询是否是未成年人
     */
    @GET("users/forbidTime")
    public Call<ResponseBody> getYoundmforbid(@QueryMap() HashMap<String,String> statsmap);

    /**
     * 切换模式
     */
    @FormUrlEncoded
    @POST("users/updateSwitchs")
    public Call<ResponseBody> youngmodeSwitch(@FieldMap() Map<String,String> statsmap);

    /**
     * 上次的银行信息
     */
    @GET("users/getUserBankmsg")
    public Call<ResponseBody> gettxlastbankinfo(@QueryMap() Map<String,String> statsmap);

    /**
     * users/save/withdrawDeposit
     * 提现
     */
    @FormUrlEncoded
    @POST("users/save/withdrawDeposit")
    public Call<ResponseBody> tixiandeposit(@FieldMap() Map<String,String> statsmap);

    /**
     * 提现费率和金额区间
     */
    @GET("users/getSection")
    public Call<ResponseBody> gettixianrate(@QueryMap() Map<String,String> statsmap);

    /**
     * 余额提现列表数据
     */
    @GET("users/getUserCashAll")
    public Call<ResponseBody> gettixianrecord(@QueryMap() HashMap<String,String> statsmap);




    //////////////////task//////////////////////////////////
    /**
     * 获取金币任务
     */
    @FormUrlEncoded
    @POST("taskcentered/getTheTask")
    public Call<ResponseBody> getTheTask(@FieldMap() Map<String,String> statsmap);

    /**
     * 签到
     */
    @FormUrlEncoded
    @POST("homepage/signin")
    public Call<ResponseBody> usersignin(@FieldMap() HashMap<String,String> statsmap);

    /**
     * 保存用户身份信息
     */
    @FormUrlEncoded
    @POST("taskcentered/savewmc")
    public Call<ResponseBody> tasksaveIdcard(@FieldMap() HashMap<String,String> statsmap);

    /**
     * 保存微信号
     */
    @FormUrlEncoded
    @POST("taskcentered/savaWx")
    public Call<ResponseBody> tasksaveWx(@FieldMap() Map<String,String> statsmap);

    /**
     * 获取任务列表
     */
    @GET("taskcentered/getTask")
    public Call<ResponseBody> useGetTasks(@QueryMap() Map<String,String> statsmap);
    ////////////////game//////////////

    /**
     * 游戏分类列表
     */
    @GET("homepage/gameType")
    public Call<ResponseBody> gethotgame(@QueryMap() HashMap<String,String> statsmap);

    /**
     * 保存视频观看记录
     */
    @FormUrlEncoded
    @POST("videoLog/savaLog")
    public Call<ResponseBody> adsaveresult(@FieldMap() HashMap<String,String> statsmap);

    ////////////////////home/////////////////////////
    /**
     * 获取轮播图
     */
    @GET("homepage/getbanner")
    public Call<ResponseBody> getbanner(@QueryMap() HashMap<String,String> statsmap);

    /**
     * 首页公告
     */
    @GET("homepage/getNotice")
    public Call<ResponseBody> getzxnotice(@QueryMap() HashMap<String,String> statsmap);

    /**
     * 首页签到数据
     */
    @GET("homepage/getsignId")
    public Call<ResponseBody> getsigndata(@QueryMap() HashMap<String,String> statsmap);



    //资讯

    /**
     * 资讯详情
     */
    @GET("infos/getInfodt")
    public Call<ResponseBody> getzixundetail(@QueryMap() HashMap<String,String> statsmap);

    /**
     * 资讯列表
     */
    @GET("infos/getinfoAll")
    public Call<ResponseBody> getzixunlistbytype(@QueryMap() HashMap<String,String> statsmap);

    /**
     * 资讯点赞或者取消
     */
    @FormUrlEncoded
    @POST("infos/infoLike")
    public Call<ResponseBody> userlikeorun(@FieldMap() HashMap<String,String> statsmap);


    /**
     * 发布资讯
     * @param partMap 参数集合
     */
    @Multipart
    @POST("infos/infoImg")
    public Call<ResponseBody> publishZixun(@PartMap Map<String,
            RequestBody> partMap);

    /**
     * 资讯标签
     */
    @GET("infos/getlabel")
    public Call<ResponseBody> getzxtags(@QueryMap() Map<String,String> statsmap);

    /**
     * 资讯分类
     */
    @GET("infos/infoTypes")
    public Call<ResponseBody> getzixuntypelist(@QueryMap() HashMap<String,String> statsmap);



    //message
    /**
     * 查询消息
     */
    @GET("messages/getAllmsg")
    public Call<ResponseBody> getmessagebytype(@QueryMap() HashMap<String,String> statsmap);
}
