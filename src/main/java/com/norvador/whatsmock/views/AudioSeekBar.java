/*
 * Draws a horizontal audio progress bar with a round thumb and lets the user drag the thumb. The
 * height is forced to the thumb diameter. The bar left of the thumb and the thumb itself use
 * seekPaint, and the part to the right uses progressPaint. setCurrentTimeInMS maps the time onto
 * the width between the two thumb radii, while touches move thumbX directly without changing
 * currentTimeInMS. viewWidth is set in onSizeChanged, and until then time updates leave the thumb
 * where it is.
 */
package com.norvador.whatsmock.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.albert.whatsmock.free.R;
import com.norvador.whatsmock.utils.AppLogger;

public class AudioSeekBar extends View {

    private int viewWidth;
    private int viewHeight;
    private int thumbRadius;

    private Paint seekPaint;
    private Paint progressPaint;

    private float thumbX;
    private float thumbY;

    private float barHeight;
    private float barY;

    private long maxTimeInMS;
    private long currentTimeInMS;

    public AudioSeekBar(Context context) {
        super(context);
        initAttributes(null);
    }

    public AudioSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(attrs);
    }

    public AudioSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(attrs);
    }

    private void initAttributes(AttributeSet attrs) {

        // Sizes scale with density: at density 2 the radius is 14px and the bar 5px high, so barY
        // is 11.5 and the bar spans 11.5 to 16.5, centred on thumbY 14.
        thumbRadius = (int)(7 * getResources().getDisplayMetrics().density);
        barHeight = 2.5f * getResources().getDisplayMetrics().density;

        int seekColor = Color.BLUE;
        int progressColor = Color.RED;

        // The colours come from the audioSeekColor and audioSeekProgressColor attributes and
        // default to blue and red when those are absent or reading them fails.
        try {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.AudioSeekBar);
            seekColor = a.getColor(R.styleable.AudioSeekBar_audioSeekColor, Color.BLUE);
            progressColor = a.getColor(R.styleable.AudioSeekBar_audioSeekProgressColor, Color.RED);
            a.recycle(); // Recycled the typed array
        } catch (Exception e){
            e.printStackTrace();
        }

        seekPaint = new Paint();
        seekPaint.setColor(seekColor);
        seekPaint.setAntiAlias(true);

        progressPaint = new Paint();
        progressPaint.setColor(progressColor);
        progressPaint.setAntiAlias(true);

        thumbX = thumbRadius;
        thumbY = thumbRadius;
        barY = thumbRadius - barHeight/2;
    }

    public void setSeekColor(int seekColor) {
        seekPaint.setColor(seekColor);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Only the height is overridden, and only once the parent has given a positive width.
        if (getMeasuredWidth() > 0) {
            setMeasuredDimension(getMeasuredWidth(), thumbRadius*2);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                float x = motionEvent.getX();
                // A touch within one radius of either end is ignored; the thumb stays where it was
                // and is not pinned to the edge.
                if (x > thumbRadius && x < viewWidth - thumbRadius) {
                    thumbX = x;
                    invalidate();
                }
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                float x = motionEvent.getX();
                if (x > thumbRadius && x < viewWidth - thumbRadius) {
                    thumbX = x;
                    invalidate();
                }
                break;
            }
        }
        // Returning true for every action keeps this view receiving the MOVE events that follow a
        // DOWN.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (thumbX > thumbRadius) {
            // thumbRadius / 2 is integer division, so with a radius of 15 the bar starts at 7, and
            // it ends one radius before the thumb centre.
            canvas.drawRect(thumbRadius / 2, barY, thumbX - thumbRadius, barY + barHeight, seekPaint);
        }
        if (thumbX < viewWidth - thumbRadius) {
            canvas.drawRect(thumbX + thumbRadius, barY, viewWidth - thumbRadius - thumbRadius / 2, barY + barHeight, progressPaint);
        }
        canvas.drawCircle(thumbX, thumbY, thumbRadius, seekPaint);

        AppLogger.logError("AudioSeekBar onDraw");
    }

    public long getMaxTimeInMS() {
        return maxTimeInMS;
    }

    /**
     * This does not move the thumb; the new maximum takes effect at the next setCurrentTimeInMS.
     */
    public void setMaxTimeInMS(long maxTimeInMS) {
        this.maxTimeInMS = maxTimeInMS;
    }

    public long getCurrentTimeInMS() {
        return currentTimeInMS;
    }

    public void setCurrentTimeInMS(long currentTimeInMS) {
        this.currentTimeInMS = currentTimeInMS;
        updateThumbPosition();
        invalidate();
    }

    private void updateThumbPosition() {
        if (viewWidth == 0) return;
        // With a width of 200, a radius of 14 and 500 of 1000 ms, thumbX is 0.5 × 172 + 14 = 100,
        // the centre; 0 ms puts the thumb at 14.
        thumbX = ((float) currentTimeInMS)/maxTimeInMS * (viewWidth - 2*thumbRadius) + thumbRadius;
    }
}
