package com.velnomex.ui;

import android.app.Dialog;
import android.content.Context;

import com.velnomex.shushanbao.R;

/**
 * A small spinning progress dialog shown while a request runs.
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context, int themeResId) {
        super(context, themeResId);
        setContentView(R.layout.dialog_loading);
    }
}
