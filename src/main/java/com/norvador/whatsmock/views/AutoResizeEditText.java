package com.norvador.whatsmock.views;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;

/**
 * Emoji edit text that shrinks its text size so the whole text fits inside the view. The size set
 * in the layout is the largest size; it never goes below 12 sp.
 */
public class AutoResizeEditText extends CustomEditText {

    // Largest text size in pixels (the size the view was created with).
    private float maxTextSize;
    // Smallest text size in pixels.
    private float minTextSize;

    public AutoResizeEditText(Context context) {
        super(context);
        init();
    }

    public AutoResizeEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AutoResizeEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        maxTextSize = getTextSize();
        minTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics());
        adjustTextSize();
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        adjustTextSize();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != oldw || h != oldh) {
            adjustTextSize();
        }
    }

    @Override
    public void setTypeface(Typeface tf) {
        super.setTypeface(tf);
        // Another font takes another width, so the size is worked out again.
        adjustTextSize();
    }

    /**
     * Picks the largest size between the minimum and the maximum at which the text fits the
     * available height (binary search to half a pixel).
     */
    private void adjustTextSize() {
        // Called from the superclass constructor before the sizes are known.
        if (maxTextSize <= 0) {
            return;
        }
        int availableWidth = getWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
        int availableHeight = getHeight() - getCompoundPaddingTop() - getCompoundPaddingBottom();
        if (availableWidth <= 0 || availableHeight <= 0) {
            return;
        }

        CharSequence text = getText() == null ? "" : getText();
        TextPaint paint = new TextPaint(getPaint());

        float size = maxTextSize;
        if (!fits(text, paint, maxTextSize, availableWidth, availableHeight)) {
            float low = minTextSize;
            float high = maxTextSize;
            size = minTextSize;
            while (high - low > 0.5f) {
                float mid = (low + high) / 2;
                if (fits(text, paint, mid, availableWidth, availableHeight)) {
                    size = mid;
                    low = mid;
                } else {
                    high = mid;
                }
            }
        }

        if (Math.abs(getTextSize() - size) > 0.1f) {
            super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }

    private boolean fits(CharSequence text, TextPaint paint, float textSize, int width, int height) {
        paint.setTextSize(textSize);
        StaticLayout layout = new StaticLayout(text, paint, width, Layout.Alignment.ALIGN_NORMAL,
                getLineSpacingMultiplier(), getLineSpacingExtra(), true);
        return layout.getHeight() <= height;
    }
}
