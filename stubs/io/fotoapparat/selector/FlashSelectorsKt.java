/*
 * Stand-in for Fotoapparat's flash selectors (fotoapparat 2.x is not served here): each picks its
 * flash mode from the available ones, or null if the camera does not offer it.
 */
package io.fotoapparat.selector;

import io.fotoapparat.parameter.Flash;
import kotlin.jvm.functions.Function1;

public final class FlashSelectorsKt {

    private FlashSelectorsKt() {
    }

    public static Function1<Iterable<? extends Flash>, Flash> off() {
        return SelectorsKt.<Flash>single(Flash.Off.class);
    }

    public static Function1<Iterable<? extends Flash>, Flash> on() {
        return SelectorsKt.<Flash>single(Flash.On.class);
    }

    public static Function1<Iterable<? extends Flash>, Flash> autoFlash() {
        return SelectorsKt.<Flash>single(Flash.Auto.class);
    }
}
