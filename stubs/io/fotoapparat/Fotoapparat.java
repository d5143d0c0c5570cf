/*
 * Stand-in for Fotoapparat (fotoapparat 2.x is not served here): a camera controller for a
 * device with no camera. No lens is ever available, so isAvailable(..) is always false; start()
 * opens nothing and reports a CameraException to the error callback (on the main thread);
 * stop() and switchTo(..) only update state; takePicture() returns a PhotoResult with no photo,
 * whose saveToFile(..) writes nothing and reports null to whenDone.
 */
package io.fotoapparat;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Collections;

import io.fotoapparat.characteristic.LensPosition;
import io.fotoapparat.configuration.CameraConfiguration;
import io.fotoapparat.exception.camera.CameraException;
import io.fotoapparat.parameter.ScaleType;
import io.fotoapparat.result.PhotoResult;
import io.fotoapparat.view.CameraRenderer;
import io.fotoapparat.view.FocalPointSelector;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class Fotoapparat {

    private final Context context;
    private final CameraRenderer view;
    private final FocalPointSelector focusView;
    private final ScaleType scaleType;
    private final Function1<? super CameraException, Unit> cameraErrorCallback;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private Function1<? super Iterable<? extends LensPosition>, ? extends LensPosition> lensPosition;
    private CameraConfiguration cameraConfiguration;
    private boolean started;

    public Fotoapparat(Context context, CameraRenderer view, FocalPointSelector focusView,
            Function1<? super Iterable<? extends LensPosition>, ? extends LensPosition> lensPosition,
            ScaleType scaleType, CameraConfiguration cameraConfiguration,
            Function1<? super CameraException, Unit> cameraErrorCallback) {
        this.context = context;
        this.view = view;
        this.focusView = focusView;
        this.lensPosition = lensPosition;
        this.scaleType = scaleType;
        this.cameraConfiguration = cameraConfiguration;
        this.cameraErrorCallback = cameraErrorCallback;
    }

    /** Opens no camera (there is none) and reports a CameraException to the error callback. */
    public void start() {
        if (started) {
            return;
        }
        started = true;
        final CameraException error = new CameraException("No camera is available on this device.");
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (cameraErrorCallback != null) {
                    cameraErrorCallback.invoke(error);
                }
            }
        });
    }

    public void stop() {
        started = false;
    }

    /** Returns a result with no photo in it. */
    public PhotoResult takePicture() {
        return new PhotoResult();
    }

    /** Whether the selector finds a lens among the available ones: never, as there are none. */
    public boolean isAvailable(
            Function1<? super Iterable<? extends LensPosition>, ? extends LensPosition> selector) {
        return selector.invoke(availableLensPositions()) != null;
    }

    /** Switches to another lens and configuration; with no camera nothing is reopened. */
    public void switchTo(
            Function1<? super Iterable<? extends LensPosition>, ? extends LensPosition> lensPosition,
            CameraConfiguration cameraConfiguration) {
        this.lensPosition = lensPosition;
        this.cameraConfiguration = cameraConfiguration;
    }

    private static Iterable<LensPosition> availableLensPositions() {
        return Collections.<LensPosition>emptyList();
    }
}
