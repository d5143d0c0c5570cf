package com.norvador.whatsmock.views;

import android.content.Context;
import android.util.AttributeSet;

import com.makeramen.roundedimageview.RoundedImageView;

/**
 * Round profile picture. The image is cropped to fill the circle; the border width is in pixels.
 */
public class CircleImageView extends RoundedImageView {

    public CircleImageView(Context context) {
        super(context);
        init();
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setOval(true);
        setScaleType(ScaleType.CENTER_CROP);
    }

    /**
     * Sets the border width in pixels (0 removes the border).
     */
    @Override
    public void setBorderWidth(int borderWidth) {
        super.setBorderWidth((float) borderWidth);
    }
}
