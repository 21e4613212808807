/*
 * Shows the personal-info edit layout; no views are looked up and no listeners are attached.
 */
package com.evtavex.gamehz.activity;

import android.os.Bundle;

import com.evtavex.gamehz.R;

/**
 * 个人信息修改页
 */

public class AlterUserActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alter_user);
    }
}
