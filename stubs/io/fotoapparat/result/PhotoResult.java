/*
 * Stand-in for Fotoapparat's PhotoResult (fotoapparat 2.x is not served here): the result of a
 * picture taken with no camera. It holds no photo: saveToFile writes nothing, and its
 * PendingResult reports null (not Unit.INSTANCE) to whenDone, meaning "not saved".
 */
package io.fotoapparat.result;

import java.io.File;

import kotlin.Unit;

public class PhotoResult {

    /** A result with no photo in it. */
    public PhotoResult() {
    }

    /** Writes nothing (there is no photo); the returned result is done with null. */
    public PendingResult<Unit> saveToFile(File file) {
        return new PendingResult<Unit>(null);
    }
}
