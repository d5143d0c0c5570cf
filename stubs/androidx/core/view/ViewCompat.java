/*
 * Stand-in for the androidx.core ViewCompat that TapTargetView 1.13.3 calls (the library is
 * built on AndroidX, which does not fit the support library): the support library's isLaidOut.
 */
package androidx.core.view;

import android.view.View;

public class ViewCompat {

    public static boolean isLaidOut(View view) {
        return android.support.v4.view.ViewCompat.isLaidOut(view);
    }
}
