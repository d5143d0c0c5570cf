/*
 * Draws a continuously spinning ring. Each frame clears an offscreen bitmap, paints two pie wedges
 * that together cover the full circle, draws a smaller circle with innerPaint over their centre
 * and copies the bitmap to the screen. It then advances the start angle and invalidates to draw
 * again. The bitmap is created in onSizeChanged, which must run before the first onDraw; size,
 * paints and angles come from the base class.
 */
package com.norvador.whatsmock.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.util.AttributeSet;

public class InfiniteProgressBar extends BaseProgressBar {

    /**
     * Sweep in degrees of the first wedge; the second wedge covers the remaining 360 - arcAngle.
     */
    private int arcAngle;

    Canvas bufferCanvas;
    private Bitmap buffer;
    RectF arcBounds = new RectF();

    public InfiniteProgressBar(Context context) {
        super(context);
        initDefaults();
    }

    public InfiniteProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDefaults();
    }

    public InfiniteProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initDefaults();
    }

    private void initDefaults(){
        arcAngle = 108;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);


        // Offsets that centre a diameter-sized circle in the view; they are also used as
        // coordinates inside the buffer, which is drawn at 0,0.
        left = getWidth()/2 - radius;
        top = getHeight()/2 - radius;

        // A new bitmap replaces the old one on each size change; diameter must be positive or
        // createBitmap throws.
        buffer = Bitmap.createBitmap(diameter, diameter, Bitmap.Config.ARGB_8888);
        bufferCanvas = new Canvas(buffer);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores both measure specs, so the view is always diameter by diameter whatever the
        // parent allows.
        setMeasuredDimension(diameter, diameter);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // CLEAR mode makes the whole buffer transparent; the colour argument has no effect on the
        // result.
        bufferCanvas.drawColor(Color.WHITE, PorterDuff.Mode.CLEAR);

        // For diameter 100 this is 15, so the inner circle's radius is 15 pixels less than the
        // outer one.
        int innerPadding = (int) (diameter * 0.15);

        arcBounds.set(left, top, left + diameter, top + diameter);
        bufferCanvas.drawArc(arcBounds, startAngle, arcAngle, true, arcPaint);
        // Starts where the first wedge ends, so the two wedges together cover 360 degrees.
        bufferCanvas.drawArc(arcBounds, startAngle + arcAngle, 360 - arcAngle, true, secondArcPaint);

        bufferCanvas.drawCircle(left + radius, top + radius, radius - innerPadding, innerPaint);
        canvas.drawBitmap(buffer, 0, 0, bitmapPaint);

        // The step is recomputed every frame from the current angle, and the invalidate at the end
        // schedules the next frame without any timer.
        setRotationSpeed(arcAngle);
        startAngle = startAngle + rotationSpeed;
        // Resets to 0 instead of subtracting 360, so the overshoot past 360 is dropped.
        if (startAngle > 360) {
            startAngle = 0;
        }

        invalidate();
    }

    /**
     * Derives the per-frame step from the wedge's middle angle. With arcAngle 108 and startAngle
     * 100 the middle is 154, giving (180 - 64) / 33 = 3, doubled to 6; from startAngle 0 the
     * middle is 54, giving 6, doubled to 12.
     */
    private void setRotationSpeed(int angle) {

        int midAngle = startAngle + angle / 2;

        if(midAngle > 180){
            rotationSpeed = (midAngle - 180) / 36;
        } else if(midAngle > 0){
            if(midAngle < 45){
                rotationSpeed = 5;
            } else if(midAngle < 90){
                rotationSpeed = 6;
            } else {
                rotationSpeed = (180 - (midAngle - 90)) / 33;
            }
        }

        if(rotationSpeed > 6){
            rotationSpeed = 6;
        } else if(rotationSpeed < 2){
            rotationSpeed = 2;
        }

        // Clamping to 2..6 and then doubling keeps every step between 4 and 12 degrees.
        rotationSpeed = rotationSpeed * 2;
    }

    public int getProgressColor() {
        return progressColor;
    }

    /**
     * Sets both wedge paints; because the second wedge also takes this colour, calling this after
     * setProgressSecondColor replaces the second colour.
     */
    public void setProgressColor(int progressColor) {
        this.progressColor = progressColor;
        arcPaint.setColor(progressColor);
        secondArcPaint.setColor(progressColor);
        secondArcPaint.setAlpha(125);
    }

    public int getProgressSecondColor() {
        return progressSecondColor;
    }

    public void setProgressSecondColor(int progressSecondColor) {
        this.progressSecondColor = progressSecondColor;
        // setColor also replaces the alpha, so the half-transparent 125 has to be applied again
        // afterwards.
        secondArcPaint.setColor(progressSecondColor);
        secondArcPaint.setAlpha(125);
    }
}
