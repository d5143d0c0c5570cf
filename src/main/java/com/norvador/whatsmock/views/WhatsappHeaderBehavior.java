/*
 * Coordinator layout behavior that moves a HeaderView as a sibling AppBarLayout collapses. Each
 * change of the bar is turned into a progress from 0, expanded, to 1, collapsed. That progress
 * slides the header from startMarginBottom above the bar's bottom edge to the vertical centre of
 * the bottom action-bar-height strip. During the second half it widens the left margin and
 * interpolates the text size, and at full collapse it hides the header. Margins and text sizes are
 * loaded from dimension resources on the first callback.
 */
package com.norvador.whatsmock.views;

import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.albert.whatsmock.free.R;

public class WhatsappHeaderBehavior extends CoordinatorLayout.Behavior<HeaderView> {

    private Context context;
    private int startMarginLeft;
    private int endMarginLeft;
    private int startMarginBottom;
    private int endMarginRight;
    private float startTextSize;
    private float endTextSize;
    /**
     * Last visibility that was set, so setVisibility is called only when crossing full collapse.
     */
    private boolean hidden;

    public WhatsappHeaderBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, HeaderView child, View dependency) {
        // Any AppBarLayout sibling makes the coordinator call onDependentViewChanged for this
        // header.
        return dependency instanceof AppBarLayout;
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, final HeaderView child, View dependency) {

        // The constructor stores only the context, so dimensions are loaded here; only fields
        // still 0 are fetched.
        updateDimensions();

        int totalScrollRange = ((AppBarLayout) dependency).getTotalScrollRange();
        // Example: scroll range 400 and y -100 give a progress of 0.25.
        float progress = Math.abs(dependency.getY()) / (float) totalScrollRange;
        // Example: bar height 600, y -400 (progress 1), header 50, action bar 56 gives 600 - 400 -
        // 50 - 3 - 0 = 147, centring the header in the bottom 56 of the 200 visible pixels.
        float headerY = dependency.getHeight() + dependency.getY() - child.getHeight() - (getActionBarSize(context) - child.getHeight()) * progress / 2 - startMarginBottom * (1 - progress);

        CoordinatorLayout.LayoutParams lp = (CoordinatorLayout.LayoutParams) child.getLayoutParams();

        // The header does not move sideways during the first half of the collapse.
        if(Math.abs(dependency.getY()) >= totalScrollRange / 2){
            // Uses integer halves: range 400 and y -300 give (300 - 200) / 200 = 0.5.
            float leftProgress = (Math.abs(dependency.getY()) - totalScrollRange / 2) / Math.abs(totalScrollRange / 2);
            // endMarginLeft is added on top of startMarginLeft, so at full collapse the margin is
            // their sum.
            lp.leftMargin = (int) (endMarginLeft * leftProgress) + startMarginLeft;
            // Example: going from 20 to 16 pixels, a left progress of 0.5 gives 18.
            float currentTxtSize =  lerp(startTextSize, endTextSize, leftProgress);
            child.setTextSize(currentTxtSize);
        } else {
            // Text size is not reset here, so it keeps the last value set in the other branch.
            lp.leftMargin = startMarginLeft;
        }
        lp.rightMargin = endMarginRight;
        // Assigning the layout params again requests a new layout, so the new margins take effect.
        child.setLayoutParams(lp);

        child.setY(headerY);

        // Only an exact progress of 1 hides the header, and any smaller value shows it again.
        if(hidden && progress < 1){
            child.setVisibility(View.VISIBLE);
            hidden = false;
        } else if(!hidden && progress == 1){
            child.setVisibility(View.GONE);
            hidden = true;
        }

        // Returning true tells the coordinator that the child's position or size changed.
        return true;
    }


    /**
     * Resolves the theme's action bar height in pixels, or 0 when the theme does not define it.
     */
    public static int getActionBarSize(Context context) {
        final TypedValue actionBarSize = new TypedValue();
        return context.getTheme().resolveAttribute(android.R.attr.actionBarSize, actionBarSize, true) ?
                TypedValue.complexToDimensionPixelSize(actionBarSize.data, context.getResources().getDisplayMetrics()) : 0;
    }

    /**
     * A field that is 0 counts as not yet loaded, so a resource whose value is 0 is read again on
     * every call. Both text-size checks test startTextSize, which is assigned last, so endTextSize
     * loads together with it.
     */
    private void updateDimensions(){
        if(startMarginLeft == 0) {
            startMarginLeft = context.getResources().getDimensionPixelOffset(R.dimen.header_view_start_margin_left);
        }
        if(endMarginLeft == 0) {
            endMarginLeft = context.getResources().getDimensionPixelOffset(R.dimen.header_view_end_margin_left);
        }
        if(startMarginBottom == 0) {
            startMarginBottom = context.getResources().getDimensionPixelOffset(R.dimen.header_view_start_margin_bottom);
        }
        if(endMarginRight == 0) {
            endMarginRight = context.getResources().getDimensionPixelOffset(R.dimen.header_view_end_margin_right);
        }
        if(startTextSize == 0){
            endTextSize = context.getResources().getDimensionPixelSize(R.dimen.header_view_end_text_size);
        }
        if(startTextSize == 0){
            startTextSize = context.getResources().getDimensionPixelSize(R.dimen.header_view_start_text_size);
        }
    }

    /**
     * Linear interpolation: f 0 gives a, f 1 gives b, and f 0.5 gives their midpoint.
     */
    protected float lerp(float a, float b, float f) {
        return a + f * (b - a);
    }
}
