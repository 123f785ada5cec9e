package com.velnomex.web;

import android.os.Bundle;

import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

public class GoodsDetailWebActivity extends BaseWebActivity {

    WebViewClient detailWebViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            // Matching is by substring and the first branch wins, so a URL holding several markers
            // gets the earliest one's outcome.
            if (url.contains("shushanbao://127.0.0.1/toyexchanged")) { //玩具兑换
                finishWithResult(200);
            } else if (url.contains("shushanbao://127.0.0.1/earnxuebei")) { //赚取雪贝
                finishWithResult(300);
            } else if (url.contains("shushanbao://127.0.0.1/notvipback")) { //非VIP返回
                finishActivity();
            } else if (url.contains("shushanbao://127.0.0.1/notvipbuy")) { //非VIP购买
                finishWithResult(500);
            } else {
                webView.loadUrl(url);
            }
            return true;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        webView.setWebViewClient(detailWebViewClient);
    }
}
