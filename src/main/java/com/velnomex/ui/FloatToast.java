package com.velnomex.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * A toast that can be shown from any context and thread (receivers, overlays, push handlers):
 * it is posted to the main thread with the application context.
 */
public class FloatToast {
    private final Context context;
    private final String text;

    private FloatToast(Context context, String text) {
        this.context = context.getApplicationContext();
        this.text = text;
    }

    public static FloatToast makeText(Context context, String text) {
        return new FloatToast(context, text);
    }

    public void show() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, text, Toast.LENGTH_LONG).show();
            }
        });
    }
}
