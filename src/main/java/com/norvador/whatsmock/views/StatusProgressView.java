/*
 * Draws a segmented playback bar that fills left to right over total segments of 4000 ms each.
 * start posts a runnable that reposts itself every 30 ms and invalidates. Each onDraw adds 30 ms,
 * then paints the finished segments, the played and remaining parts of the current segment, and
 * the later segments. It reports segment changes to the listener and stops at the end, so time
 * advances per drawn frame, not by wall clock. setTotal and a layout pass must both happen before
 * drawing so that splitWidth is non-zero.
 */
package com.norvador.whatsmock.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import com.albert.whatsmock.free.R;
import com.norvador.whatsmock.utils.AppLogger;

public class StatusProgressView extends View {

    private int viewWidth, viewHeight;
    /**
     * viewWidth / total with integer division: a width of 301 with 3 segments gives 100, leaving
     * the last pixel unpainted.
     */
    private int splitWidth;

    private Paint seekPaint, remainingPaint;
    private int total, current;
    /**
     * Playback length and position in ms; setTotal sets the length to 4000 ms per segment.
     */
    private long maxTimeInMS, currentTimeInMS;

    private Handler handler;
    private boolean running;
    /**
     * Gap in pixels left before every segment except the first; init replaces this default with 3
     * dp.
     */
    private float splitGap = 5;

    /**
     * Pixels per 30 ms frame, computed on the first tick after the view has a width.
     */
    private float increment = 0;
    private ProgressListener progressListener;

    private Runnable tickRunnable = new Runnable() {
        @Override
        public void run() {
            // Reposting first keeps the 30 ms cadence; stop ends the chain by removing every
            // pending post on this handler.
            handler.postDelayed(tickRunnable, 30);

            // Stays 0 until the view has a width, so it is retried on each tick until then.
            if(increment == 0){
                computeIncrement();
            }

            invalidate();
        }
    };

    private void computeIncrement() {
        if(viewWidth == 0){
            return;
        }
        // Example: 12000 ms gives 400 frames, and a 400-pixel width gives 1 pixel per frame; a
        // length under 30 ms gives 0 frames, and the float division yields infinity instead of
        // throwing.
        long frameCount = maxTimeInMS / 30;
        increment = (float) viewWidth  / frameCount;
    }

    public StatusProgressView(Context context) {
        super(context);
        // The handler uses the looper of the constructing thread, so ticks and invalidate run on
        // that thread.
        handler = new Handler();
        init(null);
    }

