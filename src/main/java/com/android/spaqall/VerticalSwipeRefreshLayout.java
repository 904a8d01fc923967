/*
 * A swipe-to-refresh container that stops intercepting gestures once they drift far enough
 * sideways. Horizontally scrolling children keep those gestures, while vertical pulls still
 * trigger a refresh.
 */
package com.android.spaqall;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public class VerticalSwipeRefreshLayout extends SwipeRefreshLayout {
    private float mPrevX;
    private int mTouchSlop;

    public VerticalSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Only the down position is stored, so the drift measured on each move is
                // cumulative from where the finger landed.
                mPrevX = event.getX();
                break;

            case MotionEvent.ACTION_MOVE:

                // Horizontal moves are not intercepted, so children can scroll sideways
                float eventX = event.getX();
                float xDiff = Math.abs(eventX - mPrevX);

                // The extra 60 pixels widens the slop, so slightly diagonal pulls still refresh.
                if (xDiff > mTouchSlop+60) {
                    return false;
                }

        }

        return super.onInterceptTouchEvent(event);
    }
}
