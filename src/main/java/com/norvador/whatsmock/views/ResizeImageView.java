/*
 * Rounded image view that measures normally and then forces its height to equal its measured
 * width. It also carries a bitmap width and height through plain getters and setters, both
 * starting at 0.
 */
package com.norvador.whatsmock.views;

import android.content.Context;
import android.util.AttributeSet;

import com.makeramen.roundedimageview.RoundedImageView;

public class ResizeImageView extends RoundedImageView {

    private int bitmapWidth;
    private int bitmapHeight;

    public ResizeImageView(Context context) {
        super(context);
    }

    public ResizeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ResizeImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = this.getMeasuredWidth();
        this.setMeasuredDimension(width, width); //Snap to or from the width of the view.
    }

    public int getBitmapW() {
        return bitmapWidth;
    }

    public void setBitmapW(int bitmapW) {
        this.bitmapWidth = bitmapW;
    }

    public int getBitmapH() {
        return bitmapHeight;
    }

    public void setBitmapH(int bitmapH) {
        this.bitmapHeight = bitmapH;
    }
}
