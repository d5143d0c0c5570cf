/*
 * Stand-in for Fotoapparat's FocusMode (fotoapparat 2.x is not served here): the focus modes the
 * app's selectors name (continuous picture, auto, fixed), one instance each.
 */
package io.fotoapparat.parameter;

public abstract class FocusMode {

    private FocusMode() {
    }

    public static final class ContinuousFocusPicture extends FocusMode {
        public static final ContinuousFocusPicture INSTANCE = new ContinuousFocusPicture();

        private ContinuousFocusPicture() {
        }

        @Override
        public String toString() {
            return "FocusMode.ContinuousFocusPicture";
        }
    }

    public static final class Auto extends FocusMode {
        public static final Auto INSTANCE = new Auto();

        private Auto() {
        }

        @Override
        public String toString() {
            return "FocusMode.Auto";
        }
    }

    public static final class Fixed extends FocusMode {
        public static final Fixed INSTANCE = new Fixed();

        private Fixed() {
        }

        @Override
        public String toString() {
            return "FocusMode.Fixed";
        }
    }
}
