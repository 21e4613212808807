/*
 * Collects a title, a cover image, up to three content images, body text and one to three tags,
 * then uploads them as a single multipart request. Images come from the system picker through
 * selFromAlbum and onActivityResult, and isFmClicked decides whether the result becomes the cover
 * or joins imgList. imgList holds image paths plus an "add" sentinel that SelImgAdapter draws as
 * the add tile. gettags fills tagList, and ZxTagsAdapter toggles tags while keeping selectedTags
 * in step. publishNews validates every input, builds the part map and closes the screen on a 200
 * status.
 */
package com.evtavex.gamehz.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evtavex.gamehz.R;
import com.evtavex.gamehz.bean.TagBean;
import com.evtavex.gamehz.constant.AppConstant;
import com.evtavex.gamehz.dialog.LoadingDialog;
import com.evtavex.gamehz.glide.GlideUtil;
import com.evtavex.gamehz.manager.HttpManager;
import com.evtavex.gamehz.utils.DensityUtil;
import com.evtavex.gamehz.utils.SecondTitle;
import com.evtavex.gamehz.utils.ToastUtil;
import com.evtavex.gamehz.utils.Utils;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 发布动态
 */
public class PublishNewsActivity extends BaseActivity {

    private EditText et_title;
    private ImageView iv_fm;
    private RecyclerView rlv_selconimg;
    private EditText et_content;
    private TextView tv_lenxz;
    private TextView tv_publish;
    private RecyclerView rlv_zxtags;

    private SelImgAdapter selImgAdapter;
    private ZxTagsAdapter tagsAdapter;

    private List<TagBean> tagList=new ArrayList<>();
    /**
     * Holds at most three tag ids. ZxTagsAdapter refuses a fourth, and publishNews requires at
     * least one.
     */
    private List<Long> selectedTags=new ArrayList<>();//用户选中的标签

    private static final int SEL_ALBUM_CODE=101;
    private File tempSelFile;
    /**
     * Width in pixels, read in onCreate before initViews because both the cover size and the grid
     * cell heights are derived from it.
     */
    private int winWidth;  //屏幕宽度
    /**
     * Image paths in pick order, followed by the "add" sentinel while fewer than three images are
     * held.
     */
    private List<String> imgList=new ArrayList<>();


