package com.norvador.whatsmock.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.util.TypedValue;

/**
 * Text view that auto adjusts text size to fit within the view.
 */
public class AutoResizeTextView extends CustomTextView {

    private TextSizeListener textSizeListener;

    public TextSizeListener getTextSizeListener() {
        return textSizeListener;
    }

    public void setTextSizeListener(TextSizeListener textSizeListener) {
        this.textSizeListener = textSizeListener;
    }

    // Minimum text size in pixels.
    private float minTextSize;
    // Maximum text size in pixels.
    private float maxTextSize;

    private int maxLines;
    // Cache of calculated text sizes keyed by text length.
    private final SparseIntArray sizeCache = new SparseIntArray();
    private float lineSpacingMultiplier = 1.0f;
    private float lineSpacingAdd = 0.0f;
    // paint used for measuring
    private TextPaint measurePaint;
    private int layoutWidth;
    // rect which holds available area for text
    private final RectF availableRect = new RectF();
    // Whether calculated sizes are cached
    private boolean sizeCacheEnabled = true;
    // Has the view been initialized and lines calculated?
    private boolean initialized = false;
    private int calculatedTextSize;

    // Callback interfact to retrieve tex size information.
    public interface TextSizeListener {
        // Called with the calculated text size in pixels.
        public void onSizeCalculated(final int size);
    }

    // Interface for testing whether text of a given size fits into a rectangle.
    private interface TextFitter {
        public int compareSize(final int sizePixels, final RectF viewRectangle);
    }

    // Interface, which is used to compute the size of the text label with shrinked size.
    private final TextFitter textFitter;

    public AutoResizeTextView(final Context context) {
        this(context, null);
    }

    public AutoResizeTextView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutoResizeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Spacing from XML was applied by the superclass, before the field initializers ran.
        lineSpacingMultiplier = getLineSpacingMultiplier();
        lineSpacingAdd = getLineSpacingExtra();
        // Get default max lines ...
        if (maxLines == 0) {
            maxLines = -1;
        }

