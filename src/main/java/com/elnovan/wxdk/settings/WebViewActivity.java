package com.elnovan.wxdk.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONObject;

/** Shows the web page of the "click_url" extra, or of the "url" parameter of the app's link dualaid://page.da/aliWeb. */
public class WebViewActivity extends BaseActivity {

    public static void start(Context context, String url) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("click_url", url);
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** Opens the "url" of a web-jump message. */
    public static void start(Context context, JSONObject obj) {
        start(context, obj.optString("url"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        String url = getIntent().getStringExtra("click_url");
        if (url == null && getIntent().getData() != null) url = getIntent().getData().getQueryParameter("url");
        if (url != null) webView.loadUrl(url);
    }
}
