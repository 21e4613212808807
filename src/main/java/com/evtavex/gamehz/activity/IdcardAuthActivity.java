/*
 * Collects a real name and an ID card number, checks that neither is blank, and posts them to the
 * server for identity verification. When the JSON reply has statusCode 200 the activity closes
 * itself; otherwise the server's message is toasted, and transport or parsing failures show a
 * generic network error. The loading dialog is shown just before the request and dismissed first
 * thing in both callbacks.
 */
package com.evtavex.gamehz.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evtavex.gamehz.R;
import com.evtavex.gamehz.dialog.LoadingDialog;
import com.evtavex.gamehz.manager.HttpManager;
import com.evtavex.gamehz.utils.SecondTitle;
import com.evtavex.gamehz.utils.ToastUtil;

import java.net.HttpURLConnection;
import java.util.HashMap;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 身份认证
 */
public class IdcardAuthActivity extends BaseActivity {
    private LoadingDialog loadingDialog;

    private EditText et_name;
    private EditText et_idcard;
    private TextView  tv_ok;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_idcard_auth);
        loadingDialog=new LoadingDialog(this);
        initViews();
        setListeners();
    }

    private void initViews() {
        SecondTitle secondTitle=new SecondTitle(this);
        secondTitle.setTitle("身份认证");

        et_name=findViewById(R.id.et_name);
        et_idcard=findViewById(R.id.et_idcard);
        tv_ok=findViewById(R.id.tv_ok);
    }

    private void setListeners() {

        tv_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming makes whitespace-only input count as empty; the name is checked before
                // the card, so one tap shows at most one toast.
                String username=et_name.getText().toString().trim();
                String card=et_idcard.getText().toString().trim();
                if(TextUtils.isEmpty(username)){
                    ToastUtil.showShort(IdcardAuthActivity.this,"真实姓名不能为空");
                }else if(TextUtils.isEmpty(card)){
                    ToastUtil.showShort(IdcardAuthActivity.this,"身份证号不能为空");
                }else {
                    // The keys username and card are the names the server request receives the two
                    // fields under.
                    HashMap<String,String> param=new HashMap<String, String>();
                    param.put("username", username);
                    param.put("card",card);
                    // Nothing disables tv_ok while the request runs, so each extra tap that passes
                    // the checks sends another request.
                    loadingDialog.show();
                    HttpManager.getInstance(IdcardAuthActivity.this).create().tasksaveIdcard(param).enqueue(new retrofit2.Callback<ResponseBody>() {
                        @Override
                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                            loadingDialog.dismiss();
                            try {
                                // Retrofit gives a null body for non-2xx HTTP responses, so those
                                // replies land in the catch block and show the generic network
                                // error.
                                JSONObject jsonObject=new JSONObject(response.body().string());
                                int statusCode=jsonObject.getInt("statusCode");
                                if(statusCode== HttpURLConnection.HTTP_OK){
                                    // finish is called without setResult, so a caller that used
                                    // startActivityForResult receives RESULT_CANCELED.
                                    IdcardAuthActivity.this.finish();

                                }else {
                                    // On a non-200 statusCode the screen stays open with its
                                    // input, so the user can correct the fields and tap again.
                                    ToastUtil.showShort(IdcardAuthActivity.this,jsonObject.getString("message")); //提示
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                                ToastUtil.showShort(IdcardAuthActivity.this,"网络或服务器异常");
                            }
                        }

                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable t) {
                            loadingDialog.dismiss();
                            ToastUtil.showShort(IdcardAuthActivity.this,"网络或服务器异常");
                        }
                    });
                }
            }
        });
    }
}
