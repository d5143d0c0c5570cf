package com.norvador.whatsmock.views.fam;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Floating action menu. The buttons declared as its children in the layout are the menu items;
 * they are hidden while the menu is collapsed. Below them the menu adds a transparent toggle the
 * size of a normal floating action button (56 dp): place the menu in the same corner, with the same
 * margins, as the screen's support button, which shows the icon through it.
 *
 * The host handles the item clicks itself: it records the clicked id with setClickedButtonId and
 * collapses the menu, and the MenuListener then receives that id once the menu has collapsed.
 */
public class FloatingActionsMenu extends LinearLayout implements View.OnClickListener {

    /**
     * Told when the menu opens and closes.
     */
    public interface MenuUpdateListener {
        void onMenuExpanded();

        void onMenuCollapsed();
    }

    private static final int ANIMATION_DURATION = 200;

    private boolean expanded;
    private int clickedButtonId = View.NO_ID;
    private View toggleButton;
    private MenuUpdateListener updateListener;
    private MenuListener menuListener;

    public FloatingActionsMenu(Context context) {
        super(context);
        init();
    }

    public FloatingActionsMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FloatingActionsMenu(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setOrientation(VERTICAL);
        setGravity(Gravity.BOTTOM | Gravity.END);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The children inflated from the layout are the menu buttons; they start hidden.
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setVisibility(View.GONE);
        }

        int size = (int) (56 * getResources().getDisplayMetrics().density);
        toggleButton = new View(getContext());
        toggleButton.setLayoutParams(new LayoutParams(size, size));
        toggleButton.setOnClickListener(this);
        addView(toggleButton);
    }

    @Override
    public void onClick(View view) {
        toggle();
    }

    public void setOnFloatingActionsMenuUpdateListener(MenuUpdateListener listener) {
        this.updateListener = listener;
    }

    public void setFloatingMenuListener(MenuListener listener) {
        this.menuListener = listener;
    }

    /**
     * The id handed to the MenuListener after the next collapse.
     */
    public void setClickedButtonId(int buttonId) {
        this.clickedButtonId = buttonId;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void toggle() {
        if (expanded) {
            collapse();
        } else {
            expand();
        }
    }

    public void expand() {
        if (expanded) {
            return;
        }
        expanded = true;
        float shift = 16 * getResources().getDisplayMetrics().density;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child == toggleButton) {
                continue;
            }
            child.setVisibility(View.VISIBLE);
            child.setAlpha(0f);
            child.setTranslationY(shift);
            child.animate().alpha(1f).translationY(0f).setDuration(ANIMATION_DURATION).start();
        }
        if (updateListener != null) {
            updateListener.onMenuExpanded();
        }
    }

    /**
     * Hides the menu buttons, tells the update listener, then reports the recorded button id (if
     * any) to the MenuListener and forgets it.
     */
    public void collapse() {
        if (!expanded) {
            return;
        }
        expanded = false;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child == toggleButton) {
                continue;
            }
            child.animate().cancel();
            child.setVisibility(View.GONE);
        }
        if (updateListener != null) {
            updateListener.onMenuCollapsed();
        }
        if (clickedButtonId != View.NO_ID) {
            int buttonId = clickedButtonId;
            clickedButtonId = View.NO_ID;
            if (menuListener != null) {
                menuListener.onItemClicked(buttonId);
            }
        }
    }
}
