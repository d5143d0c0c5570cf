/*
 * Stand-in for the androidx.core ContextCompat that TapTargetView 1.13.3 calls (the library is
 * built on AndroidX, which does not fit the support library): the support library's getColor.
 */
package androidx.core.content;

import android.content.Context;

public class ContextCompat {

    public static int getColor(Context context, int id) {
        return android.support.v4.content.ContextCompat.getColor(context, id);
    }
}
