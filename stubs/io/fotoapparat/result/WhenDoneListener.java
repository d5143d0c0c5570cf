/*
 * Stand-in for Fotoapparat's WhenDoneListener (fotoapparat 2.x is not served here): receives the
 * outcome of a PendingResult; null means the operation did not succeed.
 */
package io.fotoapparat.result;

public interface WhenDoneListener<T> {

    void whenDone(T result);
}