        // Set minimum text size to 12 sp
        minTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics());
        // Set maximum - Information cached for retrieving it laster the text got resized by this view.
        maxTextSize = getTextSize();

        // Create tester for text size
        textFitter = new TextFitter() {

            // Helper rect ...
            final RectF bounds = new RectF();

            // Returns -1 when text at the given size fits inside the rectangle and 1 when it does
            // not. It never returns 0.
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public int compareSize(final int textSize, final RectF rect) {
                // Set new text size ...
                measurePaint.setTextSize(textSize);
                // Get text from view...
                final String rawText = getText().toString();

                // Reads the line limit cached by this class, where -1 means unlimited.
                final boolean singleLine = getMaxLines() == 1;
                if (singleLine) {
                    bounds.bottom = measurePaint.getFontSpacing();
                    bounds.right = measurePaint.measureText(rawText);
                } else {
                    // Wraps at layoutWidth with the view's own line spacing, so the line count and
                    // height match what will be drawn.
                    final StaticLayout layout = new StaticLayout(rawText, measurePaint, layoutWidth, Layout.Alignment.ALIGN_NORMAL, lineSpacingMultiplier, lineSpacingAdd, true);

                    // Return text does not fit -> max lines reached.
                    if (getMaxLines() != -1 && layout.getLineCount() > getMaxLines()) {
                        return 1;
                    } else {
                        bounds.bottom = layout.getHeight();

                        // Width of the widest wrapped line, truncated to whole pixels.
                        int longestLineWidth = -1;

                        for (int i = 0; i < layout.getLineCount(); ++i) {
                            if (longestLineWidth < layout.getLineWidth(i)) {
                                longestLineWidth = (int) layout.getLineWidth(i);
                            }
                        }
                        bounds.right = longestLineWidth;
                    }
                }

                // Only width and height are compared. availableRect keeps left and top at 0, so
                // both rectangles start at the origin.
                bounds.offsetTo(0, 0);

                // Target rect contains the text
                if (rect.contains(bounds)) {
                    return -1;
                } else {

                    return 1;
                }
            }
        };

        // resizeText returns early until this point. The setters that reach it can run during the
        // superclass constructor, before textFitter exists.
        initialized = true;
    }

    /**
     * Overridden because of that method is used in layout.
     */
    @Override
    public void setTypeface(final Typeface tf) {

        if (measurePaint == null) {
            // compareSize measures with measurePaint, which is created only here.
            measurePaint = new TextPaint(getPaint());
        }

        measurePaint.setTypeface(tf);
        super.setTypeface(tf);
    }

    /**
     * Overridden because of that method is used in layout.
     */
    @Override
    public void setTextSize(final float size) {
        // The platform's one-argument setter takes scaled points.
        maxTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, getResources().getDisplayMetrics());
        // Cached sizes were bounded by the previous maximum, so they are dropped.
        sizeCache.clear();
        resizeText();
    }

    /**
     * Overriden because lines could be changed via xml.
     */
    @Override
    public void setMaxLines(final int maxLines) {
        super.setMaxLines(maxLines);

        // Cache lines information
        this.maxLines = maxLines;
        requestResize();
    }

    /**
     * Returns the limit cached here, not the one kept by the superclass. A value of -1 means no
     * limit.
     */
    @Override
    public int getMaxLines() {
        return this.maxLines;
    }

    /**
     * Overridden because lines could be changed via xml.
     */
    @Override
    public void setSingleLine() {
        super.setSingleLine();

        this.maxLines = 1;
        requestResize();
    }

    /**
     * Overridden because lines could be changed via xml.
     */
    @Override
    public void setSingleLine(final boolean singleLine) {
        super.setSingleLine(singleLine);

        if (singleLine)
            maxLines = 1;
        else
            maxLines = -1;

        requestResize();
    }

    /**
     * Overridden because lines could be changed via xml.
     */
    @Override
    public void setLines(final int lines) {
        super.setLines(lines);

        this.maxLines = lines;
        requestResize();
    }

    /**
     * Overridden because text size could be set programmatically
     */
    @Override
    public void setTextSize(int unit, final float size) {
        final Context context = getContext();
        Resources resources;

        if (context == null)
            resources = Resources.getSystem();
        else
            resources = context.getResources();

        // Converted to pixels so it can bound the search. Without a context, the system display
        // metrics are used.
        maxTextSize = TypedValue.applyDimension(unit, size, resources.getDisplayMetrics());
        sizeCache.clear();
        resizeText();
    }

    /**
     * Overridden because line spacing could be set programmatically
     */
    @Override
    public void setLineSpacing(final float add, final float mult) {
        super.setLineSpacing(add, mult);

        // Kept so the measuring layout uses the same spacing as the drawn text.
        lineSpacingMultiplier = mult;
        lineSpacingAdd = add;
    }

    /**
     * Set the lower text size limit and invalidate the view
     *
     * @param minTextSize The minimum text size value
     */
    public void setMinTextSize(final float minTextSize) {
        this.minTextSize = minTextSize;
        requestResize();
    }

    /**
     * Requests a resize of the text size; it is calculated immediately.
     */
    private void requestResize() {
        resizeText();

    }

    /**
     * Resize the text size with default width and height
     */
    private void resizeText() {

        // Loading not initalized yet, abort
        if (!initialized)
            return;

        // Compound padding includes space taken by compound drawables, so the text must fit inside
        // it.
        final int heightLimit = getMeasuredHeight() - getCompoundPaddingBottom() - getCompoundPaddingTop();
        final int widthLimit = getMeasuredWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();

        layoutWidth = widthLimit;

        // Do not resize if the view does not have a width
        if (layoutWidth <= 0) {
            // Before the first measure pass the width is 0, and nothing is resized.
            return;
        }

        // Each resize follows a change of text, lines, limits, typeface or spacing, so sizes
        // cached for earlier ones no longer hold.
        sizeCache.clear();

        // Set the bounds of the rectangle of available space.
        availableRect.right = layoutWidth;
        availableRect.bottom = heightLimit;

        // Both bounds are truncated to whole pixels. For example, 12 sp at a density of 2.625 is
        // 31.5 px and becomes 31.
        calculatedTextSize = searchSize((int) minTextSize, (int) maxTextSize, textFitter, availableRect);

        // The listener is told the size before it is applied.
        if (textSizeListener != null) {
            textSizeListener.onSizeCalculated(calculatedTextSize);
        }
        // Passes pixels straight to the superclass. The overridden setTextSize here would
        // overwrite maxTextSize with the result and clear the cache.
        super.setTextSize(TypedValue.COMPLEX_UNIT_PX, calculatedTextSize);
    }

    public void setEnableSizeCache(final boolean enable) {
        sizeCacheEnabled = enable;
        sizeCache.clear();
        resizeText();
    }

    /**
     * Calculates the largest possible text size in this view, using the cache if enabled.
     *
     * @param start               The lower bound of the text size
     * @param end                 The upper bound of the text size.s
     * @param sizeTester          Callback method for tester the current text size on it's requirements
     * @param availableSpace      The available drawing area where the text must fit in.
     * @return The maximum text size in pixel.
     */
    private int searchSize(final int start, final int end, final TextFitter sizeTester, final RectF availableSpace) {

        // If cache is disabled, perform a binary search
        if (!sizeCacheEnabled) {
            return binarySearch(start, end, sizeTester, availableSpace);
        }

        // The cache is keyed by the text length
        String text = getText().toString();
        // resizeText clears the cache first, so it only ever holds the current text's size.
        final int textLength = text!=null ? text.length() : 0;

        // Get the pre computed size (cache)
        int size = sizeCache.get(textLength);

        // SparseIntArray returns 0 for a missing key, so 0 means no cached value.
        if (size != 0) {
            return size;
        }

        // Text lenght differs to old length, so perform a new search.
        size = binarySearch(start, end, sizeTester, availableSpace);

        // Cache the value with its size.
        sizeCache.put(textLength, size);

        return size;
    }

    /**
     * Binary search algorithm that searches the optimal "optimal" size of the text
     */
    private int binarySearch(final int start, final int end, final TextFitter sizeTester, final RectF availableSpace) {

        int lastBest = start;
        int lo = start;
        // Sizes from start to end are searched.
        int hi = end;
        int mid = 0;
        while (lo <= hi) {
            // Addition binds tighter than >>>, so this is (lo + hi) >>> 1. The unsigned shift
            // keeps the midpoint positive even if the sum overflows.
            mid = lo + hi >>> 1;
            final int midValCmp = sizeTester.compareSize(mid, availableSpace);
            // Example with start 10, end 20, where sizes up to 16 fit: mid 15 fits, so lo becomes
            // 16. Mid 18 is too big, so hi and lastBest become 17. Mid 16 fits, so lastBest becomes
            // 16 and lo 17. Mid 17 is too big, so hi and lastBest become 16. It returns 16.
            if (midValCmp < 0) {
                lastBest = lo;
                lo = mid + 1;
            } else if (midValCmp > 0) {
                hi = mid - 1;
                lastBest = hi;
            } else {

                // Reached only on an exact match, which textFitter never reports.
                return mid;
            }
        }

        // make sure lastBest is set to min if value is never < 0
        return Math.max(lastBest, start);
    }

    @Override
    protected void onTextChanged(final CharSequence text, final int start, final int before, final int after) {
        super.onTextChanged(text, start, before, after);
        requestResize();

    }

    @Override
    protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {

        // Cleared before the size check, so even an unchanged size drops the cache.
        sizeCache.clear();
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != oldw || h != oldh)
            requestResize();
    }

    public int getCalculatedTextSize() {
        return calculatedTextSize;
    }
}
