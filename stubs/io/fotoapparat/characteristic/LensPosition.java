/*
 * Stand-in for Fotoapparat's LensPosition (fotoapparat 2.x is not served here): the lens
 * positions the app's selectors name (front, back), one instance each.
 */
package io.fotoapparat.characteristic;

public abstract class LensPosition {

    private LensPosition() {
    }

    public static final class Front extends LensPosition {
        public static final Front INSTANCE = new Front();

        private Front() {
        }

        @Override
        public String toString() {
            return "LensPosition.Front";
        }
    }

    public static final class Back extends LensPosition {
        public static final Back INSTANCE = new Back();

        private Back() {
        }

        @Override
        public String toString() {
            return "LensPosition.Back";
        }
    }
}
