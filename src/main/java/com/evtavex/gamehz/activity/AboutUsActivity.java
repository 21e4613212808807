/*
 * Shows the about-us screen with two rows, each opening WebViewActivity on a fixed page. The page
 * address goes in the "url" extra and its title in the "name" extra. onCreate sets the layout
 * before initViews looks up the rows. setListeners must run after that lookup, since it attaches
 * to those fields.
 */
package com.evtavex.gamehz.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.evtavex.gamehz.R;
import com.evtavex.gamehz.utils.SecondTitle;

/**
 * 关于我们页
 */

public class AboutUsActivity extends BaseActivity {

    private LinearLayout ll_userservice;
    private LinearLayout ll_privatezc;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        initViews();
        setListeners();
    }

    /**
     * SecondTitle is built on this activity after the layout is set, then given the title text.
     * The two rows are kept in fields so setListeners can attach to them.
     */
    private void initViews() {
        SecondTitle tv_title = new SecondTitle(this);
        tv_title.setTitle("关于我们");

        ll_userservice = findViewById(R.id.ll_userservice);
        ll_privatezc = findViewById(R.id.ll_privatezc);
    }

    private void setListeners() {
        ll_userservice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(AboutUsActivity.this, WebViewActivity.class);
                intent.putExtra("url", "http://www.site.example/xxsd_pc/xxsd_yhxy.html");
                intent.putExtra("name", "《用户服务协议》");
                startActivity(intent);
            }
        });
        ll_privatezc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(AboutUsActivity.this, WebViewActivity.class);
                intent.putExtra("url", "http://www.site.example/xxsd_pc/xxsd_yisi.html");
                intent.putExtra("name", "《隐私政策》");
                startActivity(intent);
            }
        });
    }
}
