package com.obnetra.share.sdk.ui;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The share app's download page, opened when the app is not installed.
 */
public class MLifeWebActivity extends Activity {

    public static final String DOWNLOAD_URL = "https://life.com/download";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        webView.loadUrl(DOWNLOAD_URL);
    }
}
