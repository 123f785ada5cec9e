/*
 * Shows a parent settings page where back walks page history and leaving returns a result to the
 * caller. Its WebChromeClient answers file inputs in the page by opening the system image picker.
 * Which chooser hook fires decides whether the page's callback is held in the single-URI field or
 * the URI-array field. onActivityResult later hands the picked image to that callback and clears
 * it.
 */
package com.velnomex.web;

import android.annotation.TargetApi;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

public class ParentSetWebActivity extends BaseWebActivity {

    private final static String TAG = ParentSetWebActivity.class.getSimpleName();

    private final static int FILECHOOSER_RESULTCODE = 600;

    private ValueCallback<Uri> fileCallback;
    private ValueCallback<Uri[]> fileCallbackArray;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Must run before super.onCreate, because initViews reads canBack there to show the right
        // title button.
        setCanBack(true);
        super.onCreate(savedInstanceState);

        // Replaces the chrome client that super.onCreate installed.
        webView.setWebChromeClient(fileChooserClient);
    }

    WebChromeClient fileChooserClient = new WebChromeClient() {
        @Override
        public void openFileChooser(ValueCallback<Uri> filePathCallback,
                                    String acceptType, String capture) {
            fileCallback = filePathCallback;
            openImageChooser();
        }

        @Override
        public boolean onShowFileChooser(WebView webView,
                                         ValueCallback<Uri[]> filePathCallback,
                                         FileChooserParams fileChooserParams) {
            // Returning true claims the request, so the callback must later get a value, which
            // handleLollipopResult supplies even on cancel.
            fileCallbackArray = filePathCallback;
            openImageChooser();
            return true;
        }

    };

    private void openImageChooser() {
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("image/*");
        startActivityForResultAllow(Intent.createChooser(i, "Image Chooser"), FILECHOOSER_RESULTCODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Results for other request codes, or ones arriving when no callback is pending, are
        // ignored.
        if (requestCode == FILECHOOSER_RESULTCODE && (fileCallback != null || fileCallbackArray != null)) {
            Uri result = null;
            if (intent != null && resultCode == RESULT_OK) {
                result = intent.getData();
            }

            // If both callbacks are pending, only the array one is answered and the single one
            // stays set.
            if (fileCallbackArray != null) {
                handleLollipopResult(requestCode, resultCode, intent);
            } else if (fileCallback != null) {
                fileCallback.onReceiveValue(result);
                fileCallback = null;
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void handleLollipopResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == FILECHOOSER_RESULTCODE) {
            if (fileCallbackArray == null)
                return;
            Uri[] results = null;
            // Check that the response is a good one
            if (resultCode == RESULT_OK) {
                if (intent != null) {
                    String dataString = intent.getDataString();
                    ClipData clipData = intent.getClipData();
                    if (clipData != null) {
                        results = new Uri[clipData.getItemCount()];
                        for (int i = 0; i < clipData.getItemCount(); i++) {
                            ClipData.Item item = clipData.getItemAt(i);
                            results[i] = item.getUri();
                        }
                    }
                    // A data string replaces any clip items collected above, so one URI is
                    // returned whenever it is present.
                    if (dataString != null)
                        results = new Uri[]{Uri.parse(dataString)};
                }
            }
            fileCallbackArray.onReceiveValue(results);
            fileCallbackArray = null;
        }
    }

    @Override
    protected void onLeftBackward() {
        Log.i(TAG, "onLeftBackward()");
        finishWithResult(400);
    }
}
