/*
 * Stand-in for Fotoapparat's ScaleType (fotoapparat 2.x is not served here): how the preview
 * fills the CameraView; only the value the app uses.
 */
package io.fotoapparat.parameter;

public enum ScaleType {
    CenterCrop
}
