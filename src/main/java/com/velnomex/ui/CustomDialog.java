package com.velnomex.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.velnomex.app_frame.R;

/**
 * A dialog on the custom_dialog layout: title, message and up to two buttons, built by Builder.
 */
public class CustomDialog extends Dialog {

    public CustomDialog(Context context) {
        super(context, R.style.Dialog_Translucent_Background);
    }

    public static class Builder {
        private Context context;
        private String title;
        private String message;
        private String positiveText;
        private String negativeText;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            this.positiveText = text;
            this.positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            this.negativeText = text;
            this.negativeListener = listener;
            return this;
        }

        public CustomDialog create() {
            final CustomDialog dialog = new CustomDialog(context);
            dialog.setContentView(R.layout.custom_dialog);
            TextView titleView = (TextView) dialog.findViewById(R.id.dialog_title);
            if (title == null) {
                dialog.findViewById(R.id.dialog_title_layout).setVisibility(View.GONE);
            } else {
                titleView.setText(title);
            }
            ((TextView) dialog.findViewById(R.id.dialog_msg_tv)).setText(message);
            bindButton(dialog, (Button) dialog.findViewById(R.id.dialog_ok_btn), positiveText,
                    positiveListener, DialogInterface.BUTTON_POSITIVE);
            bindButton(dialog, (Button) dialog.findViewById(R.id.dialog_cancel_btn), negativeText,
                    negativeListener, DialogInterface.BUTTON_NEGATIVE);
            if (positiveText == null || negativeText == null) {
                dialog.findViewById(R.id.dialog_bottom_divide).setVisibility(View.GONE);
            }
            return dialog;
        }

        private void bindButton(final CustomDialog dialog, Button button, String text,
                                final DialogInterface.OnClickListener listener, final int which) {
            if (text == null) {
                button.setVisibility(View.GONE);
                return;
            }
            button.setText(text);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener == null) {
                        dialog.dismiss();
                    } else {
                        listener.onClick(dialog, which);
                    }
                }
            });
        }
    }
}
