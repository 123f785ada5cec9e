package com.android.log;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.storage.ExternalStorage;
import com.velnomex.app_frame.R;

import java.io.InputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Displays today's log file from external storage once the password is entered
 */
public class LogActivity extends Activity {

    private View logLayout;
    private View passwordLayout;
    private TextView logView;
    private EditText passwordInput;
    private ScrollView scrollView;
    private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_exception_log);
        bindViews();
    }

    protected void bindViews() {
        scrollView = (ScrollView) findViewById(R.id.scroll_view);
        logLayout = findViewById(R.id.layout_log);
        logView = (TextView) findViewById(R.id.tv_log);
        // The log area stays hidden until the matching password is typed.
        logLayout.setVisibility(View.GONE);

        passwordLayout = findViewById(R.id.layout_pwd);
        passwordInput = (EditText) findViewById(R.id.et_pwd);
        passwordInput.addTextChangedListener(passwordWatcher);
    }

    private void loadTodayLog() {
        // The path is relative to the root chosen by ExternalStorage. The file name is today's
        // date as yyyy-MM-dd in the default time zone.
        String logPath = "/examplecorp/log/" + dateFormat.format(new Date()) + ".txt";
        ExternalStorage storageManager = ExternalStorage.getInstance();
        InputStream inputStream = storageManager.openFile(logPath);
        // A missing file yields a null stream and null data, so nothing is shown.
        byte[] data = storageManager.readAll(inputStream);
        if (data != null) {
            // The bytes are decoded with the platform default charset.
            logView.setText(new String(data));
            // The scroll is posted so that it runs after the new text has been laid out. Run right
            // away, it would use the old content height.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                }
            });
        }
    }

    private TextWatcher passwordWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Checked after every edit, so the log opens as soon as the full text matches, with no
            // submit step.
            if (passwordInput.getText().toString().equals("LOG_PASSWORD_PLACEHOLDER")) {
                passwordLayout.setVisibility(View.GONE);
                logLayout.setVisibility(View.VISIBLE);
                hideInputPanel(passwordInput);
                loadTodayLog();
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume-down skips super.onKeyDown and is reported as not handled.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 隐藏输入法
     */
    public void hideInputPanel(EditText input) {
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(input.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

}
