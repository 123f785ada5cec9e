package com.android.common.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Display;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.velnomex.app_frame.R;

/**
 * LinearLayout whose height is capped at maxHeight. The cap is worked out once at construction
 * from a screen-height ratio and an optional dimension.
 */
public class MaxHLinearLayout extends LinearLayout {

    // ------------------------------------------------------------------------
    // Member variables
    // ------------------------------------------------------------------------

    private float heightRatio = 0.6f;
    /**
     * Stays 0 unless the dimension attribute is set, and 0 means only the ratio applies.
     */
    private float maxHeight = 0;

    // ------------------------------------------------------------------------
    // Constructor
    // ------------------------------------------------------------------------

    public MaxHLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context, attrs);
        // Must run after readAttributes so that the attribute values are taken into account.
        clampMaxHeight();
    }

    public MaxHLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
        clampMaxHeight();
    }

    public MaxHLinearLayout(Context context) {
        super(context);
        // With no attributes the cap is 0.6 of the screen height.
        clampMaxHeight();
    }

    // ------------------------------------------------------------------------
    // Private methods
    // ------------------------------------------------------------------------

    private void readAttributes(Context context, AttributeSet attrs) {
        final TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.MaxHeightView);

        // Only attributes actually present are visited, so absent ones keep the field defaults.
        final int N = a.getIndexCount();
        for (int i = 0; i < N; ++i) {
            int attr = a.getIndex(i);
            if (attr == R.styleable.MaxHeightView_mhv_HeightRatio) {
                heightRatio = a.getFloat(attr, 0.6f);
            } else if (attr == R.styleable.MaxHeightView_mhv_HeightDimen) {
                maxHeight = a.getDimension(attr, 0);
            }
        }
        a.recycle();
    }

    /**
     * The result is the smaller of the dimension and ratio * screen height. For example, ratio 0.6
     * on a 1920 px display gives 1152, so a 1500 px dimension becomes 1152.
     */
    private void clampMaxHeight() {
        if (maxHeight <= 0) {
            // dimension could be less than zero if undefined at styled file
            // so use the ratio value
            maxHeight = (heightRatio * getScreenHeight(getContext()));
        } else {
            // both ratio and dimension are defined
            maxHeight = Math.min(maxHeight,
                    (heightRatio * getScreenHeight(getContext())));
        }
    }

    /**
     * Display height is read at construction time. Later size changes do not update the cap.
     */
    private int getScreenHeight(Context context) {
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        return display.getHeight();
    }

    // ------------------------------------------------------------------------
    // Overriden methods
    // ------------------------------------------------------------------------

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // In every mode, a size above maxHeight is lowered to it, truncated to int. The original
        // mode is kept when the spec is rebuilt.
        int height = MeasureSpec.getSize(heightMeasureSpec);
        final int mode = MeasureSpec.getMode(heightMeasureSpec);

        // clamp
        if (mode == MeasureSpec.EXACTLY && height > maxHeight) {
            height = (int) maxHeight;
        }

        if (mode == MeasureSpec.UNSPECIFIED && height > maxHeight) {
            height = (int) maxHeight;
        }

        if (mode == MeasureSpec.AT_MOST && height > maxHeight) {
            height = (int) maxHeight;
        }

        // re-measure
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, mode);

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
