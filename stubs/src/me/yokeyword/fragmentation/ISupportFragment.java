// Stand-in for the Fragmentation library, written from this project's callers:
// a screen that SupportActivity keeps on its stack.
package me.yokeyword.fragmentation;

import me.yokeyword.fragmentation.anim.FragmentAnimator;

public interface ISupportFragment {
    /**
     * Asked first when back is pressed while this screen is on top; true means it handled it.
     */
    boolean onBackPressedSupport();

    /**
     * The animations used when this screen is started and when it is popped.
     */
    FragmentAnimator onCreateFragmentAnimator();
}
