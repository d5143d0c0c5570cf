package com.norvador.whatsmock.billing;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.View;

import com.albert.whatsmock.free.R;
import com.c.a.b_2;
import com.c.a.c_2;

/**
 * TutorialHelper - Shows tap target tutorial prompts
 */
public class TutorialHelper {

    private static TutorialHelper instance;

    /**
     * Synchronized lazy creation, so concurrent first callers share one instance.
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

    /**
     * These flags are only stored and returned here; showTutorialWithRadius does not read them.
     */
    private boolean enabled;
    private boolean tintEnabled;
    private boolean gestureEnabled;
    private boolean interceptEnabled;
    private boolean autoDismiss;

    public void showTutorial(Activity context, View view, String primaryText, String secondaryText, boolean dismissible, boolean isSquare, boolean tintEnabled, TutorialListener listener) {
        // Uses a fixed radius of 60 for the highlight.
        showTutorialWithRadius(context, view, primaryText, secondaryText, dismissible, isSquare, tintEnabled, 60, listener);
    }

    public void showTutorialWithRadius(Activity context, View view, String primaryText, String secondaryText, boolean dismissible, boolean isSquare, boolean tintEnabled, int radius, TutorialListener listener) {
        // Any failure while building or showing the prompt is logged and no tutorial appears; the
        // listener is not told.
        try {
            c_2.a(
                    context,

                    b_2.a(view, primaryText, secondaryText)
                            .a(R.color.main_green)
                            .a(0.96f)
                            .b(R.color.white)
                            .f(20)
                            .d(R.color.white)
                            .g(10)
                            .e(R.color.red)
                            .c(R.color.white)
                            .a(Typeface.SANS_SERIF)
                            .h(R.color.black)
                            .b(true)
                            .c(dismissible)
                            .d(isSquare)
                            .a(tintEnabled)
                            .i(radius),

                    new c_2.a_2() {
                        @Override
                        public void a(c_2 prompt) {
                            // Each callback runs the base handling first, then forwards to the
                            // listener with the target view; a null listener is allowed.
                            super.a(prompt);
                            if (listener != null) listener.onTargetClick(view);
                        }

                        @Override
                        public void b(c_2 prompt) {
                            super.b(prompt);
                            if (listener != null) listener.onTargetLongClick(view);
                        }

                        @Override
                        public void c(c_2 prompt) {
                            super.c(prompt);
                            if (listener != null) listener.onTargetCancel(view);
                        }

                        @Override
                        public void d(c_2 prompt) {
                            super.d(prompt);
                            // An outer-circle tap calls b(false) on the prompt before the listener
                            // is told.
                            prompt.b(false);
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
     * Takes its arguments but has an empty body, so nothing is shown.
     */
    public void showTutorialPlaceholder(Context context, View target, String text, boolean superscriptMode, int seconds) {
    }

    /**
     * Callbacks receive the highlighted view, not the prompt, so one listener can serve several
     * targets.
     */
    public interface TutorialListener {
        void onTargetClick(View v);
        void onTargetLongClick(View v);
        void onTargetCancel(View v);
        void onOuterCircleClick(View v);
    }
}
