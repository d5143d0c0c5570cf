/*
 * Stand-in for Fotoapparat's CameraException (fotoapparat 2.x is not served here): the error the
 * stand-in Fotoapparat reports to its error callback when start() finds no camera.
 */
package io.fotoapparat.exception.camera;

public class CameraException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public CameraException(String message) {
        super(message);
    }
}
