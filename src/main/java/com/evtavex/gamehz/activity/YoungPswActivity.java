/*
 * Collects a four-character password to turn juvenile mode on or off. A text field takes the input
 * while four TextViews show one asterisk per typed character. Tapping the row refocuses the field
 * and opens the keyboard. As soon as the trimmed input reaches four characters, the password is
 * sent with a type chosen from the juvenileSwitch extra, and the screen closes on success.
 */
package com.evtavex.gamehz.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtavex.gamehz.R;
import com.evtavex.gamehz.dialog.LoadingDialog;
import com.evtavex.gamehz.manager.HttpManager;
import com.evtavex.gamehz.utils.SecondTitle;
import com.evtavex.gamehz.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 青少年模式开启/关闭密码
 */

public class YoungPswActivity extends BaseActivity {
    private EditText et_psw;
    private LinearLayout ll_psw;
    private TextView tv_0;
    private TextView tv_1;
    private TextView tv_2;
    private TextView tv_3;
    /**
     * The four mask cells in display order, filled by initViews.
     */
    private List<TextView> tvs;

    /**
     * Current mode passed in by YoungModeActivity; 0, or a missing extra, means off.
     */
    private int juvenileSwitch;
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_young_psw);
        tvs = new ArrayList<>();
        loadingDialog = new LoadingDialog(this);
        juvenileSwitch = getIntent().getIntExtra("juvenileSwitch", 0);

        initViews();
        setListeners();
    }

    private void initViews() {
        SecondTitle secondTitle = new SecondTitle(this);
        secondTitle.setTitle("青少年模式");
        ll_psw = findViewById(R.id.ll_psw);
        et_psw = findViewById(R.id.et_pswy);
        // Focus is requested up front so typing goes to the password field.
        et_psw.requestFocus();
        tv_0 = findViewById(R.id.tv_0);
        tv_1 = findViewById(R.id.tv_1);
        tv_2 = findViewById(R.id.tv_2);
        tv_3 = findViewById(R.id.tv_3);
        tvs.add(tv_0);
        tvs.add(tv_1);
        tvs.add(tv_2);
        tvs.add(tv_3);
    }

    private void setListeners() {
        ll_psw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InputMethodManager imm =
                        (InputMethodManager) et_psw.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                // The keyboard is opened only when the input service is available.
                if (imm != null) {
                    et_psw.requestFocus();
                    imm.showSoftInput(et_psw, 0);
                }
            }
        });

        et_psw.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String psw = editable.toString().trim();
                for (TextView textView : tvs) {
                    // Clearing all cells first makes deletion show correctly: after a character is
                    // removed, its cell goes blank.
                    textView.setText("");
                }
                char[] pswcs = psw.toCharArray();
                for (int i = 0; i < pswcs.length; i++) {
                    try {
                        // If more than four characters arrive, the index runs past the four cells
                        // and that exception is caught, so only four asterisks ever show; input
                        // 12345 would show ****.
                        tvs.get(i).setText("*");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Fires at exactly four characters, and again each time the length comes back to
                // four, as after a delete and retype; a rejected attempt leaves the input in
                // place.
                if (psw.length() == 4) {
                    youngmodeswitch(psw);
                }
            }
        });
    }

    private void youngmodeswitch(String psw) {
        Map<String, String> map = new HashMap<>();
        map.put("pwd", psw);
        // Type 1 asks to turn the mode on when it is off (0); type 2 asks to turn it off.
        if (juvenileSwitch == 0) {
            map.put("type", "1");
        } else {
            map.put("type", "2");
        }
        loadingDialog.show();
        HttpManager.getInstance(this).create()
                .youngmodeSwitch(map)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        loadingDialog.dismiss();
                        try {
                            JSONObject jsonObject = new JSONObject(response.body().string());
                            int statusCode = jsonObject.getInt("statusCode");
                            if (statusCode == 200) {
                                // Closing returns to YoungModeActivity, whose onResume reloads the
                                // new state.
                                YoungPswActivity.this.finish();
                            } else {
                                // A rejected password shows the server's message and keeps the
                                // screen open.
                                ToastUtil.showShort(YoungPswActivity.this, jsonObject.getString("message"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            ToastUtil.showShort(YoungPswActivity.this, "网络或服务器异常");
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        loadingDialog.dismiss();
                        ToastUtil.showShort(YoungPswActivity.this, "网络或服务器异常");
                    }
                });
    }
}
