package com.velnomex.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.velnomex.shushanbao.R;

/**
 * A row of one-digit boxes (the count comes from the layout attribute vcv_et_number). Typing a digit
 * moves on to the next box; once every box holds a digit the listener gets the whole code.
 */
public class VerificationCodeView extends LinearLayout {
    private int mEtNumber;
    private CodeFinishListener codeFinishListener;

    public interface CodeFinishListener {
        void onComplete(String content);
    }

    public VerificationCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.VerificationCodeView);
        mEtNumber = array.getInteger(R.styleable.VerificationCodeView_vcv_et_number, 4);
        array.recycle();
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        for (int i = 0; i < mEtNumber; i++) {
            addView(createBox(i));
        }
    }

    private EditText createBox(final int index) {
        EditText editText = new EditText(getContext());
        LayoutParams params = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
        editText.setLayoutParams(params);
        editText.setGravity(Gravity.CENTER);
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(1)});
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() == 0) {
                    return;
                }
                if (index < mEtNumber - 1) {
                    getChildAt(index + 1).requestFocus();
                }
                String content = getContent();
                if (content.length() == mEtNumber && codeFinishListener != null) {
                    codeFinishListener.onComplete(content);
                }
            }
        });
        return editText;
    }

    private String getContent() {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < mEtNumber; i++) {
            builder.append(((EditText) getChildAt(i)).getText());
        }
        return builder.toString();
    }

    public void setOnCodeFinishListener(CodeFinishListener listener) {
        this.codeFinishListener = listener;
    }

    public int getmEtNumber() {
        return mEtNumber;
    }
}
