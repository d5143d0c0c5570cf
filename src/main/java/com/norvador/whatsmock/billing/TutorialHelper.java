/*
 * Shows TapTargetView highlight prompts over a view, with fixed colours and text sizes. The
 * prompt's click, long-click, cancel and outer-circle events go to an optional TutorialListener,
 * which receives the highlighted view. showTutorial uses a target radius of 60 and delegates to
 * showTutorialWithRadius, which builds the TapTarget and catches any exception from showing it.
 * showTutorialPlaceholder shows a title-only prompt after a delay, and only when no new prompt has
 * appeared in the window meanwhile. It detects new prompts by scanning the decor view's children
 * for TapTargetView instances. The lazily created singleton also holds several boolean flags
 * behind plain accessors.
 */
package com.norvador.whatsmock.billing;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;

import com.albert.whatsmock.free.R;
import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetView;

import java.util.ArrayList;
import java.util.List;

/**
 * TutorialHelper - Shows tap target tutorial prompts
 */
public class TutorialHelper {

    private static TutorialHelper instance;

    /**
     * Synchronized so that concurrent first calls still create only one instance.
     */
    public static synchronized TutorialHelper getInstance() {
        if (instance == null) {
            instance = new TutorialHelper();
        }
        return instance;
    }

    private TutorialHelper() {
        // Private constructor for singleton
    }

    private boolean enabled;
    private boolean tintEnabled;
    private boolean gestureEnabled;
    private boolean interceptEnabled;
    private boolean autoDismiss;

    public void showTutorial(Activity activity, View view, String primaryText, String secondaryText, boolean dismissible, boolean tintTarget, boolean transparentTarget, TutorialListener listener) {
        showTutorialWithRadius(activity, view, primaryText, secondaryText, dismissible, tintTarget, transparentTarget, 60, listener);
    }

    public void showTutorialWithRadius(Activity activity, View view, String primaryText, String secondaryText, boolean dismissible, boolean tintTarget, boolean transparentTarget, int radius, TutorialListener listener) {
        try {
            // Exceptions from building or showing the prompt are printed and dropped, so when
            // showing fails the listener gets no callback.
            TapTargetView.showFor(
                    activity,

                    TapTarget.forView(view, primaryText, secondaryText)
                            .outerCircleColor(R.color.main_green)
                            .outerCircleAlpha(0.96f)
                            .targetCircleColor(R.color.white)
                            .titleTextSize(20)
                            .titleTextColor(R.color.white)
                            .descriptionTextSize(10)
                            .descriptionTextColor(R.color.red)
                            .textColor(R.color.white)
                            .textTypeface(Typeface.SANS_SERIF)
                            .dimColor(R.color.black)
                            .drawShadow(true)
                            .cancelable(dismissible)
                            .tintTarget(tintTarget)
                            .transparentTarget(transparentTarget)
                            .targetRadius(radius),

                    new TapTargetView.Listener() {
                        @Override
                        public void onTargetClick(TapTargetView prompt) {
                            // Each super call keeps the library's default handling for the event
                            // before the listener is told.
                            super.onTargetClick(prompt);
                            // The listener receives the highlighted view, not the prompt object.
                            if (listener != null) listener.onTargetClick(view);
                        }

                        @Override
                        public void onTargetLongClick(TapTargetView prompt) {
                            super.onTargetLongClick(prompt);
                            if (listener != null) listener.onTargetLongClick(view);
                        }

                        @Override
                        public void onTargetCancel(TapTargetView prompt) {
                            super.onTargetCancel(prompt);
                            if (listener != null) listener.onTargetCancel(view);
                        }

                        @Override
                        public void onOuterCircleClick(TapTargetView prompt) {
                            super.onOuterCircleClick(prompt);
                            // An outer-circle tap calls dismiss(false) on the prompt before the listener
                            // is told.
                            prompt.dismiss(false);
                            if (listener != null) listener.onOuterCircleClick(view);

                        }
                    }
            );
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isTintEnabled() {
        return tintEnabled;
    }

    public void setTintEnabled(boolean tintEnabled) {
        this.tintEnabled = tintEnabled;
    }

    public void setGestureEnabled(boolean gestureEnabled) {
        this.gestureEnabled = gestureEnabled;
    }

    public boolean isInterceptEnabled() {
        return interceptEnabled;
    }

    public void setAutoDismiss(boolean autoDismiss) {
        this.autoDismiss = autoDismiss;
    }

    public void setInterceptEnabled(boolean interceptEnabled) {
        this.interceptEnabled = interceptEnabled;
    }

    /**
     * A one-line hint on the target (no description); the host activity, when it is a
     * TutorialListener, is told of taps on it like for showTutorial. A screen may post its own
     * tutorial for the page just after (MainActivity's calls page: 100 ms), so the hint waits
     * longer and is left out when a tutorial came up meanwhile: the two never stack.
     */
    public void showTutorialPlaceholder(Context context, View target, String text, boolean dismissible, int gravity) {
        // A Context that is not an Activity shows nothing, since both the prompt and the
        // decor-view scan need an activity window.
        if (context instanceof Activity) {
            final Activity activity = (Activity) context;
            // A snapshot of the prompts already in the window, taken before the delay starts.
            final List<View> before = tutorialsShown(activity);
            target.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // containsAll is true only when every prompt present now was also present
                    // before. With before [A] and now [A, B], the hint is skipped; with before [A]
                    // and now [], it is shown, because prompts that closed meanwhile do not block
                    // it.
                    if (before.containsAll(tutorialsShown(activity))) {
                        // Empty secondary text gives a title-only prompt with tint and
                        // transparency off and the default radius of 60.
                        showTutorial(activity, target, text, "", dismissible, false, false,
                                activity instanceof TutorialListener ? (TutorialListener) activity : null);
                    }
                }
            }, 200);
        }
    }

    private static List<View> tutorialsShown(Activity activity) {
        List<View> shown = new ArrayList<>();
        // Only direct children of the decor view are checked; a TapTargetView nested deeper is not
        // counted.
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        for (int i = 0; i < decor.getChildCount(); i++) {
            if (decor.getChildAt(i) instanceof TapTargetView) shown.add(decor.getChildAt(i));
        }
        return shown;
    }

    /**
     * Every callback must be implemented, since none has a default; each receives the target view
     * that was passed in, not the prompt.
     */
    public interface TutorialListener {
        void onTargetClick(View v);
        void onTargetLongClick(View v);
        void onTargetCancel(View v);
        void onOuterCircleClick(View v);
    }
}
