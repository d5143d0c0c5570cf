/*
 * Caps the measured width of a relative layout at a percentage of the screen's shorter side. The
 * percentage is read once at construction from the maxWidthPercent attribute, and onMeasure
 * applies the cap after the parent has measured.
 */
package com.norvador.whatsmock.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.albert.whatsmock.free.R;
import com.norvador.whatsmock.utils.UiUtils;

public class ConversationRelativeLayout extends RelativeLayout {

    /**
     * Percent of min(screen width, screen height); stays 80 when there are no attributes, the
     * attribute is absent, or reading it throws.
     */
    private int widthPercent = 80;

    public ConversationRelativeLayout(Context context) {
        super(context);
        readAttributes(null);
    }

    public ConversationRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
    }

    public ConversationRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(attrs);
    }

    private void readAttributes(AttributeSet attrs) {
        if(attrs != null) {
            TypedArray arr = null;
            try {
                arr = getContext().obtainStyledAttributes(attrs, R.styleable.ConversationRelativeLayout);
                widthPercent = arr.getInt(R.styleable.ConversationRelativeLayout_maxWidthPercent, widthPercent);
                arr.recycle();
            } catch (Exception e) {
                // Any exception while reading attributes is printed and leaves the current
                // percentage in place.
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width = getMeasuredWidth();
        if(width > 0) {

            int height = getMeasuredHeight();
            // Example: a 1080 by 1920 screen at 80 percent gives 1080 * 80 / 100 = 864 pixels.
            int maxWidth = (int) ((float) Math.min(UiUtils.getScreenWidth(), UiUtils.getScreenHeight()) * widthPercent / 100);

            // Only a wider result is shrunk, and the height keeps the parent's measurement.
            if (width > maxWidth) {
                setMeasuredDimension(maxWidth, height);
            }
        }
    }
}
