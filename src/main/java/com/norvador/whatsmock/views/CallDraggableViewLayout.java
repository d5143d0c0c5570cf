/*
 * Lets the user drag an ImageView child up and down inside the layout and, when auto return is on,
 * animates it in a repeating pulse. The ImageView's touch events reach onTouch, which moves the
 * view with the finger, tracks whether it is near the top or bottom, and reports this to a
 * DragStateListener. The rest position is one child height above the bottom edge: animateToRest
 * moves there, then slideTo lifts the view and drops it back with a vibrate animation, and a
 * Handler posts the next lift one second later. The touching flag halts each step of that cycle
 * while a finger is down.
 */
package com.norvador.whatsmock.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.albert.whatsmock.free.R;

/**
 * A layout with simple drag drop and animation support.
 *
 * It can only support one draggable child view.
 */
public class CallDraggableViewLayout extends RelativeLayout implements View.OnTouchListener {
    /**
     * The last ImageView added, and the only child given this layout as its touch listener; the
     * animation methods use it without a null check.
     */
    private View draggedView;
    private float startX;
    /**
     * Gap between the view's top and the finger's raw y at press, so each move keeps the grabbed
     * point under the finger.
     */
    private float touchOffsetY;
    /**
     * Set once per gesture, so onDragNearBottom fires at most once until release.
     */
    private boolean nearBottom;
    private boolean dragEnabled = true;
    private boolean nearTop;
    private int containerHeight;
    private int childHeight;
    private boolean touching;
    private Handler handler;
    /**
     * Flipped at the end of each slideTo: false after the lift ends, true after the drop back
     * ends.
     */
    boolean isPulsing; 
    /**
     * Lets only the first layout pass start the rest animation.
     */
    boolean hasLaidOut;
    private boolean autoReturn;
    final Animation vibrateAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.call_vibrate);


    private Runnable autoSnapTask = new Runnable() {

        @Override
        public void run() {
            // Lifts the view two thirds of its height above rest: with container 900 and child
            // 150, rest is 750 and the target is 650.
            slideTo((int) (containerHeight - (childHeight * 5f / 3f)), 500);
        }
    };

    public CallDraggableViewLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CallDraggableViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CallDraggableViewLayout(Context context) {
        super(context);
    }

    private void scheduleAutoSnap() {
        if (touching) {
            return; // won't be scheduled.
        }
        if (handler == null) {
            handler = new Handler();
        }
        // Removing any earlier post first leaves at most one snap pending.
        cancelAutoSnap();
        handler.postDelayed(autoSnapTask, 1000);
    }

    private void cancelAutoSnap() {
        if (handler != null) {
            // A null token removes every callback and message on this handler, not just
            // autoSnapTask.
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        if (child instanceof ImageView) {
            child.setClickable(true);
            child.setOnTouchListener(this);
            draggedView = child;
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (getChildCount() > 0) {
            // Height and x come from the last child, and the rest and lift positions are worked
            // out from them.
            childHeight = getChildAt(getChildCount() - 1).getMeasuredHeight();
            startX = getChildAt(getChildCount() - 1).getX();
            if (!hasLaidOut) {
                hasLaidOut = true;
                animateToRest(autoReturn);
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        containerHeight = getMeasuredHeight();
    }

    public void setAutoReturn(boolean autoReturn) {
        this.autoReturn = autoReturn;
    }

    @Override
    public boolean onTouch(final View v, final MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                startX = v.getX();
                // Adding the raw y of later moves to this offset gives the view's new top.
                touchOffsetY = v.getY() - event.getRawY();
                if (autoReturn) {
                    if (draggedView != null) {
                        draggedView.clearAnimation();
                        draggedView.animate().cancel();
                    }
                    cancelAutoSnap();
                }
                // Runs before touching is set and with no slide afterwards, so a press only sends
                // the view back to rest.
                animateToRest(false);
                touching = true;
                break;
            }
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture ends as a release away from the top: it commits nothing.
                nearTop = false;
            case MotionEvent.ACTION_UP: {
                touching = false;
                if (draggedView != null) {
                    draggedView.clearAnimation();
                    draggedView.animate().cancel();
                }
                // With auto return on, release restarts the pulse cycle from the rest position.
                animateToRest(autoReturn);
                if (nearTop) {
                    if (dragStateListener != null)
                        dragStateListener.onReleasedNearTop(this, draggedView);
                } else {
                    if (dragStateListener != null)
                        dragStateListener.onReleased(this, draggedView);
                }
                nearBottom = false;
                nearTop = false;
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                float y = touchOffsetY + event.getRawY();
                if (y < 0)
                    y = 0;
                // Example with container 1000 and child 200: any y above 800 snaps to the rest
                // position 800.
                if (y > containerHeight - containerHeight * 0.2)
                    y = containerHeight - childHeight;

                // Duration 0 and no start delay (a pulse leaves one on the animator) follow the
                // finger at once. x stays at startX, so the drag is vertical only.
                v.animate().x(startX).y(y).setStartDelay(0).setDuration(0).start();

                if (!nearBottom) {
                    // With those numbers the near-bottom callback fires once y passes 750.
                    if (y > containerHeight - childHeight - 50) {
                        nearBottom = true;

                        if (dragStateListener != null) {
                            dragStateListener.onDragNearBottom(this, draggedView);
                        }
                    }
                }
                if (!nearTop) {
                    // Below 100 sets the flag and above 100 clears it, so exactly 100 keeps the
                    // current state.
                    if (y < 100) {
                        nearTop = true;
                    }
                } else {
                    if (y > 100) {
                        nearTop = false;
                    }
                }

            }
        }
        // Returning false leaves the event to the view's own handling.
        return false;

    }

    private void animateToRest(boolean slideAfterwards) {
        try {
            float y = containerHeight - childHeight;
            draggedView.animate().x(startX).y(y).setStartDelay(0).setDuration(50).setListener(new AnimatorListenerAdapter() {

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);

                    try {
                        isPulsing = false;
                        // No slide starts if a finger went down while the rest animation ran.
                        if (slideAfterwards && !touching) {
                            slideTo((int) (containerHeight - (childHeight * 5f / 3f)), 500);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void slideTo(int targetY, final int duration) {
        if (touching) {
            return;
        }
        try {

            // The start delay is read when this call runs: 150 ms unless isPulsing is true at that
            // moment.
            draggedView.animate().x(startX).y(targetY).setStartDelay(!isPulsing ?  150 : 0).setDuration(duration).setListener(new AnimatorListenerAdapter() {

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    if (touching) {
                        return;
                    }
                    try {
                            // After a lift the view vibrates and drops back to rest; after a drop
                            // the next lift is posted for one second later.
                            if (isPulsing) {
                                scheduleAutoSnap();
                            } else {
                            draggedView.startAnimation(vibrateAnimation);
                            slideTo(containerHeight - childHeight, 500);
                        }
                        isPulsing = !isPulsing;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }).start();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public interface DragStateListener {
        void onDragNearBottom(CallDraggableViewLayout dragLayout, View draggedView);

        void onReleasedNearTop(CallDraggableViewLayout dragLayout, View draggedView);

        void onReleased(CallDraggableViewLayout dragLayout, View draggedView);
    }

    private DragStateListener dragStateListener;

    public DragStateListener getOnDragStateListener() {
        return dragStateListener;
    }

    public void setOnDragStateListener(DragStateListener dragStateListener) {
        this.dragStateListener = dragStateListener;
    }

}
