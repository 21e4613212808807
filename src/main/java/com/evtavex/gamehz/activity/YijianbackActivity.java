/*
 * Lets the user write feedback text of up to 500 characters, attach photos picked from the
 * gallery, and send both in one request. imgList drives the three-column photo grid. It holds
 * local file paths plus an "add" sentinel, which the adapter draws as the add-photo tile. Picking
 * a photo inserts its path before the sentinel, and deleting a photo can bring the sentinel back.
 * commitYj takes the sentinel out while building the upload map, so only real paths become file
 * parts, and then restores it. Storage permission is requested at start, and the screen closes if
 * it is denied.
 */
package com.evtavex.gamehz.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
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

import com.evtavex.gamehz.R;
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

public class YijianbackActivity extends BaseActivity {
    private RecyclerView rlv_selimgs;
    private TextView tv_commit;
    private EditText et_desc;
    private LoadingDialog loadingDialog;
    private TextView tv_maxsz;

    /**
     * Local paths of attached photos, with the "add" sentinel as the last entry while more can be
     * added; onActivityResult caps it at two real paths.
     */
    private List<String> imgList;//图片List

    /**
     * Screen width in pixels, read once here and used by the adapter to size each grid tile.
     */
    private int winWidth;
    private static final int SEL_ALBUM_CODE = 101;
    /**
     * Target file for the next gallery pick; set in selFromAlbum before the picker opens and read
     * back in onActivityResult.
     */
    private File tempSelFile;
    private SelImgAdapter selImgAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yijianback);
        WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        winWidth = wm.getDefaultDisplay().getWidth();
        loadingDialog = new LoadingDialog(this);
        imgList = new ArrayList<>();
        // Seeding the sentinel makes the grid show one add tile before any photo is chosen.
        imgList.add("add");
        initViews();
        setListeners();
        initAdapter();

        // Requested after the views exist; a denial finishes the activity.
        requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * 申请权限
     * @param permission
     */
    private void requestPermission(String... permission) {
        AndPermission
                .with(this)
                .permission(permission)
                .onGranted(new Action() {
                    // A grant needs no further action.
                    @TargetApi(Build.VERSION_CODES.M)
                    @Override
                    public void onAction(List<String> permissions) {
                    }
                })
                .onDenied(new Action() {
                    @Override
                    public void onAction(@NonNull List<String> permissions) {
                        // A denial shows a toast and closes the screen.
                        ToastUtil.showShort(YijianbackActivity.this, "权限被禁止，请开启权限");
                        YijianbackActivity.this.finish();
                    }
                })
                .start();
    }

    private void initViews() {
        SecondTitle secondTitle = new SecondTitle(this);
        secondTitle.setTitle("意见反馈");

        et_desc = findViewById(R.id.et_desc);
        tv_maxsz = findViewById(R.id.tv_maxsz);
        rlv_selimgs = findViewById(R.id.rlv_selimgs);
        // Three columns per row; at most two tiles ever exist, so the grid stays on one row.
        rlv_selimgs.setLayoutManager(new GridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false));
        // With the item animator off, the full-list refreshes after add and remove redraw in place
        // without change animations.
        rlv_selimgs.setItemAnimator(null);

        tv_commit = findViewById(R.id.tv_commit);
    }

    private void setListeners() {
        et_desc.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String content = s.toString().trim();
                // The counter shows the trimmed length, the same measure commitYj checks against
                // 500, so "  abc  " shows (3/500).
                tv_maxsz.setText("（" + content.length() + "/500）");

            }
        });

        tv_commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commitYj();
            }
        });
    }

    private void initAdapter() {
        selImgAdapter = new SelImgAdapter();
        rlv_selimgs.setAdapter(selImgAdapter);
    }

    private void commitYj() {
        String desc = et_desc.getText().toString().trim();
        // Text that is empty after trimming, such as only spaces, is rejected before any request
        // is built.
        if (TextUtils.isEmpty(desc)) {
            ToastUtil.showShort(this, "反馈内容不能为空");
        } else if (desc.length() > 500) {
            ToastUtil.showShort(this, "反馈内容长度不能超过500个字符");
        } else {
            Map<String, RequestBody> map = new HashMap<>();
            // Removing the sentinel first keeps "add" from being turned into a File and uploaded;
            // the returned flag records whether to put it back.
            boolean hasAddTile = imgList.remove("add");
            for (String filePath : imgList) {
                File file = new File(filePath);
                // The key splices a filename into the part name through embedded quotes: for
                // photo.jpg it reads file"; filename="photo.jpg. Keys depend only on the file
                // name, so two files with the same name would end up as one map entry.
                map.put(String.format("file\"; filename=\"" + file.getName()), RequestBody.create(MediaType.parse("image/*"), file));
            }
            //添加留言内容
            map.put("content", toRequestBody(desc));
            // Appends "add" back after building the request, only if it was present before.
            if (hasAddTile) {
                imgList.add("add");
            }
            // Shown just before enqueueing and dismissed in both callbacks.
            loadingDialog.show();
            //执行提交请求
            HttpManager.getInstance(this).create()
                    .savefeedback(map)
                    .enqueue(new Callback<ResponseBody>() {
                        @Override
                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                            loadingDialog.dismiss();

                            try {
                                // Retrofit gives a null body for non-2xx replies, so those end up
                                // in the catch below with the generic error toast.
                                JSONObject jsonObject = new JSONObject(response.body().string());
                                int statusCode = jsonObject.getInt("statusCode");
                                // statusCode is the server's own code inside the JSON, separate
                                // from the HTTP status. Success closes the screen; any other code
                                // shows the server's message.
                                if (statusCode == 200) {
                                    ToastUtil.showShort(YijianbackActivity.this, "反馈成功");
                                    YijianbackActivity.this.finish();
                                } else {
                                    ToastUtil.showShort(YijianbackActivity.this, jsonObject.getString("message"));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                ToastUtil.showShort(YijianbackActivity.this, "网络或服务端异常");
                            }
                        }

                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable t) {
                            loadingDialog.dismiss();
                            ToastUtil.showShort(YijianbackActivity.this, "网络或服务端异常");
                        }
                    });
        }
    }

    /**
     * Wraps text as a plain-text part body, used for the content field.
     */
    private RequestBody toRequestBody(String value) {
        return RequestBody.create(MediaType.parse("text/plain"), value);
    }

    /**
     * Renders imgList: the "add" entry shows the add tile, and any other entry is a local path
     * loaded into a rounded thumbnail with a delete button.
     */
    private class SelImgAdapter extends RecyclerView.Adapter<SelImgAdapter.MyVewHolder> {
        @NonNull
        @Override
        public MyVewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new MyVewHolder(LayoutInflater.from(YijianbackActivity.this).inflate(R.layout.adapter_item_selconimg, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull MyVewHolder holder, final int position) {
            ViewGroup.LayoutParams imgavParams = holder.iv_img.getLayoutParams();
            // Tile height is three quarters of one column's width after margins. With winWidth
            // 1080 and dp2px(60) returning 180, (1080-180)/3 = 300, and 300 × 0.75 = 225 px. The
            // add tile below subtracts 45 dp instead, so it comes out slightly taller.
            imgavParams.height = (int) ((winWidth - DensityUtil.dp2px(YijianbackActivity.this, 60)) / 3 * 0.75);
            holder.iv_img.setLayoutParams(imgavParams);

            ViewGroup.LayoutParams addavParams = holder.iv_add.getLayoutParams();
            addavParams.height = (int) ((winWidth - DensityUtil.dp2px(YijianbackActivity.this, 45)) / 3 * 0.75);
            holder.iv_add.setLayoutParams(addavParams);

            String imgPath = imgList.get(position);
            //如果是添加照片
            if ("add".equals(imgPath)) {
                // The photo frame is hidden and the separate add view is shown in its place.
                holder.fl_img.setVisibility(View.GONE);
                holder.iv_add.setVisibility(View.VISIBLE);
                holder.iv_img.setImageResource(R.mipmap.img_add);
            } else {//照片
                holder.fl_img.setVisibility(View.VISIBLE);
                holder.iv_add.setVisibility(View.GONE);
                GlideUtil.showRoundCornerImage(YijianbackActivity.this,
                        "file://" + imgPath, holder.iv_img, false);

            }

            holder.iv_cha.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the position captured at bind time. Every change calls
                    // notifyDataSetChanged, so all tiles rebind and the captured positions stay in
                    // step with imgList.
                    imgList.remove(position);
                    // Restores the sentinel when the list was full. Deleting one of two photos
                    // leaves a single path with no "add", so the add tile comes back. Deleting the
                    // photo from [photo, add] leaves [add], and nothing is added.
                    if (imgList.size() == 1 && !imgList.contains("add")) {
                        imgList.add("add");
                    }
                    selImgAdapter.notifyDataSetChanged();
                }
            });

            holder.iv_add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selFromAlbum();
                }
            });
        }

        @Override
        public int getItemCount() {
            return imgList == null ? 0 : imgList.size();
        }

        class MyVewHolder extends RecyclerView.ViewHolder {
            FrameLayout fl_img;
            ImageView iv_img;
            ImageView iv_cha;
            ImageView iv_add;

            public MyVewHolder(@NonNull View itemView) {
                super(itemView);
                fl_img = itemView.findViewById(R.id.fl_img);
                iv_img = itemView.findViewById(R.id.iv_img);
                iv_cha = itemView.findViewById(R.id.iv_cha);
                iv_add = itemView.findViewById(R.id.iv_add);
            }
        }
    }

    /**
     * 添加相册图片
     */
    private void selFromAlbum() {
        // Each pick gets a fresh timestamped path, so every attached photo keeps its own copy
        // under the yjback folder.
        tempSelFile = Utils.ensureDirCreate(new File(AppConstant.APP_BASE_DIR + "yjback/" + System.currentTimeMillis() + ".jpg"));
        // ACTION_PICK with an image type opens the gallery; the result comes back to
        // onActivityResult tagged with SEL_ALBUM_CODE.
        Intent i = new Intent(Intent.ACTION_PICK);
        i.setType("image/*");
        startActivityForResult(i, SEL_ALBUM_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // If data is null, data.getData() throws. The outer catch then says the picture was not added.
        if (Activity.RESULT_OK == resultCode && requestCode == SEL_ALBUM_CODE) {
            try {
                Uri selectedImage = data.getData();
                Bitmap bitmap = null;
                // Decodes straight from the content URI; if opening or reading throws,
                // MediaStore's getBitmap is tried as a second route.
                try (InputStream inputStream = getContentResolver().openInputStream(selectedImage)) {
                    bitmap = BitmapFactory.decodeStream(inputStream);
                } catch (Exception e) {
                    e.printStackTrace();
                    bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), selectedImage);
                }
                // The decoded image is rewritten into tempSelFile, and that copy's path is what
                // the grid shows and commitYj uploads.
                Utils.saveBitmapToLocalYs(bitmap, tempSelFile, 80);
                // Inserts before the last entry, which is the "add" tile, so [add] becomes
                // [photo1, add].
                imgList.add(imgList.size() - 1, tempSelFile.getAbsolutePath());
                // Size 3 means two photos plus the sentinel, as in [photo1, photo2, add]; dropping
                // "add" caps the attachments at two.
                if (imgList.size() == 3) {
                    imgList.remove("add");
                }
                selImgAdapter.notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtil.showShort(this, "图片添加失败");
            }
        }
    }

}