    public StatusProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        handler = new Handler();
        init(attrs);
    }

    public StatusProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        handler = new Handler();
        init(attrs);
    }

    private void init(AttributeSet attrs){
        // 3 dp: density 2 gives a 6-pixel gap.
        splitGap = getResources().getDisplayMetrics().density * 3;

        int seekColor = Color.WHITE;
        int remainingColor = Color.GRAY;

        try {
            TypedArray arr = getContext().obtainStyledAttributes(attrs, R.styleable.StatusProgressView);
            seekColor = arr.getColor(R.styleable.StatusProgressView_statusProgressColor, Color.WHITE);
            remainingColor = arr.getColor(R.styleable.StatusProgressView_statusRemainingColor, Color.GRAY);
            arr.recycle();

        }catch (Exception e){
            e.printStackTrace();
        }

        seekPaint = new Paint();
        seekPaint.setColor(seekColor);
        seekPaint.setAntiAlias(true);

        remainingPaint = new Paint();
        remainingPaint.setColor(remainingColor);
        remainingPaint.setAntiAlias(true);
    }

    public void setSeekColor(int color){
        seekPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
        // Skips the division while total or width is still 0; setTotal covers the other order, so
        // whichever of sizing and setTotal comes last sets splitWidth.
        if(total != 0 && w != 0){
            splitWidth  = (w / total);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if(maxTimeInMS > 0){
            // Every drawn frame counts as 30 ms, so extra redraws, such as from setSeekColor, move
            // the progress forward.
            currentTimeInMS += 30;

            float timeFraction = (float) currentTimeInMS / maxTimeInMS;
            // Example: 6000 of 12000 ms on a 300-pixel bar puts the playhead at x 150.
            int playheadX = (int) (viewWidth * timeFraction);

            // 1-based split holding the playhead. Width 300 with 3 splits gives splitWidth 100,
            // and playheadX 250 lands in split 3. This needs splitWidth already set by setTotal or a
            // size change.
            int playheadSplit = playheadX / splitWidth + 1;

            // Segments before the playhead are drawn full; each one after the first starts
            // splitGap pixels in, which leaves the visible gap between them.
            for(int i = 1; i < playheadSplit; i++){

                float splitStart;
                if(i == 1){
                    splitStart = 0;
                } else {
                    splitStart = ((i - 1) * splitWidth) + splitGap;
                }
                float splitEnd = i * splitWidth;

                canvas.drawRect(splitStart, 0, splitEnd, viewHeight, seekPaint);
            }

            float playheadSplitStart;
            if(playheadSplit == 1){
                playheadSplitStart = 0;
            } else {
                 playheadSplitStart = ((playheadSplit - 1) * splitWidth) + splitGap;
            }
            // Played part of the current segment, followed by its remaining part up to that
            // segment's right edge.
            canvas.drawRect(playheadSplitStart, 0, playheadX, viewHeight, seekPaint);
            canvas.drawRect(playheadX, 0, splitWidth * playheadSplit, viewHeight, remainingPaint);

            // Indexes here are 0-based, so i = playheadSplit is the segment after the current one;
            // each is drawn whole in the remaining colour.
            for(int i = playheadSplit; i < total; i++){
                float laterSplitStart = (i * splitWidth) + splitGap;
                float splitEnd = (i + 1) * splitWidth;

                canvas.drawRect(laterSplitStart, 0, splitEnd, viewHeight, remainingPaint);
            }

            // The listener fires only when the 1-based segment differs from the stored one, so
            // each segment is reported once.
            if(playheadSplit != current){
                current = playheadSplit;
                if(progressListener != null){
                    progressListener.onProgress(current, total);
                }
            }

            // Once the full length has been drawn the tick chain is removed and no more frames are
            // scheduled; the time stays at or past the end until it is set again.
            if(currentTimeInMS >= maxTimeInMS){
                stop();
                return;
            }

            AppLogger.logError("Status progress onDraw");
        }
    }

    public void start(){
        // Clearing first prevents two tick chains from running at once if start is called twice.
        stop();
        handler.post(tickRunnable);
        running = true;
    }

    public void stop(){
        // A null token removes every callback and message on this handler, including the tick.
        handler.removeCallbacksAndMessages(null);
        running = false;
    }

    public long getMaxTimeInMS() {
        return maxTimeInMS;
    }

    public void setMaxTimeInMS(long maxTimeInMS) {
        // Does not recompute splitWidth, and a later setTotal overwrites this value.
        this.maxTimeInMS = maxTimeInMS;
    }

    public long getCurrentTimeInMS() {
        return currentTimeInMS;
    }

    public void setCurrentTimeInMS(long currentTimeInMS) {
        this.currentTimeInMS = currentTimeInMS;
    }

    public int getCurrent() {
        return current;
    }

    public void setCurrent(int current) {
        // Values above total are capped.
        this.current = current;
        if(current > total){
            this.current = total;
        }
        // Positions time at the start of segment n + 1 in 1-based terms: with total 3 on a
        // 300-pixel bar, setCurrent(1) gives 4000 ms, the next frame reaches 4030 ms, x 100, and
        // the listener is told 2.
        this.currentTimeInMS = this.current * 4000L;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
        // Length is 4000 ms per segment: 3 segments give 12000 ms.
        this.maxTimeInMS = total * 4000L;

        if(viewWidth != 0){
            // total must be positive once the view has a width, otherwise this division throws.
            splitWidth  = (viewWidth / total);
        }
    }

    public ProgressListener getProgressListener() {
        return progressListener;
    }

    public void setProgressListener(ProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    public interface ProgressListener{
        void onProgress(int split, int total);
    }
}
