/*
 * Stand-in for the one AndroidX core member that TapTargetView 1.13.3 (the tutorial showcases;
 * served only in an AndroidX build) calls: ViewCompat.isLaidOut, answered by the support
 * library's ViewCompat.
 */
package androidx.core.view;

import android.view.View;

public final class ViewCompat {

    private ViewCompat() {
    }

    public static boolean isLaidOut(View view) {
        return android.support.v4.view.ViewCompat.isLaidOut(view);
    }
}
