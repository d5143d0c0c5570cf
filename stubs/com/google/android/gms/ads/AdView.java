/*
 * Stand-in for Google Mobile Ads AdView (the real SDK is not served here): an empty FrameLayout,
 * usable from XML layouts, that loads and shows nothing; isLoading() is always false.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public final class AdView extends FrameLayout {

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Requests nothing: the view stays empty. */
    public void loadAd(AdRequest request) {
    }

    public boolean isLoading() {
        return false;
    }
}