    private File fmFile;
    /**
     * Set just before opening the picker so onActivityResult knows which slot the picked image
     * fills: true for the cover, false for the content grid.
     */
    private boolean isFmClicked=false;
    private LoadingDialog loadingDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publishnews);
        winWidth = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
        loadingDialog=new LoadingDialog(this);

        // Seeding the sentinel makes the grid start with a single add tile and no images.
        imgList.add("add");
        initViews();
        setListeners();
        initAdapter();

        gettags();
        // If the user denies the permission, the screen shows a toast and closes. The granted
        // callback does nothing.
        requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);

    }


    private void requestPermission(String ... permissions) {
        AndPermission.with(this)
                .permission(permissions)
                .onGranted(new Action() {
                    @TargetApi(Build.VERSION_CODES.M)
                    @Override
                    public void onAction(List<String> permissions) {

                    }
                }).onDenied(new Action() {
            @Override
            public void onAction(@NonNull List<String> permissions) {
                ToastUtil.showShort(PublishNewsActivity.this,"权限被禁止，请开启权限");
                finish();
            }
        }).start();
    }


    /**
     * Loads the selectable tags. On a 200 status the parsed list replaces tagList and the tag grid
     * is refreshed. A parse error shows a toast, while a transport failure is ignored and leaves
     * the grid empty.
     */
    private void gettags() {
        Map<String,String> map=new HashMap<>();
        HttpManager.getInstance(this).create().getzxtags(map).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    JSONObject json=new JSONObject(response.body().string());
                    int statusCode=json.getInt("statusCode");
                    Gson gson=new Gson();
                    if(statusCode==200){
                        tagList=gson.fromJson(json.getString("data"),new TypeToken<List<TagBean>>(){}.getType());
                        tagsAdapter.notifyDataSetChanged();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    ToastUtil.showShort(PublishNewsActivity.this,"网络或服务端异常");
                }
            }
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

            }
        });

    }


    private void initAdapter() {
        selImgAdapter=new SelImgAdapter();
        rlv_selconimg.setAdapter(selImgAdapter);


        tagsAdapter=new ZxTagsAdapter();
        rlv_zxtags.setAdapter(tagsAdapter);

    }

    private void initViews() {
        new SecondTitle(this).setTitle("发布动态");
        et_title=findViewById(R.id.et_title);
        iv_fm=findViewById(R.id.iv_fm);
        ViewGroup.LayoutParams param=iv_fm.getLayoutParams();
        // The width is three equal shares of the screen after 45 dp of margins, and the height is
        // 0.75 of that share. For example, at 1080 px and density 3, 45 dp is 135 px, so
        // (1080-135)/3 = 315 px wide and (int)(315*0.75) = 236 px high. The division by 3 is
        // integer division and happens before the multiplication.
        param.width=(winWidth-DensityUtil.dp2px(this,15+15+15))/3;
        param.height=(int) ((winWidth-DensityUtil.dp2px(this,15+15+15))/3*0.75);
        iv_fm.setLayoutParams(param);


        rlv_selconimg=findViewById(R.id.rlv_selconimg);
        // Three columns match the cap of three content images plus the add tile.
        rlv_selconimg.setLayoutManager(new GridLayoutManager(this,3,LinearLayoutManager.VERTICAL,false));
        rlv_selconimg.setItemAnimator(null);



        et_content=findViewById(R.id.et_content);
        tv_lenxz=findViewById(R.id.tv_lenxz);
        tv_publish=findViewById(R.id.tv_publish);

        rlv_zxtags=findViewById(R.id.rlv_zxtags);
        rlv_zxtags.setLayoutManager(new GridLayoutManager(this,5,LinearLayoutManager.VERTICAL,false));
        rlv_zxtags.setItemAnimator(null);
    }

    private void setListeners() {
        et_content.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
            @Override
            public void afterTextChanged(Editable s) {
                String content=s.toString().trim();
                // The counter shows the trimmed length, the same value publishNews checks against
                // its 500-character limit.
                tv_lenxz.setText("（"+content.length()+"/500）");
            }
        });

        //选择封面
        iv_fm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isFmClicked=true;
                selFromAlbum();
            }
        });
        tv_publish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                publishNews();
            }
        });

    }


    private void selFromAlbum() {
        // Each pick gets a path named by the current millisecond, so a new pick does not overwrite
        // an earlier cover or content image. The path is recorded here, but the file is written
        // only after a successful pick in onActivityResult.
        tempSelFile = Utils.ensureDirCreate(new File(AppConstant.APP_BASE_DIR+"publishnews/"+System.currentTimeMillis()+ ".jpg"));
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, SEL_ALBUM_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick changes nothing on screen. The newly reserved tempSelFile path simply
        // goes unused.
        if (resultCode == RESULT_OK) {
            if(requestCode==SEL_ALBUM_CODE){
                try {
                    Uri uri = data.getData();
                    Bitmap bm = null;
                    // 使用ContentProvider通过URI获取原始图片
                    try (InputStream in = getContentResolver().openInputStream(uri)) {
                        bm = BitmapFactory.decodeStream(in);
                    } catch (Exception e) {
                        e.printStackTrace();
                        bm = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
                    }

                    Utils.saveBitmapToLocalYs(bm,tempSelFile,80);

                    // The cover replaces any earlier cover. Content images accumulate in imgList
                    // instead.
                    if(isFmClicked){
                        fmFile=tempSelFile;
                        GlideUtil.showRoundCornerImage(this,"file://"+fmFile.getAbsolutePath(),iv_fm, false);

                    }else{
                        // Inserting at size-1 puts the path just before the trailing "add"
                        // sentinel. For example, ["a","add"] becomes ["a","b","add"].
                        imgList.add(imgList.size()-1,tempSelFile.getAbsolutePath());
                        // A size of 4 means three images plus the sentinel, so the sentinel is
                        // dropped and no add tile remains. For example, ["a","b","c","add"]
                        // becomes ["a","b","c"].
                        if(imgList.size()==4){
                            imgList.remove("add");
                        }
                        selImgAdapter.notifyDataSetChanged();
                    }


                }catch (Exception e){
                    e.printStackTrace();
                    ToastUtil.showShort(this,"图片添加失败");
                }

            }
        }
    }


    /**
     * Checks run in a fixed order and stop at the first failure with a toast: a non-empty title of
     * at most 20 characters, a cover, non-empty content of at most 500 characters, then at least
     * one tag. Only after all of them pass are the parts built and the request sent.
     */
    private void publishNews() {
        final String title=et_title.getText().toString().trim();
        String content=et_content.getText().toString().trim();
        if(TextUtils.isEmpty(title)){
            ToastUtil.showShort(this,"标题不能为空");
            return;
        }
        if(title.length()>20){
            ToastUtil.showShort(this,"标题长度不能超过20个字符");
            return;
        }
        if(fmFile==null){
            ToastUtil.showShort(this,"请选择封面");
            return;
        }
        if(TextUtils.isEmpty(content)){
            ToastUtil.showShort(this,"内容不能为空");
            return;
        }
        if(content.length()>500){
            ToastUtil.showShort(this,"内容长度不能超过500个字符");
            return;
        }

        if(selectedTags.size()==0){
            ToastUtil.showShort(this,"请选择标签");
            return;
        }


        // Each image key closes the quoted field name and adds a filename attribute. When the key
        // is written inside name="..." of a Content-Disposition header, the part therefore reads
        // as a file upload under login, file1, file2 or file3.
        Map<String, RequestBody> requestBodyMap=new HashMap<>();
        //封面
        requestBodyMap.put(String.format("login\"; filename=\"" + fmFile.getName()), RequestBody.create(MediaType.parse("image/*"), fmFile));

        // Removing the sentinel first makes indexes 0 to 2 refer only to real image paths. The
        // return value records whether it has to be put back.
        boolean hasAddTile = imgList.remove("add");

        // Each get on a missing index throws and is caught, which leaves that file null. For
        // example, with two images imgFile3 stays null and no file3 part is sent.
        File imgFile1=null,imgFile2=null,imgFile3=null;
        try {
            imgFile1=new File(imgList.get(0));
        }catch (Exception e){e.printStackTrace();}
        try {
            imgFile2=new File(imgList.get(1));
        }catch (Exception e){e.printStackTrace();}
        try {
            imgFile3=new File(imgList.get(2));
        }catch (Exception e){e.printStackTrace();}

        if(imgFile1!=null){
            requestBodyMap.put(String.format("file1\"; filename=\"" + imgFile1.getName()), RequestBody.create(MediaType.parse("image/*"), imgFile1));
        }
        if(imgFile2!=null){
            requestBodyMap.put(String.format("file2\"; filename=\"" + imgFile2.getName()), RequestBody.create(MediaType.parse("image/*"), imgFile2));
        }
        if(imgFile3!=null){
            requestBodyMap.put(String.format("file3\"; filename=\"" + imgFile3.getName()), RequestBody.create(MediaType.parse("image/*"), imgFile3));
        }

        // Text fields go as text/plain parts. label carries the comma-joined tag ids from
        // getTagIds.
        requestBodyMap.put("title",toRequestBody(title));
        requestBodyMap.put("label",toRequestBody(getTagIds()));
        requestBodyMap.put("content",toRequestBody(content));

        // The placeholder comes back only if it was there, so a full list stays full.
        if (hasAddTile) {
            imgList.add("add");
        }


        loadingDialog.show();
        // On a 200 status the screen closes. Any other status shows the server's message field and
        // keeps the form for another try.
        HttpManager.getInstance(this).create().publishZixun(requestBodyMap).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(retrofit2.Call<ResponseBody> call, Response<ResponseBody> response) {
                loadingDialog.dismiss();
                try {
                    JSONObject json = new JSONObject(response.body().string());
                    int statusCode = json.getInt("statusCode");
                    if (statusCode == 200) {
                        ToastUtil.showShort(PublishNewsActivity.this,"发布成功");
                        finish();
                    } else {
                        ToastUtil.showShort(PublishNewsActivity.this,json.getString("message"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.showShort(PublishNewsActivity.this,"网络或服务端异常");
                }
            }
            @Override
            public void onFailure(retrofit2.Call<ResponseBody> call, Throwable t) {
                loadingDialog.dismiss();
                ToastUtil.showShort(PublishNewsActivity.this,"网络或服务端异常");
            }
        });

    }


    /**
     * Appends each id with a trailing comma and then trims the last character, so ids 12 and 15
     * become "12,15". Callers must have at least one selected tag, as publishNews ensures, because
     * the trim needs a non-empty string.
     */
    private String getTagIds(){
        String ids="";
        for(long id:selectedTags){
            ids+=id+",";
        }
        ids=ids.substring(0,ids.length()-1);
        return  ids;
    }


    private class ZxTagsAdapter extends RecyclerView.Adapter<ZxTagsAdapter.MyVewHolder>{
        @NonNull
        @Override
        public MyVewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new MyVewHolder(LayoutInflater.from(PublishNewsActivity.this).inflate(R.layout.tag_textview_fbdt, parent, false));
        }
        @Override
        public void onBindViewHolder(@NonNull MyVewHolder holder, final int position) {
            final TagBean bean=tagList.get(position);
            holder.tv_tag.setText(bean.dictLabel);
            // The row's colours follow bean.isSelected, which the click handler keeps equal to
            // membership in selectedTags.
            if (bean.isSelected){
                holder.tv_tag.setBackgroundResource(R.drawable.shape_maincolor_round);
                holder.tv_tag.setTextColor(getResources().getColor(R.color.white));
            }else {
                holder.tv_tag.setBackgroundResource(R.drawable.shape_round_line_gray_30);
                holder.tv_tag.setTextColor(getResources().getColor(R.color.textColor4));
            }

            holder.tv_tag.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A selected tag is deselected. An unselected tag is added only while fewer
                    // than three are selected. At the limit the click returns early, before
                    // isSelected flips, so the chip's look stays consistent with selectedTags.
                    if(selectedTags.contains(bean.dictCode)){
                        selectedTags.remove(Long.valueOf(bean.dictCode));
                    }else{
                        if(selectedTags.size()<3){
                            selectedTags.add(Long.valueOf(bean.dictCode));
                        }else{
                            return;
                        }
                    }
                    bean.isSelected=!bean.isSelected;
                    tagsAdapter.notifyDataSetChanged();
                }
            });

        }
        @Override
        public int getItemCount() {
            return tagList==null?0:tagList.size();
        }


        class MyVewHolder extends RecyclerView.ViewHolder{
            TextView tv_tag;

            public MyVewHolder(@NonNull View itemView) {
                super(itemView);
                tv_tag=itemView.findViewById(R.id.tv_tag);
            }
        }

    }



    private class SelImgAdapter extends RecyclerView.Adapter<SelImgAdapter.MyVewHolder>{
        @NonNull
        @Override
        public MyVewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new MyVewHolder(LayoutInflater.from(PublishNewsActivity.this).inflate(R.layout.adapter_item_selconimg, parent, false));
        }
        @Override
        public void onBindViewHolder(final @NonNull MyVewHolder holder, final int position) {
            ViewGroup.LayoutParams param = holder.iv_img.getLayoutParams();
            // The image cell height subtracts 60 dp while the add tile subtracts 45 dp. At 1080 px
            // and density 3, that gives (1080-180)/3*0.75 = 225 px for the image and 236 px for
            // the add tile.
            param.height = (int) ((winWidth - DensityUtil.dp2px(PublishNewsActivity.this, 60)) / 3 * 0.75);
            holder.iv_img.setLayoutParams(param);

            ViewGroup.LayoutParams param2 = holder.iv_add.getLayoutParams();
            param2.height = (int) ((winWidth - DensityUtil.dp2px(PublishNewsActivity.this, 45)) / 3 * 0.75);
            holder.iv_add.setLayoutParams(param2);

            String imgPath=imgList.get(position);
            // The sentinel entry draws the add button and hides the image frame. Every other entry
            // is treated as a local file path and loaded through Glide.
            if("add".equals(imgPath)){
                holder.fl_img.setVisibility(View.GONE);
                holder.iv_add.setVisibility(View.VISIBLE);
                holder.iv_img.setImageResource(R.mipmap.img_add);

            }else{
                holder.fl_img.setVisibility(View.VISIBLE);
                holder.iv_add.setVisibility(View.GONE);
                GlideUtil.showRoundCornerImage(PublishNewsActivity.this,"file://"+imgPath,holder.iv_img, false);
            }
            holder.iv_cha.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The sentinel comes back only when removal leaves two entries without one,
                    // which happens only when the list was full. For example, ["a","b","c"] minus
                    // "b" becomes ["a","c","add"]. With a sentinel present, ["a","b","add"] minus
                    // "a" stays ["b","add"].
                    imgList.remove(position);
                    if(imgList.size()==2){
                        if(!imgList.contains("add")){
                            imgList.add("add");
                        }
                    }
                    selImgAdapter.notifyDataSetChanged();
                }
            });

            holder.iv_add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clearing the flag sends the next picked image into imgList rather than to
                    // the cover.
                    isFmClicked=false;
                    selFromAlbum();
                }
            });
        }
        @Override
        public int getItemCount() {
            return imgList==null?0:imgList.size();
        }


        class MyVewHolder extends RecyclerView.ViewHolder{
            FrameLayout fl_img;
            ImageView iv_img;
            ImageView iv_cha;
            ImageView iv_add;

            public MyVewHolder(@NonNull View itemView) {
                super(itemView);
                fl_img=itemView.findViewById(R.id.fl_img);
                iv_img=itemView.findViewById(R.id.iv_img);
                iv_cha=itemView.findViewById(R.id.iv_cha);
                iv_add=itemView.findViewById(R.id.iv_add);
            }
        }
    }


    /**
     * Wraps a plain string as a text/plain request body for a multipart text field.
     */
    private RequestBody toRequestBody(String value){
        return RequestBody.create(MediaType.parse("text/plain"),value);
    }
}
