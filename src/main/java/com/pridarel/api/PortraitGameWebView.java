/*
 * Shows a URL in the com.tencent.smtt WebView beneath a title bar with back and close buttons, all
 * built in code. onCreate reads the "url" and "title" extras, wires up the JavaScript bridge and
 * URL client, loads the page and registers itself in NativeHelper.curWebView. Pages call
 * webviewController.refreshWebViewHeader to refresh the back button and title. GameWebViewClient
 * sends pay and app-start links to external apps and loads other links in place. onDestroy tears
 * down the web view, reports a pay result when a "payType" extra is present and clears curWebView
 * if it still points here.
 */
package com.pridarel.api;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.pridarel.pay.PayApi;
import com.pridarel.utils.AndroidBug5497Workaround;

public class PortraitGameWebView extends Activity {

    /**
     * Created in onCreate and destroyed in onDestroy; the button handlers and the JavaScript
     * bridge use it in between.
     */
    private WebView mWebView = null;
    private TextView mTitle = null;
    private TextView mBackBtn = null;
    private TextView mRightBtn = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        String urlStr = intent.getStringExtra("url");
        // A missing title extra leaves the title text empty.
        String titleStr = intent.getStringExtra("title");

        LinearLayout rootLayout = new LinearLayout(this);
        {
            rootLayout.setOrientation(LinearLayout.VERTICAL);

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            rootLayout.setLayoutParams(layoutParams);
        }

        RelativeLayout titleBarLayout = new RelativeLayout(this);
        {
            // Height 0 with weight 8 against the content's 92 gives the bar 8% of the height, e.g.
            // 80 px of a 1000 px screen.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, 0, 8);
            titleBarLayout.setLayoutParams(layoutParams);

            // Three equal colours make the gradient a flat fill.
            GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                    new int[]{0xFF0EB4EE, 0xFF0EB4EE, 0xFF0EB4EE});
            drawable.setCornerRadius(0);
            titleBarLayout.setBackgroundDrawable(drawable);

