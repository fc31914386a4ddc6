// Stand-in for the ViewAnimator library (com.github.florent37.viewanimator): the start and stop
// callbacks ViewAnimator calls.
package com.github.florent37.viewanimator;

public class AnimationListener {

    public interface Start {
        void onStart();
    }

    /**
     * Runs when the animation has played to its end (not when it is cancelled).
     */
    public interface Stop {
        void onStop();
    }
}
