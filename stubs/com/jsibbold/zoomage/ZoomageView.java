/*
 * Stand-in for zoomage's ZoomageView (the real library is served only in an AndroidX build that
 * does not fit the support library): a plain ImageView, usable from XML layouts, that does no
 * pinch-zoom; setZoomable only records the flag.
 */
package com.jsibbold.zoomage;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ZoomageView extends ImageView {

    private boolean zoomable = true;

    public ZoomageView(Context context) {
        super(context);
    }

    public ZoomageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ZoomageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Records whether zooming is allowed; the stand-in never zooms either way. */
    public void setZoomable(boolean zoomable) {
        this.zoomable = zoomable;
    }
}
