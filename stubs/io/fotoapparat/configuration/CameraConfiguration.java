/*
 * Stand-in for Fotoapparat's CameraConfiguration (fotoapparat 2.x is not served here): holds the
 * flash and focus mode selectors it was built with; with no camera they are never applied.
 */
package io.fotoapparat.configuration;

import io.fotoapparat.parameter.Flash;
import io.fotoapparat.parameter.FocusMode;
import kotlin.jvm.functions.Function1;

/**
 * Holds the flash and focus-mode selectors given to its builder; a selector left unset stays null
 * in this stub, whereas Fotoapparat's builder falls back to default selectors.
 */
public final class CameraConfiguration {

    private final Function1<? super Iterable<? extends Flash>, ? extends Flash> flashMode;
    private final Function1<? super Iterable<? extends FocusMode>, ? extends FocusMode> focusMode;

    private CameraConfiguration(Builder builder) {
        this.flashMode = builder.flashMode;
        this.focusMode = builder.focusMode;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {

        private Function1<? super Iterable<? extends Flash>, ? extends Flash> flashMode;
        private Function1<? super Iterable<? extends FocusMode>, ? extends FocusMode> focusMode;

        private Builder() {
        }

        public Builder flash(Function1<? super Iterable<? extends Flash>, ? extends Flash> selector) {
            this.flashMode = selector;
            return this;
        }

        public Builder focusMode(
                Function1<? super Iterable<? extends FocusMode>, ? extends FocusMode> selector) {
            this.focusMode = selector;
            return this;
        }

        public CameraConfiguration build() {
            return new CameraConfiguration(this);
        }
    }
}
