package com.norvador.whatsmock.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.View;

/**
 * Shared state of the round progress spinners: size, position and the paints a subclass draws
 * with. The spinner is 48 dp across and sits in the middle of the view.
 */
public class BaseProgressBar extends View {

    protected int diameter;
    protected int radius;
    protected int left;
    protected int top;

    protected int startAngle = 0;
    protected int rotationSpeed = 2;

    protected int progressColor = Color.parseColor("#075E54");
    protected int progressSecondColor = Color.parseColor("#075E54");

    protected Paint arcPaint;
    protected Paint secondArcPaint;
    protected Paint innerPaint;
    protected Paint bitmapPaint;

    public BaseProgressBar(Context context) {
        super(context);
        init();
    }

    public BaseProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BaseProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        diameter = (int) (48 * getResources().getDisplayMetrics().density);
        radius = diameter / 2;

        arcPaint = new Paint();
        arcPaint.setAntiAlias(true);
        arcPaint.setColor(progressColor);

        secondArcPaint = new Paint();
        secondArcPaint.setAntiAlias(true);
        secondArcPaint.setColor(progressSecondColor);
        secondArcPaint.setAlpha(125);

        // The inner circle punches the middle out of the arcs, leaving a ring.
        innerPaint = new Paint();
        innerPaint.setAntiAlias(true);
        innerPaint.setColor(Color.WHITE);
        innerPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        bitmapPaint = new Paint();
        bitmapPaint.setAntiAlias(true);
    }
}
