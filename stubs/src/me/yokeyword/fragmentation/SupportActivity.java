// Stand-in for the Fragmentation library, written from this project's callers:
// keeps a stack of screens in one container, through the support FragmentManager.
package me.yokeyword.fragmentation;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.List;

import me.yokeyword.fragmentation.anim.FragmentAnimator;

public class SupportActivity extends AppCompatActivity {

    /**
     * The screens in the order they were started; the last one is on top.
     */
    private final List<ISupportFragment> stack = new ArrayList<>();

    /**
     * The container given to loadRootFragment; every later screen goes there too.
     */
    private int containerId;

    /**
     * A recreated activity gets its screens back from the fragment manager: the stack is read
     * from them, in the order they were added.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ISupportFragment) {
                containerId = fragment.getId();
                stack.add((ISupportFragment) fragment);
            }
        }
    }

    public void loadRootFragment(int containerId, ISupportFragment toFragment) {
        this.containerId = containerId;
        stack.add(toFragment);
        getSupportFragmentManager().beginTransaction()
                .add(containerId, (Fragment) toFragment)
                .commit();
    }

    public ISupportFragment getTopFragment() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1);
    }

    public void start(ISupportFragment toFragment) {
        start(toFragment, 0);
    }

    public void startWithPop(ISupportFragment toFragment) {
        start(toFragment, 1);
    }

    /**
     * Removes the screens above the last one of targetClass (and that one too when
     * includeTarget), then starts toFragment. Without such a screen nothing is removed.
     */
    public void startWithPopTo(ISupportFragment toFragment, Class<?> targetClass, boolean includeTarget) {
        int i = stack.size() - 1;
        while (i >= 0 && stack.get(i).getClass() != targetClass) {
            i--;
        }
        start(toFragment, i < 0 ? 0 : stack.size() - 1 - i + (includeTarget ? 1 : 0));
    }

    /**
     * Removes popCount screens from the top, hides the one left on top and adds toFragment over it,
     * in one transaction.
     */
    private void start(ISupportFragment toFragment, int popCount) {
        FragmentAnimator animator = toFragment.onCreateFragmentAnimator();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(animator.getEnter(), animator.getExit());
        for (int i = 0; i < popCount; i++) {
            transaction.remove((Fragment) stack.remove(stack.size() - 1));
        }
        if (!stack.isEmpty()) {
            transaction.hide((Fragment) getTopFragment());
        }
        stack.add(toFragment);
        transaction.add(containerId, (Fragment) toFragment).commit();
    }

    /**
     * Removes the top screen and shows the one below it.
     */
    public void pop() {
        ISupportFragment top = stack.remove(stack.size() - 1);
        FragmentAnimator animator = top.onCreateFragmentAnimator();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(animator.getPopEnter(), animator.getPopExit())
                .remove((Fragment) top);
        if (!stack.isEmpty()) {
            transaction.show((Fragment) getTopFragment());
        }
        transaction.commit();
    }

    /**
     * Back goes to the top screen first; when it does not handle it, onBackPressedSupport runs.
     */
    @Override
    public void onBackPressed() {
        ISupportFragment top = getTopFragment();
        if (top == null || !top.onBackPressedSupport()) {
            onBackPressedSupport();
        }
    }

    /**
     * Pops while more than one screen is on the stack, otherwise finishes the activity.
     */
    public void onBackPressedSupport() {
        if (stack.size() > 1) {
            pop();
        } else {
            finish();
        }
    }
}
