/*
 * Shows a setup guide page that closes with result 100 once it navigates to the setcomplete link.
 * Any attempt to leave early, by back key or title bar, opens a confirm dialog instead. Confirming
 * exit finishes with the same result 100, so the caller cannot tell completion from quitting.
 */
package com.velnomex.web;

import android.content.DialogInterface;
import android.os.Bundle;

import com.velnomex.ui.CustomDialog;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

public class SetGuideWebActivity extends BaseWebActivity {

    WebViewClient guideWebViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            if (url.contains("shushanbao://127.0.0.1/setcomplete")) {
                finishWithResult(100);
            } else {
                webView.loadUrl(url);
            }
            return true;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        webView.setWebViewClient(guideWebViewClient);
    }

    @Override
    protected void onLeftBackward() {
        showExitDialog();
    }

    private void showExitDialog() {
        new CustomDialog.Builder(this)
                .setTitle("温馨提示")
                .setMessage("您尚未完成设置，将会影响您的使用，是否退出？")
                .setNegativeButton("退出", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finishWithResult(100);
                    }
                }).setPositiveButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create().show();
    }
}
