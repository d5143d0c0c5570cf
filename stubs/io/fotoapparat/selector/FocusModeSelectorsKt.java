/*
 * Stand-in for Fotoapparat's focus mode selectors (fotoapparat 2.x is not served here): each
 * picks its focus mode from the available ones, or null if the camera does not offer it.
 */
package io.fotoapparat.selector;

import io.fotoapparat.parameter.FocusMode;
import kotlin.jvm.functions.Function1;

public final class FocusModeSelectorsKt {

    private FocusModeSelectorsKt() {
    }

    public static Function1<Iterable<? extends FocusMode>, FocusMode> fixed() {
        return SelectorsKt.<FocusMode>single(FocusMode.Fixed.class);
    }

    public static Function1<Iterable<? extends FocusMode>, FocusMode> autoFocus() {
        return SelectorsKt.<FocusMode>single(FocusMode.Auto.class);
    }

    public static Function1<Iterable<? extends FocusMode>, FocusMode> continuousFocusPicture() {
        return SelectorsKt.<FocusMode>single(FocusMode.ContinuousFocusPicture.class);
    }
}
