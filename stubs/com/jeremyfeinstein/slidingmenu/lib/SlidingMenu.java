/*
 * Stand-in for the SlidingMenu library (com.jeremyfeinstein.slidingmenu; not served by any
 * registry here). A layout of two children: the first is the menu, kept hidden behind the second,
 * the content. toggle() slides the content aside to show the menu, and back to hide it. A swipe to
 * the right opens the menu, from the content's left margin or, in full screen touch mode, from
 * anywhere; a swipe to the left or a tap on the content closes it.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {
    public static final int TOUCHMODE_MARGIN = 0;
    public static final int TOUCHMODE_FULLSCREEN = 1;

    private int mTouchModeAbove = TOUCHMODE_MARGIN;
    private boolean mMenuShowing = false;
    private float mDownX;

    public SlidingMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        getChildAt(0).setVisibility(INVISIBLE);
    }

    public void toggle() {
        // The change is instant; the library slides the content with an animation.
        mMenuShowing = !mMenuShowing;
        getChildAt(0).setVisibility(mMenuShowing ? VISIBLE : INVISIBLE);
        // the content moves aside by four fifths of the width, so its edge stays in sight
        getChildAt(1).setTranslationX(mMenuShowing ? getWidth() * 0.8f : 0);
    }

    public boolean isMenuShowing() {
        return mMenuShowing;
    }

    public void setTouchModeAbove(int mode) {
        // Any value is stored, and every value but TOUCHMODE_FULLSCREEN acts as margin mode; the
        // library also has TOUCHMODE_NONE and throws on other values.
        mTouchModeAbove = mode;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        float margin = 48 * getResources().getDisplayMetrics().density;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                // a tap on the content beside the open menu closes it
                if (mMenuShowing && mDownX >= getChildAt(1).getTranslationX()) {
                    toggle();
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - mDownX;
                boolean fromEdge = mTouchModeAbove == TOUCHMODE_FULLSCREEN || mDownX < margin;
                if ((!mMenuShowing && fromEdge && dx > margin) || (mMenuShowing && -dx > margin)) {
                    toggle();
                    return true;
                }
                break;
        }
        return false;
    }
}
