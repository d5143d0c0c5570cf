/*
 * Stand-in for Fabric (the real SDK is not served here): with(..) starts nothing and sends
 * nothing; it only returns a Fabric object.
 */
package io.fabric.sdk.android;

import android.content.Context;

public final class Fabric {

    private static Fabric singleton;

    private Fabric() {
    }

    /** Starts no kit; returns the one Fabric object of the process. */
    public static synchronized Fabric with(Context context, Kit... kits) {
        if (singleton == null) {
            singleton = new Fabric();
        }
        return singleton;
    }
}
