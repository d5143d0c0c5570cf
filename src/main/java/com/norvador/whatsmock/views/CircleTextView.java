/*
 * Measures a text view as usual, then widens the shorter side so the view becomes a square whose
 * side is the larger of the two measured dimensions.
 */
package com.norvador.whatsmock.views;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class CircleTextView extends AppCompatTextView {
    public CircleTextView(Context context) {
        super(context);
    }

    public CircleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int measuredHeight = getMeasuredHeight();
        int measuredWidth = getMeasuredWidth();

        // Both sides of the non-short-circuit & must be positive, so a zero width or height leaves
        // the parent's measurement untouched.
        boolean isSet = (measuredWidth > 0) & (measuredHeight > 0);

        if(isSet){
            // Example: a 40 by 24 measurement becomes 40 by 40.
            int measuredDimension = Math.max(measuredWidth, measuredHeight);
            setMeasuredDimension(measuredDimension, measuredDimension);
        }
    }
}
