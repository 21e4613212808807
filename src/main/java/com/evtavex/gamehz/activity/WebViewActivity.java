/*
 * Shows the page given by the "url" extra inside the app, under a title taken from the "name"
 * extra, with JavaScript enabled.
 */
package com.evtavex.gamehz.activity;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evtavex.gamehz.R;
import com.evtavex.gamehz.utils.SecondTitle;

/**
 * 网页，extras "url" 和 "name"
 */
public class WebViewActivity extends BaseActivity {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);

        Intent intent = getIntent();
        SecondTitle secondTitle = new SecondTitle(this);
        secondTitle.setTitle(intent.getStringExtra("name"));

        webView = findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps followed links loading in this WebView instead of handing
        // them to an external browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(intent.getStringExtra("url"));
    }
}
