package com.norvador.whatsmock.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.albert.whatsmock.free.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows three stacked up arrows that light up one after another from the bottom upward in a loop.
 * initArrows adds three transparent images; startArrowAnimation fades in the arrow at
 * currentIndex, and the fade-in's end listener hides all arrows, fades the current one out, moves
 * the index up and starts the same fade-in on the next arrow, which keeps the loop going.
 * stopArrowAnimation cancels both animations and hides every arrow.
 */
public class CallReceiveArrowView extends LinearLayout {
    private List<View> arrows;
    private AlphaAnimation fadeOutAnimation;
    private AlphaAnimation fadeInAnimation;
    /**
     * Index 2 is the bottom arrow, since the vertical layout adds them top to bottom; it is kept
     * between runs, so a restart begins where the last run stopped.
     */
    int currentIndex = 2;

    public CallReceiveArrowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initArrows();
    }

    public CallReceiveArrowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initArrows();
    }

    public CallReceiveArrowView(Context context) {
        super(context);
        initArrows();
    }

    private void initArrows() {
        setOrientation(VERTICAL);
        arrows = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            ImageView image = new ImageView(getContext());

            image.setImageResource(R.drawable.ic_keyboard_arrow_up_white_36px);
            // Arrows start invisible and only the animation steps make them show.
            image.setAlpha(0f);
            addView(image);
            arrows.add(image);
        }

    }

    public void startArrowAnimation() {
        try {
            fadeOutAnimation = new AlphaAnimation(0.8f, 0.0f);
            fadeOutAnimation.setDuration(300);

            fadeInAnimation = new AlphaAnimation(0.0f, 0.8f);
            fadeInAnimation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    try {
                        for (View view : arrows) {
                            view.setAlpha(0f);
                        }
                        // The arrow that just faded in stays at 0.8 while the fade-out plays over
                        // it.
                        arrows.get(currentIndex).setAlpha(0.8f);
                        arrows.get(currentIndex).startAnimation(fadeOutAnimation);

                        // Decrementing moves upward: 2, 1, 0, then wraps back to 2.
                        currentIndex--;
                        if (currentIndex < 0) {
                            currentIndex = arrows.size() - 1;
                        }
                        arrows.get(currentIndex).setAlpha(0.8f);
                        // Reusing the ended fade-in on the next arrow fires this listener again
                        // when it ends, which is what repeats the loop.
                        arrows.get(currentIndex).startAnimation(animation);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            });
            fadeInAnimation.setDuration(200);
            arrows.get(currentIndex).startAnimation(fadeInAnimation);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void stopArrowAnimation() {
        try {
            fadeOutAnimation.cancel();
            fadeInAnimation.cancel();
            for (View view : arrows) {
                view.clearAnimation();
                // cancel() ran the fade-in's end listener, which made two arrows visible again.
                view.setAlpha(0f);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
