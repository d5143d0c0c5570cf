/*
 * Relative layout measured as a fixed square whose side is a percentage of the screen's shorter
 * side, computed once at construction. The percentage defaults to 100 and may come from the
 * sizePercent attribute. onMeasure lets the parent measure the children first, then replaces the
 * view's own size with the square and logs it.
 */
package com.norvador.whatsmock.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.albert.whatsmock.free.R;
import com.norvador.whatsmock.utils.AppLogger;
import com.norvador.whatsmock.utils.UiUtils;

public class SquarePercentView extends RelativeLayout {

    private int size;
    private int percent = 100;

    public SquarePercentView(Context context) {
        super(context);
        readAttributes(null);
    }

    public SquarePercentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
    }

    public SquarePercentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(attrs);
    }

    private void readAttributes(AttributeSet attrs) {

        if(attrs != null) {
            TypedArray arr = null;
            try {
                arr = getContext().obtainStyledAttributes(attrs, R.styleable.SquarePercentView);
                percent = arr.getInt(R.styleable.SquarePercentView_sizePercent, percent);
                arr.recycle();
            } catch (Exception e) {
                // A failure here is printed and leaves the percentage at its current value.
                e.printStackTrace();
            }
        }

        // Example: a 720 by 1280 screen at 50 percent gives 360 pixels; the value is not
        // recomputed on later measure passes.
        size = (int) ((float) Math.min(UiUtils.getScreenWidth(), UiUtils.getScreenHeight()) * percent / 100);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The parent's measured size is discarded, but the children were already measured against
        // the original specs, not against this size.
        setMeasuredDimension(size, size);
        AppLogger.logError("SquarePercentView desiredSize = " + size);
    }
}
