/*
 * Shows the stored user's avatar, nickname and sex, and lets the user change each one on the
 * server. An avatar change runs as a chain of activity results: the picker dialog starts the
 * camera or the gallery, that result goes to a crop activity, and the crop result triggers an
 * upload. Nickname and sex changes come from dialogs that store the chosen value in a field before
 * calling alterInfo. alterInfo picks the multipart part by a flag and, once the server replies
 * with statusCode 200, updates the screen from those same fields.
 */
package com.evtavex.gamehz.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtavex.gamehz.R;
import com.evtavex.gamehz.bean.NameValueBean;
import com.evtavex.gamehz.bean.User;
import com.evtavex.gamehz.constant.AppConstant;
import com.evtavex.gamehz.dialog.AlterNicknameDialog;
import com.evtavex.gamehz.dialog.ListSelectDialog;
import com.evtavex.gamehz.dialog.LoadingDialog;
import com.evtavex.gamehz.dialog.PhotoAlbumSelBottomDialog;
import com.evtavex.gamehz.glide.GlideUtil;
import com.evtavex.gamehz.manager.HttpManager;
import com.evtavex.gamehz.manager.UserManager;
import com.evtavex.gamehz.utils.SecondTitle;
import com.evtavex.gamehz.utils.ToastUtil;
import com.evtavex.gamehz.utils.Utils;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;

import java.io.File;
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

