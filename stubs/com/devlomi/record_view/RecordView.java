/*
 * Stand-in for record-view's RecordView (record-view 2.0.1 is not served here): an empty
 * FrameLayout, usable from XML layouts, that turns the touches its RecordButton reports into
 * OnRecordListener callbacks. Press -> onStart(); release -> onFinish(ms held) or, under 1000 ms,
 * onLessThanSecond(); touch cancelled, or finger slid left of where it went down and to within
 * the cancel bound of this view's left edge -> onCancel() and then
 * OnBasketAnimationEnd.onAnimationEnd(). It draws no timer, no slide-to-cancel hint and no
 * basket animation, and never changes its own visibility.
 */
package com.devlomi.record_view;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class RecordView extends FrameLayout {

    private static final long ONE_SECOND_MS = 1000L;
    private static final float DEFAULT_CANCEL_BOUNDS_DP = 8f;

    private OnRecordListener recordListener;
    private OnBasketAnimationEnd basketAnimationEndListener;
    /** Distance in dp from this view's left edge within which a left slide cancels. */
    private float cancelBoundsDp = DEFAULT_CANCEL_BOUNDS_DP;

    private boolean recording;
    private long startTime;
    private float downRawX;

    public RecordView(Context context) {
        super(context);
    }

    public RecordView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecordView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnRecordListener(OnRecordListener recordListener) {
        this.recordListener = recordListener;
    }

    public void setOnBasketAnimationEndListener(OnBasketAnimationEnd basketAnimationEndListener) {
        this.basketAnimationEndListener = basketAnimationEndListener;
    }

    /**
     * Sets how close (in dp) to this view's left edge the finger must slide for the recording to
     * be cancelled.
     */
    public void setCancelBounds(float cancelBounds) {
        this.cancelBoundsDp = cancelBounds;
    }

    // ---- touches reported by RecordButton ----

    void onActionDown(RecordButton button, MotionEvent event) {
        if (recording) {
            return;
        }
        recording = true;
        startTime = SystemClock.elapsedRealtime();
        downRawX = event.getRawX();
        if (recordListener != null) {
            recordListener.onStart();
        }
    }

    void onActionMove(RecordButton button, MotionEvent event) {
        if (!recording) {
            return;
        }
        int[] location = new int[2];
        getLocationOnScreen(location);
        float cancelLine = location[0] + TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                cancelBoundsDp, getResources().getDisplayMetrics());
        float x = event.getRawX();
        if (x < downRawX && x <= cancelLine) {
            cancel();
        }
    }

    void onActionUp(RecordButton button) {
        if (!recording) {
            return;
        }
        recording = false;
        long recordTime = SystemClock.elapsedRealtime() - startTime;
        if (recordListener == null) {
            return;
        }
        if (recordTime < ONE_SECOND_MS) {
            recordListener.onLessThanSecond();
        } else {
            recordListener.onFinish(recordTime);
        }
    }

    void onActionCancel(RecordButton button) {
        if (recording) {
            cancel();
        }
    }

    private void cancel() {
        recording = false;
        if (recordListener != null) {
            recordListener.onCancel();
        }
        if (basketAnimationEndListener != null) {
            basketAnimationEndListener.onAnimationEnd();
        }
    }
}
