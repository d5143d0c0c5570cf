/*
 * Stand-in for Fotoapparat's FocalPointSelector (fotoapparat 2.x is not served here): the type of
 * Fotoapparat's optional tap-to-focus view argument (the app passes null); no members here.
 */
package io.fotoapparat.view;

public interface FocalPointSelector {
}
