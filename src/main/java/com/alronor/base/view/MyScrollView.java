/*
 * Wraps ScrollView to pass raw scroll changes to one listener and to derive a ScrollType from
 * touch events. Moving the finger means TOUCH_SCROLL. After the finger lifts, a repeating Runnable
 * compares the scroll position every 50 ms, reporting FLING while it moves and IDLE once two
 * checks match. The listener hears about a type only when it changes.
 */
package com.alronor.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * A ScrollView that reports its scroll position and whether it is idle, dragged or flinging.
 * After the finger leaves, the position is checked every 50 ms until it stops changing.
 */
public class MyScrollView extends ScrollView {

    private static final long CHECK_DELAY = 50;

    private ScrollChangeListener listener;
    private ScrollType scrollType = ScrollType.IDLE;
    /**
     * -1 until the first lift; afterwards it is set from getScrollY on each lift and after each
     * check that saw movement.
     */
    private int lastCheckedY = -1;

    private final Runnable flingChecker = new Runnable() {
        @Override
        public void run() {
            // Example: lift at y 300, the check at 50 ms finds 420, so FLING and check again; the
            // check at 100 ms finds 420 again, so IDLE.
            if (getScrollY() == lastCheckedY) {
                setScrollType(ScrollType.IDLE);
            } else {
                setScrollType(ScrollType.FLING);
                lastCheckedY = getScrollY();
                postDelayed(this, CHECK_DELAY);
            }
        }
    };

    public MyScrollView(Context context) {
        super(context);
    }

    public MyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnScrollChangeListener(ScrollChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (listener != null) {
            listener.onScrollChanged(l, t, oldl, oldt);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // A new drag cancels a pending check, so a stale check can't report FLING or IDLE
                // mid-drag.
                removeCallbacks(flingChecker);
                setScrollType(ScrollType.TOUCH_SCROLL);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // ACTION_CANCEL is handled like a lift, so an interrupted drag also ends up
                // checked and set to IDLE.
                lastCheckedY = getScrollY();
                postDelayed(flingChecker, CHECK_DELAY);
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    private void setScrollType(ScrollType type) {
        if (scrollType != type) {
            scrollType = type;
            if (listener != null) {
                listener.onScrollTypeChanged(type);
            }
        }
    }
}
