// Stand-in for the Fragmentation library (its swipe-back part), written from this project's
// callers: a screen that starts and pops screens on its SupportActivity's stack.
package me.yokeyword.fragmentation_swipeback;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import me.yokeyword.fragmentation.ISupportFragment;
import me.yokeyword.fragmentation.SupportActivity;
import me.yokeyword.fragmentation.anim.DefaultVerticalAnimator;
import me.yokeyword.fragmentation.anim.FragmentAnimator;

/**
 * A screen that passes every start, pop and top-screen call to the SupportActivity it is attached
 * to, so these calls work only after onAttach has stored that activity, and only when that
 * activity is a SupportActivity. It leaves back presses to the activity and uses fade transitions.
 * It can wrap its view so that a drag from the left edge pops the screen when it is released past
 * a third of the width.
 */
public class SwipeBackFragment extends Fragment implements ISupportFragment {

    /**
     * The activity this screen is attached to, set in onAttach.
     */
    protected FragmentActivity _mActivity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        _mActivity = (FragmentActivity) activity;
    }

    private SupportActivity host() {
        return (SupportActivity) _mActivity;
    }

    public void start(ISupportFragment toFragment) {
        host().start(toFragment);
    }

    public void startWithPop(ISupportFragment toFragment) {
        host().startWithPop(toFragment);
    }

    public void startWithPopTo(ISupportFragment toFragment, Class<?> targetFragmentClass, boolean includeTargetFragment) {
        host().startWithPopTo(toFragment, targetFragmentClass, includeTargetFragment);
    }

    public void pop() {
        host().pop();
    }

    public ISupportFragment getTopFragment() {
        return host().getTopFragment();
    }

    /**
     * False lets the activity handle back.
     */
    @Override
    public boolean onBackPressedSupport() {
        return false;
    }

    @Override
    public FragmentAnimator onCreateFragmentAnimator() {
        return new DefaultVerticalAnimator();
    }

    public void hideSoftInput() {
        InputMethodManager imm = (InputMethodManager) _mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(_mActivity.getWindow().getDecorView().getWindowToken(), 0);
    }

    public void showSoftInput(View view) {
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Wraps view so that dragging it right from the left edge pops this screen.
     */
    public View attachToSwipeBack(View view) {
        SwipeBackLayout layout = new SwipeBackLayout(view.getContext());
        layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        layout.addView(view);
        return layout;
    }

    /**
     * Moves its content with a drag that begins at the left edge; let go past a third of the
     * width, the screen is popped, otherwise the content goes back.
     */
    private class SwipeBackLayout extends FrameLayout {
        private final float edge = 20 * getResources().getDisplayMetrics().density;
        private final int touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        private float downX;
        private boolean fromEdge;
        private boolean dragging;

        SwipeBackLayout(Context context) {
            super(context);
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            return track(ev) && dragging;
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            return track(ev);
        }

        private boolean track(MotionEvent ev) {
            View content = getChildAt(0);
            float dx = ev.getX() - downX;
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downX = ev.getX();
                    fromEdge = downX < edge;
                    dragging = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (fromEdge && dx > touchSlop) {
                        dragging = true;
                    }
                    if (dragging) {
                        content.setTranslationX(Math.max(0, dx));
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (dragging && ev.getActionMasked() == MotionEvent.ACTION_UP && dx > getWidth() / 3f) {
                        pop();
                    } else {
                        content.setTranslationX(0);
                    }
                    fromEdge = false;
                    dragging = false;
                    break;
            }
            return fromEdge;
        }
    }
}
