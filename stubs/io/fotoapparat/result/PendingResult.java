/*
 * Stand-in for Fotoapparat's PendingResult (fotoapparat 2.x is not served here): an outcome that
 * is handed to a WhenDoneListener on the main thread.
 */
package io.fotoapparat.result;

import android.os.Handler;
import android.os.Looper;

public class PendingResult<T> {

    private final T result;

    PendingResult(T result) {
        this.result = result;
    }

    /** Posts the outcome (null when the operation failed) to the listener on the main thread. */
    public void whenDone(final WhenDoneListener<? super T> listener) {
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.whenDone(result);
            }
        });
    }
}
