/*
 * Stand-in for the one AndroidX core member that TapTargetView 1.13.3 (the tutorial showcases;
 * served only in an AndroidX build) calls: ContextCompat.getColor, answered by the support
 * library's ContextCompat.
 */
package androidx.core.content;

import android.content.Context;

public final class ContextCompat {

    private ContextCompat() {
    }

    public static int getColor(Context context, int id) {
        return android.support.v4.content.ContextCompat.getColor(context, id);
    }
}