public class UserInfoActivity extends BaseActivity
{
    /**
     * Request codes that let onActivityResult tell which step of the avatar chain just returned.
     */
    private static final int TAKE_PHOTO_CODE = 100;
    private static final int SEL_ALBUM_CODE = 101;
    private static final int CROP_IMAGE_CODE = 102;
    private LinearLayout ll_headimg;
    private ImageView iv_head;
    private LinearLayout ll_nick;
    private TextView tv_nick;
    private LinearLayout ll_sex;
    private TextView tv_sex;
    private LinearLayout ll_account;
    private TextView tv_account;
    private LinearLayout ll_resetpsw;
    /**
     * Camera output and crop output use fixed paths under AppConstant.APP_BASE_DIR, so every
     * attempt reuses the same two files.
     */
    private File tempPhotoFile;
    private File tempHeadImgFile;
    /**
     * Image the crop step reads from. takePhoto sets it to the camera file, and an album result
     * replaces it with the picked image's Uri.
     */
    private Uri imageUri;
    private LoadingDialog loadingDialog;
    private Uri tempHeadImgUri;
    /**
     * Pending nickname and sex values. They are written by the dialogs before alterInfo and read
     * again in its callback to refresh the labels.
     */
    private String unickname;
    private String usex;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_userinfo);
        loadingDialog = new LoadingDialog(this);
        // Both temp files are resolved before any listener can start the camera or crop, because
        // those intents need the paths.
        tempPhotoFile = Utils.ensureDirCreate(new File(AppConstant.APP_BASE_DIR + "temp/temp_photo.jpg"));
        tempHeadImgFile = Utils.ensureDirCreate(new File(AppConstant.APP_BASE_DIR + "temp/temp_headimg.jpg"));
        // Crop output is always given as a file Uri, even on Android N and above, where the camera
        // input goes through FileProvider.
        tempHeadImgUri = Uri.fromFile(tempHeadImgFile);
        initViews();
        setListeners();
        init();
        // Storage permission is asked for on every open. A denial shows a toast and closes the
        // screen, and a grant takes no further action.
        requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private void requestPermission(String... permissions)
    {
        AndPermission.with(this)
                .permission(permissions)
                .onGranted(new Action()
                {
                    @Override
                    @TargetApi(Build.VERSION_CODES.M)
                    public void onAction(List<String> permissions)
                    {
                    }

                })
                .onDenied(new Action()
                {
                    @Override
                    public void onAction(@NonNull List<String> permissions)
                    {
                        ToastUtil.showShort(UserInfoActivity.this, "权限被禁止，请开启权限");
                        finish();
                    }
                })
                .start();
    }

    private void init()
    {
        // With no stored user there is nothing to show, so the screen closes and the rest of init
        // is skipped.
        User user = UserManager.getInstance(this).getUser();
        if (user == null)
        {
            finish();
            return;
        }
        GlideUtil.showCircleImage(this, user.headImg, iv_head, false);
        tv_nick.setText(user.nick);
        // A sex value of 0 gets the first label and any other value gets the second, matching the
        // "0" and "1" values in sexSelList.
        if (user.sex == 0)
        {
            tv_sex.setText("男");
        }
        else
        {
            tv_sex.setText("女");
        }
    }

    private void initViews()
    {
        new SecondTitle(this).setTitle("个人资料");
        ll_headimg = findViewById(R.id.ll_headimg);
        iv_head = findViewById(R.id.iv_head);
        ll_nick = findViewById(R.id.ll_nick);
        tv_nick = findViewById(R.id.tv_nick);
        ll_sex = findViewById(R.id.ll_sex);
        tv_sex = findViewById(R.id.tv_sex);
        ll_account = findViewById(R.id.ll_account);
        tv_account = findViewById(R.id.tv_account);
        ll_resetpsw = findViewById(R.id.ll_resetpsw);
    }

    private void setListeners()
    {
        ll_headimg.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showSelDialog();
            }
        });
        ll_nick.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                AlterNicknameDialog alterNicknameDialog = new AlterNicknameDialog(UserInfoActivity.this);
                alterNicknameDialog.setOnOkCallback(new AlterNicknameDialog.OnOkCallback()
                {
                    @Override
                    public void ok(String nickname)
                    {
                        unickname = nickname;
                        // Flag 1 makes alterInfo send only the nick part.
                        alterInfo(1);
                    }
                });
                alterNicknameDialog.show();
            }
        });
        ll_sex.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ListSelectDialog sexSelectDialog = new ListSelectDialog(UserInfoActivity.this);
                sexSelectDialog.setData(sexSelList);
                sexSelectDialog.setOnSelectCallback(new ListSelectDialog.OnSelectCallback()
                {
                    @Override
                    public void select(NameValueBean nameValueBean)
                    {
                        // The stored value is the option's value ("0" or "1"), not its label.
                        usex = nameValueBean.value;
                        alterInfo(2);
                    }
                });
                sexSelectDialog.show();
            }
        });
        ll_account.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
            }
        });
        ll_resetpsw.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(UserInfoActivity.this, ResetPswActivity.class);
                startActivity(intent);
            }
        });
    }

    private void showSelDialog()
    {
        PhotoAlbumSelBottomDialog photoAlbumSelBottomDialog = new PhotoAlbumSelBottomDialog(this);
        photoAlbumSelBottomDialog.setOnItemClick(new PhotoAlbumSelBottomDialog.OnItemClick()
        {
            @Override
            public void photo()
            {
                takePhoto();
            }

            @Override
            public void album()
            {
                selFromAlbum();
            }
        });
        photoAlbumSelBottomDialog.show();
    }

    /**
     * Starts the camera with EXTRA_OUTPUT, so the full image is written to tempPhotoFile rather
     * than returned in the result Intent.
     */
    private void takePhoto()
    {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
        {
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            // From Android N on, a plain file Uri cannot be passed to another app. A FileProvider
            // content Uri is used instead, and its authority must match the provider declared for
            // the app.
            imageUri = FileProvider.getUriForFile(this, "com.evtavex.gamehz.FileProvider", tempPhotoFile);
        }
        else
        {
            imageUri = Uri.fromFile(tempPhotoFile);
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        startActivityForResult(intent, TAKE_PHOTO_CODE);
    }

    private void selFromAlbum()
    {
        // The picked image's Uri comes back in the result Intent's data and is read in
        // onActivityResult.
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, SEL_ALBUM_CODE);
    }

    private void cropImage()
    {
        Intent intent = new Intent("com.android.camera.action.CROP");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
        {
            // Read and write grants let the crop app open the content Uri held in imageUri.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
        intent.setDataAndType(imageUri, "image/*");
        intent.putExtra("crop", "true");
        // Asks for a square crop scaled to 200 by 200 pixels.
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 200);
        intent.putExtra("outputY", 200);
        // The cropped image is written to tempHeadImgFile, which alterInfo(0) later uploads.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, tempHeadImgUri);
        intent.putExtra("noFaceDetection", true);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        startActivityForResult(intent, CROP_IMAGE_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Any result other than RESULT_OK, such as a cancel, is ignored, which ends the avatar
        // chain at that step.
        if (resultCode == RESULT_OK)
        {
            try
            {
                if (requestCode == TAKE_PHOTO_CODE)
                {
                    // The camera already wrote to the Uri stored in imageUri, so the crop can
                    // start without reading data.
                    cropImage();
                }
                else if (requestCode == SEL_ALBUM_CODE)
                {
                    // If data is null, this throws and is caught below, and no crop starts.
                    imageUri = data.getData();
                    cropImage();
                }
                else if (requestCode == CROP_IMAGE_CODE)
                {
                    // Flag 0 uploads the cropped file.
                    alterInfo(0);
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * selFlag picks the single part sent: 0 for the cropped avatar file, 1 for nick, 2 for sex.
     * The callback uses the same flag to decide which view to update.
     */
    private void alterInfo(final int selFlag)
    {
        Map<String, RequestBody> map = new HashMap<>();
        if (selFlag == 0)
        {
            // Part name also carries the file name for the multipart upload
            map.put(String.format("file\"; filename=\"" + tempHeadImgFile.getName()), RequestBody.create(MediaType.parse("image/*"), tempHeadImgFile));
        }
        else if (selFlag == 1)
        {
            map.put("nick", toRequestBody(unickname));
        }
        else if (selFlag == 2)
        {
            map.put("sex", toRequestBody(usex));
        }
        // The loading dialog is dismissed in both onResponse and onFailure, so it closes however
        // the request ends.
        loadingDialog.show();
        HttpManager.getInstance(UserInfoActivity.this).create()
                .alteruserinfo(map)
                .enqueue(new Callback<ResponseBody>()
                {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response)
                    {
                        loadingDialog.dismiss();
                        try
                        {
                            // A null body or bad JSON throws here and ends up in the generic error
                            // toast below.
                            JSONObject jsonObject = new JSONObject(response.body().string());
                            if (jsonObject.getInt("statusCode") == 200)
                            {
                                ToastUtil.showShort(UserInfoActivity.this, "修改成功");
                                if (selFlag == 0)
                                {
                                    // The label is refreshed from the local cropped file, not from
                                    // a URL returned by the server.
                                    GlideUtil.showCircleImage(UserInfoActivity.this, "file://" + tempHeadImgFile.getAbsolutePath(), iv_head, false);
                                }
                                else if (selFlag == 1)
                                {
                                    tv_nick.setText(unickname);
                                }
                                else if (selFlag == 2)
                                {
                                    // "0" is the value of the first option in sexSelList.
                                    if ("0".equals(usex))
                                    {
                                        tv_sex.setText("男");
                                    }
                                    else
                                    {
                                        tv_sex.setText("女");
                                    }
                                }
                            }
                            else
                            {
                                // On a non-200 status, the server's message is shown and the
                                // displayed values stay unchanged.
                                ToastUtil.showShort(UserInfoActivity.this, jsonObject.getString("message"));
                            }
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                            ToastUtil.showShort(UserInfoActivity.this, "网络或服务端异常");
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t)
                    {
                        loadingDialog.dismiss();
                        ToastUtil.showShort(UserInfoActivity.this, "网络或服务端异常");
                    }
                });
    }

    private RequestBody toRequestBody(String value)
    {
        // Plain text parts carry the nickname or sex value in the multipart map.
        return RequestBody.create(MediaType.parse("text/plain"), value);
    }

    /**
     * This field initializer runs when the activity object is constructed, so the list is filled
     * before any click can open the sex dialog.
     */
    private List<NameValueBean> sexSelList = new ArrayList<NameValueBean>()
    {
        {
            add(new NameValueBean("男", "0"));
            add(new NameValueBean("女", "1"));
        }
    };

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
    }
}
