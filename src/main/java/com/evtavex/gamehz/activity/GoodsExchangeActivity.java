/*
 * Shows an order form for exchanging goods and fills in the receiver's name, phone and address
 * chosen on ReceiveAddressActivity. Tapping the address row starts that screen for a result with
 * request code 1. onActivityResult copies its name, phone and address extras into the three text
 * views, but only when that code matches and the result is RESULT_OK.
 */
package com.evtavex.gamehz.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtavex.gamehz.R;
import com.evtavex.gamehz.utils.SecondTitle;

/**
 * 商品兑换
 */
public class GoodsExchangeActivity extends BaseActivity {

    private LinearLayout ll_seladdr;
    private TextView tv_name;
    private TextView tv_phone;
    private TextView tv_addr;
    private ImageView iv_goods;
    private TextView tv_goodsname;
    private TextView tv_goodsguig;
    private TextView  tv_ngold;
    private TextView  tv_goodsnum;
    private EditText et_mark;
    private TextView  tv_goldmoney;
    private TextView  tv_goldmoneyb;
    private TextView  tv_commitorder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goodsexchange);

        initViews();
        setListeners();
    }

    private void initViews() {
        SecondTitle secondTitle=new SecondTitle(this);
        secondTitle.setTitle("收货地址");

        ll_seladdr=findViewById(R.id.ll_seladdr);
        tv_name=findViewById(R.id.tv_name);
        tv_phone=findViewById(R.id.tv_phone);
        tv_addr=findViewById(R.id.tv_addr);
        iv_goods=findViewById(R.id.iv_goods);
        tv_goodsname=findViewById(R.id.tv_goodsname);
        tv_goodsguig=findViewById(R.id.tv_goodsguig);
        tv_ngold=findViewById(R.id.tv_ngold);
        tv_goodsnum=findViewById(R.id.tv_goodsnum);
        et_mark=findViewById(R.id.et_mark);
        tv_goldmoney=findViewById(R.id.tv_goldmoney);
        tv_goldmoneyb=findViewById(R.id.tv_goldmoneyb);
        tv_commitorder=findViewById(R.id.tv_commitorder);
    }

    private void setListeners() {
        ll_seladdr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(GoodsExchangeActivity.this,ReceiveAddressActivity.class);
                // Request code 1 is the value onActivityResult checks, so the two have to be
                // changed together.
                startActivityForResult(intent, 1);
            }
        });

        tv_commitorder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled return, such as pressing back on the address screen, fails the RESULT_OK
        // check and leaves any address already shown in place.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            // Each field is set from its own extra key, so a missing key affects only that one
            // view.
            tv_name.setText(data.getStringExtra("name"));
            tv_phone.setText(data.getStringExtra("phone"));
            tv_addr.setText(data.getStringExtra("address"));
        }
    }
}
