/*
 * Relative layout that reports each size change to a single optional listener, passing the new
 * width and height after the framework's own handling. Setting a listener replaces the previous
 * one, and size changes that happened before it was set are not replayed.
 */
package com.norvador.whatsmock.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class SizeRelativeLayout extends RelativeLayout {

    private SizeChangedListener sizeChangedListener;

    public SizeRelativeLayout(Context context) {
        super(context);
    }

    public SizeRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SizeRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        if(sizeChangedListener != null){
            sizeChangedListener.onLayoutSizeChanged(w, h);
        }
    }

    public SizeChangedListener getSizeChangedListener() {
        return sizeChangedListener;
    }

    public void setSizeChangedListener(SizeChangedListener sizeChangedListener) {
        // Passing null stops notifications.
        this.sizeChangedListener = sizeChangedListener;
    }

    /**
     * Called from onSizeChanged on the UI thread, including the first layout, when the old size is
     * 0.
     */
    public interface SizeChangedListener{
        void onLayoutSizeChanged(int width, int height);
    }
}
