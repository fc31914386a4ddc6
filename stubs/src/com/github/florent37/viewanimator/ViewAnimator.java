// Stand-in for the ViewAnimator library (com.github.florent37.viewanimator): the chained calls the
// project makes, handed on to ObjectAnimator and AnimatorSet.
package com.github.florent37.viewanimator;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.Interpolator;

import java.util.ArrayList;
import java.util.List;

/**
 * Every property call adds one ObjectAnimator on the view; start plays them together. One value
 * animates from the view's current value to it, two or more run through the values given.
 * Duration, interpolator and repeat count apply to each of them, so rotation(0, 360) with
 * duration(1000) and repeatCount(2) makes three one-second turns before onStop runs.
 */
public class ViewAnimator {

    private final View view;
    private final List<ObjectAnimator> animators = new ArrayList<>();
    private long duration = 300;
    private Interpolator interpolator;
    private int repeatCount;
    private AnimationListener.Start startListener;
    private AnimationListener.Stop stopListener;
    private AnimatorSet animatorSet;
    private boolean cancelled;

    private ViewAnimator(View view) {
        this.view = view;
    }

    public static ViewAnimator animate(View view) {
        return new ViewAnimator(view);
    }

    private ViewAnimator property(String name, float... values) {
        animators.add(ObjectAnimator.ofFloat(view, name, values));
        return this;
    }

    public ViewAnimator alpha(float... alpha) {
        return property("alpha", alpha);
    }

    public ViewAnimator rotation(float... rotation) {
        return property("rotation", rotation);
    }

    public ViewAnimator translationY(float... y) {
        return property("translationY", y);
    }

    /**
     * Scales both axes together.
     */
    public ViewAnimator scale(float... scale) {
        property("scaleX", scale);
        return property("scaleY", scale);
    }

    public ViewAnimator interpolator(Interpolator interpolator) {
        this.interpolator = interpolator;
        return this;
    }

    public ViewAnimator duration(long duration) {
        this.duration = duration;
        return this;
    }

    /**
     * The number of extra runs after the first one.
     */
    public ViewAnimator repeatCount(int repeatCount) {
        this.repeatCount = repeatCount;
        return this;
    }

    public ViewAnimator onStart(AnimationListener.Start startListener) {
        this.startListener = startListener;
        return this;
    }

    public ViewAnimator onStop(AnimationListener.Stop stopListener) {
        this.stopListener = stopListener;
        return this;
    }

    public ViewAnimator start() {
        for (ObjectAnimator animator : animators) {
            animator.setDuration(duration);
            if (interpolator != null) {
                animator.setInterpolator(interpolator);
            }
            animator.setRepeatCount(repeatCount);
        }
        animatorSet = new AnimatorSet();
        animatorSet.playTogether(animators.toArray(new Animator[0]));
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (startListener != null) {
                    startListener.onStart();
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (stopListener != null && !cancelled) {
                    stopListener.onStop();
                }
            }
        });
        animatorSet.start();
        return this;
    }

    /**
     * Stops where it is; onStop does not run.
     */
    public void cancel() {
        cancelled = true;
        if (animatorSet != null) {
            animatorSet.cancel();
        }
    }
}
