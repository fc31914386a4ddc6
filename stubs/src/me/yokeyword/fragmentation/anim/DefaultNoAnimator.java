// Stand-in for the Fragmentation library, written from this project's callers:
// screens change with no animation.
package me.yokeyword.fragmentation.anim;

public class DefaultNoAnimator extends FragmentAnimator {
    public DefaultNoAnimator() {
        super(0, 0, 0, 0);
    }
}
