/*
 * Stand-in for Fotoapparat's CameraRenderer (fotoapparat 2.x is not served here): the type of
 * view Fotoapparat draws its preview into (CameraView); it has no members here, since no preview
 * is ever drawn.
 */
package io.fotoapparat.view;

public interface CameraRenderer {
}
