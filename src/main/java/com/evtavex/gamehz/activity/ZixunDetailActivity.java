/*
 * Shows the detail page for one item whose id arrives in the "id" intent extra, and lets the user
 * like or unlike it. onCreate finds the views, wires the listeners and attaches the comment list
 * adapter, then requests the detail. When the response has statusCode 200, the callback stores the
 * parsed ZixunDetail and its tag array and calls init() to fill the title, tags, content, up to
 * three screenshots, date and like state. A tap on the like area calls dianzan. On success it
 * flips clickStatus and the count locally and broadcasts the updated object under
 * "zixunitem_refresh_action". Screenshot URLs gathered by init are passed to BrowsePictureActivity
 * when any screenshot is tapped.
 */
package com.evtavex.gamehz.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.evtavex.gamehz.R;
import com.evtavex.gamehz.bean.ZixunDetail;
import com.evtavex.gamehz.dialog.LoadingDialog;
import com.evtavex.gamehz.glide.GlideUtil;
import com.evtavex.gamehz.manager.HttpManager;
import com.evtavex.gamehz.utils.SecondTitle;
import com.evtavex.gamehz.utils.ToastUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class ZixunDetailActivity extends BaseActivity{

    private LoadingDialog loadingDialog;
    private LayoutInflater layoutInflater;
    private String zxId;
    /**
     * Holds the parsed detail; it stays null until a 200 detail response arrives, and the like
     * handlers depend on that.
     */
    private ZixunDetail zixun;
    private SimpleDateFormat simpleDateFormat;
    /**
     * Tag entries read by init for their "dictLabel" text; set only from the "gameLabelData" array
     * of a 200 detail response.
     */
    private JSONArray tagsJsonAr;
    /**
     * Non-empty screenshot URLs, added by init in the order one, two, three, and handed whole to
     * the picture browser.
     */
    private ArrayList<String> imgUrlList = new ArrayList<>();

    private ImageView iv_left;
    private TextView tv_title1;
    private LinearLayout ll_tags;
    private TextView tv_content;
    private LinearLayout ll_imgs;
    private ImageView iv_c_1;
    private ImageView iv_c_2;
    private ImageView iv_c_3;
    private TextView tv_createdate;
    private TextView tv_comment;
    private LinearLayout ll_zan;
    private ImageView iv_zan;
    private TextView tv_zan;
    private TextView tv_commentcount;
    private EditText et_sendcomment;
    private TextView tv_send;
    private RecyclerView rlv_comment;
    private MyAdapter myAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zixundetail);
        layoutInflater = LayoutInflater.from(this);
        loadingDialog = new LoadingDialog(this);
        // The pattern keeps only year, month and day, formatted in the device's default time zone.
        simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        // The same id is sent as "infoId" when loading the detail and as "iid" when liking;
        // getStringExtra gives null when the extra is absent.
        zxId = getIntent().getStringExtra("id");
        // Views must be looked up first, because setListeners and initAdapter use the fields that
        // initViews fills.
        initViews();
        setListeners();
        initAdapter();
        // The request goes last, since its callback calls init, which writes into the views found
        // above.
        getZixunDetail();
    }

    /**
     * The loading dialog is dismissed on both paths. Only statusCode 200 sets zixun and
     * tagsJsonAr. Any other code, a parse error or a missing key leaves zixun null, which makes
     * like clicks a no-op. A parse error or a missing key shows the generic message.
     */
    private void getZixunDetail(){
        loadingDialog.show();
        HashMap<String, String> map = new HashMap<>();
        map.put("infoId", zxId);
        // Retrofit on Android runs these callbacks on the main thread, so init and the dialog can
        // touch views directly.
        HttpManager.getInstance(this).create().getzixundetail(map).enqueue(new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                loadingDialog.dismiss();
                try {
                    // The body can be read only once, so it is parsed here in a single pass.
                    JSONObject object = new JSONObject(response.body().string());
                    int statusCode = object.getInt("statusCode");
                    Gson gson = new Gson();
                    if (statusCode == 200){
                        JSONObject data = object.getJSONObject("data");
                        // "infoData" is read back as JSON text and then mapped onto ZixunDetail
                        // fields by Gson.
                        zixun = gson.fromJson(data.getString("infoData"),ZixunDetail.class);
                        tagsJsonAr = data.getJSONArray("gameLabelData");
                        init();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.showShort(ZixunDetailActivity.this, "网络或服务器异常");
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                loadingDialog.dismiss();
            }
        });
    }

    private void initAdapter(){
        myAdapter = new MyAdapter();
        rlv_comment.setAdapter(myAdapter);
    }

    private void init() {
        if (zixun == null)return;
        GlideUtil.showRoundCornerImage(this,zixun.bigImg,iv_left,true);
        tv_title1.setText(zixun.name);
        // A bad tag entry stops the loop, but tags already added stay, and the rest of init still
        // runs.
        try {
            for (int i = 0; i < tagsJsonAr.length(); i++) {
                JSONObject jb = tagsJsonAr.getJSONObject(i);
                // The tag is inflated without attaching, so it takes ll_tags' layout params, and
                // is then added by hand so that each tag appears once.
                TextView tv = (TextView) layoutInflater.inflate(R.layout.tag_textview, ll_tags, false);
                tv.setText(jb.getString("dictLabel"));
                ll_tags.addView(tv);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        tv_content.setText(zixun.content);
        // Each screenshot view is made visible only when its URL is non-empty, so missing
        // screenshots keep the layout's own visibility.
        if (!TextUtils.isEmpty(zixun.screenshotOne)){
            iv_c_1.setVisibility(View.VISIBLE);
            GlideUtil.showNormalImage(this,zixun.screenshotOne,iv_c_1,true);
            imgUrlList.add(zixun.screenshotOne);
        }
        if (!TextUtils.isEmpty(zixun.screenshotTwo)){
            iv_c_2.setVisibility(View.VISIBLE);
            GlideUtil.showNormalImage(this,zixun.screenshotTwo,iv_c_2,true);
            imgUrlList.add(zixun.screenshotTwo);
        }
        if (!TextUtils.isEmpty(zixun.screenshotThree)){
            iv_c_3.setVisibility(View.VISIBLE);
            GlideUtil.showNormalImage(this,zixun.screenshotThree,iv_c_3,true);
            imgUrlList.add(zixun.screenshotThree);
        }

        // createTime is read as milliseconds since the epoch by the Date constructor.
        tv_createdate.setText(simpleDateFormat.format(new Date(zixun.createTime)));

        // Red icon means liked, gray means not liked; dianzan applies the same mapping after a
        // toggle.
        if (zixun.clickStatus){
            iv_zan.setImageResource(R.mipmap.ic_dianzanred);
        }else {
            iv_zan.setImageResource(R.mipmap.ic_dianzangray);
        }
        // The count is turned into a string before display.
        tv_zan.setText(zixun.clickNumber+"");

    }



    private void initViews(){
        SecondTitle secondTitle = new SecondTitle(this);
        secondTitle.setTitle("详情");
        iv_left = findViewById(R.id.iv_left);
        tv_title1 = findViewById(R.id.tv_title1);
        ll_tags = findViewById(R.id.ll_tags);
        tv_content = findViewById(R.id.tv_content);
        ll_imgs = findViewById(R.id.ll_imgs);
        iv_c_1 = findViewById(R.id.iv_c_1);
        iv_c_2 = findViewById(R.id.iv_c_2);
        iv_c_3 = findViewById(R.id.iv_c_3);
        tv_createdate = findViewById(R.id.tv_createdate);
        tv_comment = findViewById(R.id.tv_comment);
        ll_zan = findViewById(R.id.ll_zan);
        iv_zan = findViewById(R.id.iv_zan);
        tv_zan = findViewById(R.id.tv_zan);
        tv_commentcount = findViewById(R.id.tv_commentcount);
        et_sendcomment = findViewById(R.id.et_sendcomment);
        tv_send = findViewById(R.id.tv_send);
        rlv_comment = findViewById(R.id.rlv_comment);
        rlv_comment.setLayoutManager(new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false));
        // Removing the item animator means list updates appear at once, without change animations.
        rlv_comment.setItemAnimator(null);
    }

    private void setListeners(){
        ll_zan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // details not loaded yet (or loading failed)
                if (zixun == null) {
                    return;
                }
                // The type asks for the opposite of the current state: "2" when already liked, "1"
                // when not. For example, with clickStatus true the request sends type "2".
                if (zixun.clickStatus){
                    dianzan(zxId,"2");
                }else {
                    dianzan(zxId,"1");
                }
            }
        });
        // One shared listener, so each of the three images opens the same full list; no index of
        // the tapped image is passed.
        View.OnClickListener browseListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ZixunDetailActivity.this, BrowsePictureActivity.class).putStringArrayListExtra("imgUrlList", imgUrlList));
            }
        };
        iv_c_1.setOnClickListener(browseListener);
        iv_c_2.setOnClickListener(browseListener);
        iv_c_3.setOnClickListener(browseListener);




    }

    private void dianzan(String id,String type){
        HashMap<String, String> map = new HashMap<>();
        map.put("iid", id);
        map.put("type", type);
        loadingDialog.show();
        HttpManager.getInstance(this).create().userlikeorun(map).enqueue(new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                loadingDialog.dismiss();
                try {
                    JSONObject object = new JSONObject(response.body().string());
                    if (object.getInt("statusCode") == 200){
                        // Local state is flipped rather than fetched again. For example, liked
                        // with 10 becomes unliked with 9, and unliked with 10 becomes liked with
                        // 11.
                        zixun.clickStatus = !zixun.clickStatus;
                        if (zixun.clickStatus){
                            zixun.clickNumber++;
                        }else {
                            zixun.clickNumber--;
                        }
                        // The icon is chosen after the flip, so it shows the new state.
                        if (zixun.clickStatus){
                            iv_zan.setImageResource(R.mipmap.ic_dianzanred);
                        }else {
                            iv_zan.setImageResource(R.mipmap.ic_dianzangray);
                        }
                        tv_zan.setText(zixun.clickNumber+"");
                        Intent intent = new Intent("zixunitem_refresh_action");
                        // The whole updated object travels in the intent, so any receiver of this
                        // action can refresh its own copy without a new request.
                        intent.putExtra("zixundetail", zixun);
                        LocalBroadcastManager.getInstance(ZixunDetailActivity.this).sendBroadcast(intent);
                    }else {
                        // On a non-200 status, the server's own "message" text is shown instead of
                        // the generic one.
                        ToastUtil.showShort(ZixunDetailActivity.this,object.getString("message"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.showShort(ZixunDetailActivity.this,"网络或服务器异常");
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                loadingDialog.dismiss();
                ToastUtil.showShort(ZixunDetailActivity.this,"网络或服务器异常");
            }
        });
    }



    private class MyAdapter extends RecyclerView.Adapter<MyAdapter.MyVewHolder>{

        @NonNull
        @Override
        public MyVewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Each row is inflated from adapter_item_pinglun, without attaching to the parent, so
            // the RecyclerView can add it itself.
            return new MyVewHolder(layoutInflater.inflate(R.layout.adapter_item_pinglun,parent,false));
        }

        @Override
        public void onBindViewHolder(@NonNull MyVewHolder holder, int position) {

        }

        @Override
        public int getItemCount() {
            return 5;
        }

        class MyVewHolder extends RecyclerView.ViewHolder{

            public MyVewHolder(@NonNull View itemView) {
                super(itemView);
            }
        }
    }
}
