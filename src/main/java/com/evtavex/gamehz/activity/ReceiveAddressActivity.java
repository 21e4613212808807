/*
 * Collects a recipient's name, phone and address, then returns them to the calling screen as an
 * activity result. The region comes from SelectAddressDialog. That dialog is fed the province,
 * city and district list that onCreate parses once from the bundled address.json. The save button
 * joins the chosen region text to the typed street detail and finishes with RESULT_OK, so the
 * caller reads the "name", "phone" and "address" extras.
 */
package com.evtavex.gamehz.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evtavex.gamehz.R;
import com.evtavex.gamehz.bean.AddressBean;
import com.evtavex.gamehz.dialog.SelectAddressDialog;
import com.evtavex.gamehz.utils.SecondTitle;

import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * 收货地址
 */
public class ReceiveAddressActivity extends BaseActivity {

    private EditText et_name;
    private EditText et_phone;
    private TextView tv_area;
    private EditText et_address;
    private TextView tv_save;
    /**
     * Region data handed to SelectAddressDialog on every tap of tv_area; it becomes an empty list
     * when the asset cannot be opened or parsed.
     */
    private List<AddressBean> addressBeanList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_receiveaddress);

        initViews();
        setListeners();
        // Loaded synchronously before onCreate returns, so the list is in place before any tap can
        // open the dialog.
        addressBeanList = getAddressData();
    }

    /**
     * 省市区数据，在assets/address.json中
     */
    private List<AddressBean> getAddressData() {
        // A failure to open, decode or parse falls to the catch below and yields an empty list, so
        // the dialog offers no choices instead of the screen crashing.
        try (InputStreamReader reader = new InputStreamReader(getAssets().open("address.json"), "UTF-8")) {
            return new Gson().fromJson(reader, new TypeToken<List<AddressBean>>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }

    private void initViews() {
        SecondTitle secondTitle = new SecondTitle(this);
        secondTitle.setTitle("收货地址");

        et_name = findViewById(R.id.et_name);
        et_phone = findViewById(R.id.et_phone);
        tv_area = findViewById(R.id.tv_area);
        et_address = findViewById(R.id.et_address);
        tv_save = findViewById(R.id.tv_save);
    }

    private void setListeners() {
        tv_area.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SelectAddressDialog selectAddressDialog = new SelectAddressDialog(ReceiveAddressActivity.this, addressBeanList);
                selectAddressDialog.setOnOkCallback(new SelectAddressDialog.OnOkCallback() {
                    @Override
                    public void ok(String address) {
                        // The picked region replaces the label's text and later becomes the prefix
                        // of the saved address.
                        tv_area.setText(address);
                    }
                });
                selectAddressDialog.show();
            }
        });

        tv_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("name", et_name.getText().toString().trim());
                intent.putExtra("phone", et_phone.getText().toString().trim());
                // Region and detail are joined with no separator: region "Region A" plus detail
                // "12 Road" gives "Region A12 Road". No field is checked for emptiness, so blank
                // inputs come back as empty strings.
                intent.putExtra("address", tv_area.getText().toString() + et_address.getText().toString().trim());
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }
}
