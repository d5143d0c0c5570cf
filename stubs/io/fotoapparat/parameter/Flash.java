/*
 * Stand-in for Fotoapparat's Flash (fotoapparat 2.x is not served here): the flash modes the
 * app's selectors name (off, on, auto), one instance each.
 */
package io.fotoapparat.parameter;

public abstract class Flash {

    private Flash() {
    }

    public static final class Off extends Flash {
        public static final Off INSTANCE = new Off();

        private Off() {
        }

        @Override
        public String toString() {
            return "Flash.Off";
        }
    }

    public static final class On extends Flash {
        public static final On INSTANCE = new On();

        private On() {
        }

        @Override
        public String toString() {
            return "Flash.On";
        }
    }

    public static final class Auto extends Flash {
        public static final Auto INSTANCE = new Auto();

        private Auto() {
        }

        @Override
        public String toString() {
            return "Flash.Auto";
        }
    }
}
