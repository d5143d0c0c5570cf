/*
 * Stand-in for Fotoapparat's lens position selectors (fotoapparat 2.x is not served here): each
 * picks its lens from the available ones, or null if the device has no such camera.
 */
package io.fotoapparat.selector;

import io.fotoapparat.characteristic.LensPosition;
import kotlin.jvm.functions.Function1;

public final class LensPositionSelectorsKt {

    private LensPositionSelectorsKt() {
    }

    public static Function1<Iterable<? extends LensPosition>, LensPosition> front() {
        return SelectorsKt.<LensPosition>single(LensPosition.Front.class);
    }

    public static Function1<Iterable<? extends LensPosition>, LensPosition> back() {
        return SelectorsKt.<LensPosition>single(LensPosition.Back.class);
    }
}
