package com.evtavex.gamehz.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.evtavex.gamehz.manager.ActivitysManager;

/**
 * Base of the app's screens: each one is registered in ActivitysManager while it lives.
 */
public class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivitysManager.getInstance().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivitysManager.getInstance().removeActivity(this);
    }
}