            rootLayout.addView(titleBarLayout);
        }

        // 返回
        mBackBtn = new TextView(this);
        {
            mBackBtn.setText("< 返回   ");
            // Hidden until a page calls refreshWebViewHeader while it has history to go back to.
            mBackBtn.setVisibility(View.INVISIBLE);
            mBackBtn.setTextColor(Color.parseColor("#ffffffff"));
            mBackBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
            mBackBtn.setGravity(Gravity.CENTER_VERTICAL);

            mBackBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    backBtnClicked();
                }
            });

            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            // Margins are raw pixels, not dp.
            layoutParams.setMargins(10, 0, 0, 0);

            titleBarLayout.addView(mBackBtn, layoutParams);
        }

        // 标题
        mTitle = new TextView(this);
        {
            mTitle.setText(titleStr);
            mTitle.setTextColor(Color.parseColor("#ffffffff"));
            mTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
            mTitle.setGravity(Gravity.CENTER_VERTICAL);

            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

            titleBarLayout.addView(mTitle, layoutParams);
        }

        // 关闭
        mRightBtn = new TextView(this);
        {
            mRightBtn.setText("关闭");
            mRightBtn.setTextColor(Color.parseColor("#ffffffff"));
            mRightBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
            mRightBtn.setGravity(Gravity.CENTER_VERTICAL);

            mRightBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    rightBtnClicked();
                }
            });

            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            layoutParams.setMargins(0, 0, 10, 0);

            titleBarLayout.addView(mRightBtn, layoutParams);
        }

        FrameLayout contentLayout = new FrameLayout(this);
        {
            contentLayout.setBackgroundColor(Color.parseColor("#96C8FF"));
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, 0, 92);
            contentLayout.setLayoutParams(layoutParams);

            rootLayout.addView(contentLayout);
        }

        // web view
        mWebView = new WebView(this);
        {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mWebView.setLayoutParams(layoutParams);
            contentLayout.addView(mWebView);
        }


        WebSettings webSettings = mWebView.getSettings();
        // JavaScript must be on for pages to reach the webviewController bridge.
        webSettings.setJavaScriptEnabled(true);

        // Pages call this object as window.webviewController.
        mWebView.addJavascriptInterface(new JsInteraction(), "webviewController");

        mWebView.setWebViewClient(new GameWebViewClient());
        mWebView.setWebChromeClient(new WebChromeClient());

        // 重新设置useragent
        String ua = mWebView.getSettings().getUserAgentString();
        // Pages can detect this container by the " pridarel_android" suffix; keep the leading space.
        mWebView.getSettings().setUserAgentString(ua + " pridarel_android");

        setContentView(rootLayout);

        // curWebView is set only after loading starts, so closePortraitWebView has no page to
        // close before this point.
        mWebView.loadUrl(urlStr);
        NativeHelper.curWebView = this;


        // Applies AndroidBug5497Workaround to this activity.
        AndroidBug5497Workaround.assistActivity(this);
    }

    @Override
    protected void onDestroy() {
        if (mWebView != null) {
            // The view is detached from its parent before destroy so the layout no longer holds
            // it.
            ViewGroup parent = (ViewGroup)mWebView.getParent();
            if (parent != null)
                parent.removeView(mWebView);
            mWebView.removeAllViews();
            mWebView.destroy();
        }

        // A pay page (opened by H5Api.agent) is done: the game confirms the order with its server.
        String payType = getIntent().getStringExtra("payType");
        // Pages opened without a payType extra report nothing.
        if (payType != null) {
            PayApi.onPayResult(payType, 0);
        }
        // Cleared only when it still points here, so a newer page that registered since is kept.
        if (NativeHelper.curWebView == this) {
            NativeHelper.curWebView = null;
        }

        super.onDestroy();
    }

    private void backBtnClicked() {
        // With no history the tap does nothing; the button is hidden then anyway.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        }
    }

    private void rightBtnClicked() {
        finish();
    }

    public class JsInteraction {
        /**
         * Calls from JavaScript can arrive off the UI thread, so view changes are posted to the
         * main looper.
         */
        private Handler handler = new Handler(Looper.getMainLooper());

        @JavascriptInterface
        public void refreshWebViewHeader(final String title, final String rightBtnTitle, final String rightBtnUrl) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Back shows only when the web view has history; an empty title keeps the
                    // current text.
                    mBackBtn.setVisibility(mWebView.canGoBack() ? View.VISIBLE : View.INVISIBLE);
                    if (!TextUtils.isEmpty(title)) {
                        mTitle.setText(title);
                    }
                }
            });
        }
    }

    private class GameWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // The lowercase match lets weixin pay links of any case go to the app instead of the
            // page.
            if (url.toLowerCase().startsWith("weixin://wap/pay?")) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                try {
                    // With no app to handle the link, the error is logged and the page stays as it
                    // was.
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            } else {
                if (parseScheme(url)) {
                    try {
                        // Parses an intent: URI; the component and selector are cleared so the
                        // intent resolves by its data and the BROWSABLE category.
                        Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.setComponent(null);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                            intent.setSelector(null);
                        }
                        startActivity(intent);
                        return true;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // Ordinary links are loaded in this same view.
                    view.loadUrl(url);
                }
                // TBS. The link was loaded above, or its app failed to start: either way the web
                // view must not load it itself.
                super.shouldOverrideUrlLoading(view, url);
            }
            // Always true, so the web view never loads a URL on its own; every link goes through
            // the branches above.
            return true;
        }
        public boolean parseScheme(String url) {
            url = url.toLowerCase();
            if (url.contains("platformapi/startapp")) {
                return true;
            } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M && url.contains("platformapi") && url.contains("startapp")) {
                return true;
            }
            return false;
        }
    }
}
