/*
 * Draws a ring border around a relative layout, either as one full circle or as equal arcs
 * separated by gaps. The first seen arcs are painted in the seen colour and the rest in the unseen
 * colour. Colours come from resources, stroke width from screen density, and drawing only happens
 * when showBorder is true. onSizeChanged builds the arc rectangle that drawSplits needs, and the
 * setters keep seen no larger than totalSplits.
 */
package com.norvador.whatsmock.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.RelativeLayout;

import com.albert.whatsmock.free.R;

public class SplitBorderLayout extends RelativeLayout{

    private int borderWidth;
    private Paint borderPaint;
    /**
     * Zero means a single unsplit circle is drawn.
     */
    private int totalSplits = 0;
    private int seen = 0;
    private int unseenColor;
    private int seenColor;
    private boolean showBorder;
    private int viewWidth;
    private int viewHeight;
    private RectF borderRect;

    public SplitBorderLayout(Context context) {
        super(context);
        unseenColor = ContextCompat.getColor(getContext(), R.color.status_ring_indicator);
        seenColor = ContextCompat.getColor(getContext(), R.color.status_ring_indicator_seen);
        init(null);
    }

    public SplitBorderLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        unseenColor = ContextCompat.getColor(getContext(), R.color.status_ring_indicator);
        seenColor = ContextCompat.getColor(getContext(), R.color.status_ring_indicator_seen);
        init(attrs);
    }

    public SplitBorderLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        unseenColor = ContextCompat.getColor(getContext(), R.color.status_ring_indicator);
        seenColor = ContextCompat.getColor(getContext(), R.color.status_ring_indicator_seen);
        init(attrs);
    }

    private void init(AttributeSet attrs){
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // About 2.2 dp, truncated: density 3 gives 6.6, stored as 6 pixels.
        borderWidth = (int) (2.2 * displayMetrics.density);
        if(attrs != null) {
            TypedArray arr = null;
            try {
                arr = getContext().obtainStyledAttributes(attrs, R.styleable.SplitBorderLayout);
                // Defaults to false, so without the attribute or setShowBorder(true) nothing is
                // drawn.
                showBorder = arr.getBoolean(R.styleable.SplitBorderLayout_showBorder, showBorder);
                arr.recycle();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Giving the layout any background, even a transparent one, makes the framework call
        // onDraw, which a view group otherwise skips.
        setBackgroundColor(Color.TRANSPARENT);
        borderPaint = new Paint();
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(borderWidth);
        borderPaint.setColor(unseenColor);
        // Round caps extend each arc end by half the stroke width, partly covering the gaps.
        borderPaint.setStrokeCap(Paint.Cap.ROUND);
        borderPaint.setAntiAlias(true);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
        // Inset by the full stroke width on every side, so the stroke, centred on this outline,
        // stays inside the view.
        borderRect = new RectF(borderWidth, borderWidth, w - borderWidth, h - borderWidth);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(showBorder) {

            if (totalSplits == 0) {
                // Radius depends on the width only: a width of 100 and a stroke of 6 give a radius
                // of 50 - 6 = 44.
                canvas.drawCircle(viewWidth / 2, viewHeight / 2, viewWidth / 2 - borderWidth, borderPaint);
            } else {
                drawSplits(canvas);
            }
        }
    }

    private void drawSplits(Canvas canvas){
        if(borderRect != null) {
            float gap = 10;
            // Example: 3 splits give (360 - 30) / 3 = 110 degrees each, and a single split gets
            // the full 360 with no gap.
            float sweep = (360 - (gap * (totalSplits > 1 ? totalSplits : 0))) / totalSplits;
            // Angles run clockwise from the 3 o'clock position, so 270 is the top; with 3 splits
            // the first arc spans 155 to 265, ending 5 degrees before the top.
            float start = 270 - sweep - 5;
            float arcStart = start;

            for (int i = 0; i < totalSplits; i++) {
                // Arcs are coloured in drawing order, so the first seen arcs get the seen colour.
                if (i < seen) {
                    borderPaint.setColor(seenColor);
                } else {
                    borderPaint.setColor(unseenColor);
                }
                canvas.drawArc(borderRect, arcStart, sweep, false, borderPaint);

                // Each next arc starts sweep plus gap earlier, so with 3 splits the arcs start at
                // 155, 35 and -85, going counter-clockwise.
                arcStart -= sweep + gap;
            }
        }
    }

    public void setShowBorder(boolean showBorder) {
        // Does not invalidate, so the change appears on the next redraw.
        this.showBorder = showBorder;
    }

    public int getTotalSplits() {
        return totalSplits;
    }

    public void setTotalSplits(int totalSplits) {
        // seen is lowered first so it never exceeds the new total, and then the view is redrawn.
        if(seen > totalSplits){
            seen = totalSplits;
        }
        this.totalSplits = totalSplits;
        invalidate();
    }

    public int getSeen() {
        return seen;
    }

    public void setSeen(int seen) {
        // Values above totalSplits are capped and no redraw is requested; a negative value leaves
        // every arc in the unseen colour.
        this.seen = (seen > totalSplits ? totalSplits : seen);
    }
}
