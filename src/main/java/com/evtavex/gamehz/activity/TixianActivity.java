/*
 * Withdrawal form that loads the amount limits and fee rate and the most recent bank details,
 * checks the user's input, then submits a withdrawal request. gettixianrate stores the limits in
 * tixianrate, which tixian needs before it checks anything, and gettxlastbankinfo prefills the
 * bank account, bank name, name and phone fields. mUser, read once in onCreate, supplies the
 * balance used both for the displayed withdrawable amount and for the submit check. A successful
 * submission closes the screen.
 */
package com.evtavex.gamehz.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.evtavex.gamehz.R;
import com.evtavex.gamehz.bean.Tixianrate;
import com.evtavex.gamehz.bean.Txbankinfo;
import com.evtavex.gamehz.bean.User;
import com.evtavex.gamehz.dialog.LoadingDialog;
import com.evtavex.gamehz.manager.HttpManager;
import com.evtavex.gamehz.manager.UserManager;
import com.evtavex.gamehz.utils.SecondTitle;
import com.evtavex.gamehz.utils.ToastUtil;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TixianActivity extends BaseActivity {

    /**
     * Read once in onCreate; its amount is a decimal string compared through BigDecimal, so a
     * later balance change is not seen by this screen.
     */
    private User mUser;
    private LoadingDialog loadingDialog;

    private TextView tv_ktxmon, tv_shouxufei, tv_tixian;
    private EditText et_txmoney, et_bankaccount, et_bankname, et_uname, et_phone;
    /**
     * Null until a rate response parses successfully; tixian will not check or submit while it is
     * null.
     */
    private Tixianrate tixianrate = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tixian);
        loadingDialog = new LoadingDialog(this);
        mUser = UserManager.getInstance(this).getUser();
        initViews();
        setListeners();
        gettixianrate();
        gettxlastbankinfo();
    }

    /**
     * 获取提现金额配置数据
     */
    private void gettixianrate() {
        // Display rules below: withdrawable amount, input hint and fee percentage are all derived
        // from the parsed section object.
        Map<String, String> params = new HashMap<>();
        HttpManager.getInstance(this).create()
                .gettixianrate(params).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    JSONObject jsonObject = new JSONObject(response.body().string());
                    int statusCode = jsonObject.getInt("statusCode");
                    Gson gson = new Gson();
                    if (statusCode == 200) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        tixianrate = gson.fromJson(data.getString("section"), Tixianrate.class);
                        if (tixianrate != null) {
                            // The shown withdrawable amount is 0.00 when the balance is below
                            // minMoney, maxMoney when it is above maxMoney, and the balance
                            // otherwise. Example with min 10 and max 500: a balance of 3 shows
                            // 0.00, 800 shows 500, and 120 shows 120.
                            if (new BigDecimal(mUser.amount).compareTo(new BigDecimal(tixianrate.minMoney)) >= 0) {
                                if (new BigDecimal(mUser.amount).compareTo(new BigDecimal(tixianrate.maxMoney)) > 0) {
                                    tv_ktxmon.setText("可提现金额：" + tixianrate.maxMoney + "元");
                                } else {
                                    tv_ktxmon.setText("可提现金额：" + mUser.amount + "元");
                                }
                            } else {
                                tv_ktxmon.setText("可提现金额：0.00元");
                            }
                            et_txmoney.setHint("提现金额的范围是" + tixianrate.minMoney + "元-" + tixianrate.maxMoney + "元");
                            // The rate is a fraction shown as a percentage, so rate "0.05" reads
                            // 5.0%.
                            tv_shouxufei.setText("提现手续费/结算费率：" + Float.valueOf(tixianrate.rate) * 100 + "%");
                        }
                    }
                } catch (Exception e) {
                    // A non-numeric amount or limit makes BigDecimal throw, which lands here and
                    // shows the generic error toast.
                    e.printStackTrace();
                    ToastUtil.showShort(TixianActivity.this, "网络或服务器异常");
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                ToastUtil.showShort(TixianActivity.this, "网络或服务器异常");
            }
        });
    }

    /**
     * 获取最近一条银行卡及提现信息
     */
    private void gettxlastbankinfo() {
        // On 200, parses data.cashObj and, when it is present, fills the four bank fields; any
        // error or failure leaves them empty or as typed, with no message.
        Map<String, String> params = new HashMap<>();
        HttpManager.getInstance(this).create()
                .gettxlastbankinfo(params).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    JSONObject jsonObject = new JSONObject(response.body().string());
                    int statusCode = jsonObject.getInt("statusCode");
                    Gson gson = new Gson();
                    if (statusCode == 200) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        Txbankinfo info = gson.fromJson(data.getString("cashObj"), Txbankinfo.class);
                        if (info != null) {
                            et_bankaccount.setText(info.sbank);
                            et_bankname.setText(info.sbankName);
                            et_uname.setText(info.sname);
                            et_phone.setText(info.moblie);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

            }
        });
    }

    private void initViews() {
        SecondTitle title = new SecondTitle(this);
        title.setTitle("提现");
        title.setRight("提现记录", null);
        // The title's right-hand text opens TxRecordActivity.
        title.setOnRightClick(new SecondTitle.OnRightClick() {
            @Override
            public void action(TextView tv_right) {
                startActivity(new Intent(TixianActivity.this, TxRecordActivity.class));
            }
        });
        tv_ktxmon = findViewById(R.id.tv_ktxmon);
        et_txmoney = findViewById(R.id.et_txmoney);
        et_bankaccount = findViewById(R.id.et_bankaccount);
        et_bankname = findViewById(R.id.et_bankname);
        et_uname = findViewById(R.id.et_uname);
        et_phone = findViewById(R.id.et_phone);
        tv_shouxufei = findViewById(R.id.tv_shouxufei);
        tv_tixian = findViewById(R.id.tv_tixian);
    }

    private void setListeners() {
        tv_tixian.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tixian();
            }
        });
    }

    /**
     * Runs the checks in order and stops at the first failure with a toast: empty amount, below
     * minMoney, above maxMoney, above the user's balance, then an empty bank account, bank name,
     * name or phone. A non-numeric amount makes BigDecimal throw, and the outer catch drops it
     * without a message.
     */
    private void tixian() {
        try {
            // Every amount check needs the limits, so a click before they have loaded asks for
            // them again.
            if (tixianrate == null) {
                gettixianrate();
                return;
            }
            String amount = et_txmoney.getText().toString().trim();
            String bankacc = et_bankaccount.getText().toString().trim();
            String bankname = et_bankname.getText().toString().trim();
            String uname = et_uname.getText().toString().trim();
            String phone = et_phone.getText().toString().trim();

            if (TextUtils.isEmpty(amount)) {
                ToastUtil.showShort(TixianActivity.this, "提现金额不能为空");
            } else if (new BigDecimal(amount).compareTo(new BigDecimal(tixianrate.minMoney)) < 0) {
                ToastUtil.showShort(TixianActivity.this, "最低提现金额不能小于" + tixianrate.minMoney);
            } else if (new BigDecimal(amount).compareTo(new BigDecimal(tixianrate.maxMoney)) > 0) {
                ToastUtil.showShort(TixianActivity.this, "最高提现金额不能大于" + tixianrate.maxMoney);
            } else if (new BigDecimal(amount).compareTo(new BigDecimal(mUser.amount)) > 0) {
                ToastUtil.showShort(TixianActivity.this, "提现金额不能大于用户金额");
            } else if (TextUtils.isEmpty(bankacc)) {
                ToastUtil.showShort(TixianActivity.this, "银行账号不能为空");
            } else if (TextUtils.isEmpty(bankname)) {
                ToastUtil.showShort(TixianActivity.this, "开户行名称不能为空");
            } else if (TextUtils.isEmpty(uname)) {
                ToastUtil.showShort(TixianActivity.this, "姓名不能为空");
            } else if (TextUtils.isEmpty(phone)) {
                ToastUtil.showShort(TixianActivity.this, "手机号不能为空");
            } else {
                Map<String, String> p = new HashMap<>();
                p.put("amount", amount);
                // The fee is the rate times the amount, rounded half-up to two decimals; for
                // example, rate 0.005 and amount 101 give 0.505, which is sent as 0.51.
                p.put("serverAmount", new BigDecimal(tixianrate.rate)
                        .multiply(new BigDecimal(amount)).setScale(2, RoundingMode.HALF_UP).toPlainString());
                p.put("mobile", phone);
                p.put("name", uname);
                p.put("bank", bankacc);
                p.put("bankName", bankname);
                loadingDialog.show();
                HttpManager.getInstance(this).create()
                        .tixiandeposit(p).enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        loadingDialog.dismiss();
                        try {
                            JSONObject jsonObject = new JSONObject(response.body().string());
                            int statusCode = jsonObject.getInt("statusCode");
                            // On 200 the screen closes; any other code shows the server's message
                            // and keeps the form filled for another try.
                            if (statusCode == 200) {
                                ToastUtil.showShort(TixianActivity.this, "提现申请提交成功");
                                finish();
                            } else {
                                ToastUtil.showShort(TixianActivity.this, jsonObject.getString("message"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            ToastUtil.showShort(TixianActivity.this, "网络或服务器异常");
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        loadingDialog.dismiss();
                        ToastUtil.showShort(TixianActivity.this, "网络或服务器异常");
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
