/*
 * Hosts one page in a Tencent X5 WebView under a custom title bar, loading the "url" and "title"
 * intent extras. onCreate sets up the status bar, inflates the layout, binds the views and
 * configures the web settings before it loads the page, so a subclass that swaps a client must do
 * it after super.onCreate. The back key and the title bar's back controls all go through
 * onBackAction. It walks page history only when canBack is true and otherwise calls the
 * overridable onLeftBackward.
 */
package com.velnomex.web;

import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velnomex.base.BaseActivity;
import com.velnomex.base.StatusBarHelper;
import com.velnomex.shushanbao.R;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

public class BaseWebActivity extends BaseActivity implements View.OnClickListener {

    protected String url;
    protected String title;

    protected WebView webView;
    private ProgressBar progressBar;
    private ImageView leftBackImage;
    private TextView titleBackText;
    private TextView titleText;
    private TextView titleRightText;

    /**
     * Read once in initViews during onCreate to show or hide the right title button, and again on
     * every back action. A subclass must call setCanBack before super.onCreate for the button's
     * visibility to follow it.
     */
    private boolean canBack = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        initStatusBar();
        setContentView(R.layout.base_web_activity);

        initViews();

        initWebSettings();

        // A missing or empty title leaves whatever text the layout gives the title view.
        title = getIntent().getStringExtra("title");
        if (!TextUtils.isEmpty(title)) {
            titleText.setText(title);
        }

        // Loaded after initWebSettings so JavaScript and both clients are already in place for the
        // first page.
        url = getIntent().getStringExtra("url");
        Log.i("BaseWebActivity", "url=" + url);
        webView.loadUrl(url);
    }

    private void initStatusBar() {
        StatusBarHelper statusBarHelper = StatusBarHelper.getInstance();
        statusBarHelper.setTranslucentStatus(true, this);
        statusBarHelper.setFullScreen(true, this);
        statusBarHelper.setDarkStatusIcon(false, this);
    }

    private void initViews() {

        webView = (WebView) findViewById(R.id.base_web_webview);
        progressBar = (ProgressBar) findViewById(R.id.base_web_progress_bar);
        titleText = (TextView) findViewById(R.id.base_web_title_tv);

        leftBackImage = (ImageView) findViewById(R.id.base_web_left_back_img);
        leftBackImage.setOnClickListener(this);
        titleBackText = (TextView) findViewById(R.id.base_web_title_back_tv);
        titleBackText.setOnClickListener(this);

        titleRightText = (TextView) findViewById(R.id.base_web_title_right_tv);
        titleRightText.setOnClickListener(this);

        // Only decided here, so a setCanBack call made after onCreate does not change the button.
        if (canBack) {
            titleRightText.setVisibility(View.VISIBLE);
        } else {
            titleRightText.setVisibility(View.GONE);
        }
    }

    /**
     * Keeps every link navigation inside this WebView by loading the URL itself and returning
     * true.
     */
    WebViewClient webViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }
    };

    WebChromeClient webChromeClient = new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView webView, int newProgress) {
            super.onProgressChanged(webView, newProgress);
        }
    };

    /**
     * Wide viewport with overview mode fits the page to the screen width, and a text zoom of 100
     * keeps page text at its own size regardless of the system font scale.
     */
    private void initWebSettings() {
        WebSettings webSettings = webView.getSettings();
        webSettings.setSupportZoom(true);//支持缩放
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setLoadsImagesAutomatically(true); //支持自动加载图片
        webSettings.setBlockNetworkImage(false);
        webSettings.setTextZoom(100);
        webSettings.setJavaScriptEnabled(true); //允许JS执行

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(0);
        }

        webView.setWebChromeClient(webChromeClient);
        webView.setWebViewClient(webViewClient);
    }

    protected void onLeftBackward() {
        Log.i("BaseWebActivity", "onLeftBackward()");
        finishActivity();
    }

    /**
     * The back key is always consumed and returns true, so the system never finishes the activity
     * by itself and only onBackAction decides.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackAction();
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.base_web_left_back_img:
            case R.id.base_web_title_back_tv:
                onBackAction();
                break;
            // The right button skips page history and goes straight to onLeftBackward, even when
            // canBack is true.
            case R.id.base_web_title_right_tv:
                onLeftBackward();
                break;
        }
    }

    /**
     * With canBack true, back steps through visited pages and leaves only once the history is
     * empty; with it false, back leaves at once.
     */
    private void onBackAction() {
        if (canBack) {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                onLeftBackward();
            }
        } else {
            onLeftBackward();
        }
    }

    public boolean isCanBack() {
        return canBack;
    }

    public void setCanBack(boolean canBack) {
        this.canBack = canBack;
    }
}
