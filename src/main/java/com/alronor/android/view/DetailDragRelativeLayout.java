/*
 * A RelativeLayout that lets the user drag the drag_area child up or down to expand or collapse
 * bottom_view. ViewDragHelper moves drag_area, and onViewPositionChanged grows or shrinks
 * bottom_view's height by the opposite of each dy. On release, the fling velocity or the distance
 * moved chooses between open and close. Both animate bottom_view's height with a ValueAnimator and
 * then switch the relative rules: collapsed keeps drag_area above bottom_view, and expanded puts
 * bottom_view below drag_area. DragStateListener hears when a settle starts, each drag step, and
 * state changes.
 */
package com.alronor.android.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.RelativeLayout;

import com.lanvarix.android.R;

public class DetailDragRelativeLayout extends RelativeLayout {
    /**
     * onStateChanged is called twice per settle: once with animated true when the animation
     * starts, and again with animated false when it reaches its end value.
     */
    public interface DragStateListener {
        void onSettleStarted(boolean animated);
        void onDragging();
        void onStateChanged(boolean expanded, boolean animated);
    }

    ViewDragHelper dragHelper;

    /**
     * Looked up in onFinishInflate, so the layout must contain drag_area and bottom_view as direct
     * children, since their params are cast to RelativeLayout.LayoutParams.
     */
    ViewGroup dragArea;
    /**
     * dragAreaHeight is refreshed on capture, on clamp and in open. bottomHeight is bottom_view's
     * height when the drag began and is the reference for the release decision.
     */
    int dragAreaHeight;
    ViewGroup bottomView;
    int bottomHeight;

    private DragStateListener stateListener;

    /**
     * Flipped as soon as open or close starts, before the animation ends.
     */
    private boolean expanded = false;

    public DetailDragRelativeLayout(Context context) {
        super(context);
        initDragHelper();
    }

    public DetailDragRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDragHelper();
    }

    public DetailDragRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initDragHelper();
    }

    private int getViewHeight() {
        return getMeasuredHeight();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        dragArea = findViewById(R.id.drag_area);
        bottomView = findViewById(R.id.bottom_view);
    }

    /**
     * Intercepts only once ViewDragHelper sees a drag on a capturable child, so taps still reach
     * the children.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    /**
     * Always consumes the event so the helper receives the rest of the gesture.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        dragHelper.processTouchEvent(event);
        return true;
    }

    /**
     * Collapsed arrangement: drag_area sits above bottom_view, and bottom_view drops its BELOW
     * rule. This is also applied when a drag starts, so bottom_view's height positions drag_area
     * while dragging.
     */
    public void setDragNormalRule() {
        RelativeLayout.LayoutParams dragAreaLayoutParams = (LayoutParams) dragArea.getLayoutParams();
        dragAreaLayoutParams.addRule(RelativeLayout.ABOVE, bottomView.getId());
        dragArea.setLayoutParams(dragAreaLayoutParams);

        LayoutParams layoutParams = (LayoutParams) bottomView.getLayoutParams();
        layoutParams.removeRule(RelativeLayout.BELOW);
        bottomView.setLayoutParams(layoutParams);
    }

    /**
     * Expanded arrangement: the ABOVE rule is dropped, and bottom_view is placed below drag_area
     * instead.
     */
    private void setExpandedRule() {
        RelativeLayout.LayoutParams dragAreaLayoutParams = (LayoutParams) dragArea.getLayoutParams();
        dragAreaLayoutParams.removeRule(RelativeLayout.ABOVE);
        dragArea.setLayoutParams(dragAreaLayoutParams);

        LayoutParams layoutParams = (LayoutParams) bottomView.getLayoutParams();
        layoutParams.addRule(RelativeLayout.BELOW, dragArea.getId());
        bottomView.setLayoutParams(layoutParams);
    }

    public void setDragStateChangedListener(DragStateListener stateChangedListener) {
        this.stateListener = stateChangedListener;
    }

    /**
     * Animates bottom_view to height 0. expanded changes at once, but the rules swap only when the
     * animation reaches 0. close always reports animated true.
     */
    public void close() {
        animateBottomHeight(0);
        expanded = false;
        if (stateListener != null) {
            stateListener.onSettleStarted(true);
        }
    }

    /**
     * The target height is the space left under drag_area; for example, a 1920px layout with a
     * 200px drag_area gives 1720. It relies on both views having been measured.
     */
    public void open(boolean animated) {
        dragAreaHeight = dragArea.getMeasuredHeight();
        animateBottomHeight(getViewHeight()-dragAreaHeight);
        expanded = true;
        if (stateListener != null) {
            stateListener.onSettleStarted(animated);
        }
    }

    void initDragHelper() {
        ViewConfiguration vc = ViewConfiguration.get(getContext());
        int touchSlop = vc.getScaledTouchSlop();

        // Sensitivity 1f keeps the helper's default touch slop.
        dragHelper = ViewDragHelper.create(this, 1f, new ViewDragHelper.Callback() {
            @Override
            public boolean tryCaptureView(View child, int pointerId) {
                // Only drag_area can be captured. Capturing records the starting heights and
                // switches to the collapsed rules, so later height changes reposition drag_area.
                if (child == dragArea) {
                    dragAreaHeight = dragArea.getMeasuredHeight();
                    bottomHeight = bottomView.getMeasuredHeight();
                    setDragNormalRule();
                    return true;
                }
                return false;
            }

            @Override
            public int getViewVerticalDragRange(View child) {
                // A nonzero range lets the helper treat the child as vertically draggable when it
                // decides whether to intercept.
                return getMeasuredHeight()-child.getMeasuredHeight();
            }

            @Override
            public int clampViewPositionVertical(View child, int top, int dy) {
                dragAreaHeight = dragArea.getMeasuredHeight();
                // Keeps drag_area's top between 0 and the layout height minus its own height,
                // which is 0..1720 in the 1920/200 example.
                if (top > (getViewHeight()-dragAreaHeight)) {
                    top = getViewHeight() - dragAreaHeight;
                } else if (top < 0) {
                    top = 0;
                }
                return top;
            }

            @Override
            public void onViewCaptured(View capturedChild, int activePointerId) {
                super.onViewCaptured(capturedChild, activePointerId);
            }

            @Override
            public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
                super.onViewPositionChanged(changedView, left, top, dx, dy);

                // Example: a finger moving up 30px gives dy = -30, so bottom_view grows by 30px;
                // moving down shrinks it by the same amount.
                RelativeLayout.LayoutParams layoutParams = (LayoutParams) bottomView.getLayoutParams();
                layoutParams.height += (-1*dy);
                bottomView.setLayoutParams(layoutParams);
                if (stateListener != null) {
                    stateListener.onDragging();
                }
            }

            @Override
            public void onViewReleased(View releasedChild, float xvel, float yvel) {
                super.onViewReleased(releasedChild, xvel, yvel);
                Log.e("onViewReleased", "xvel:"+xvel+";yvel:"+yvel);
                int viewHeight = bottomView.getHeight();
                // Any downward velocity closes and any upward velocity opens, whatever the
                // distance.
                if (yvel > 0) {
                    close();
                } else if (yvel < 0) {
                    open(true);
                } else {
                    // With no fling, the height change since capture decides, and it must reach
                    // one drag_area height to switch state. For example, with bottomHeight 0 and
                    // dragAreaHeight 200, a release at 250 opens and a release at 150 closes. An
                    // unchanged height does neither.
                    if (viewHeight > bottomHeight) {
                        if (viewHeight - bottomHeight >= dragAreaHeight) {
                            open(true);
                        } else {
                            close();
                        }
                    } else if (viewHeight < bottomHeight) {
                        if (bottomHeight - viewHeight >= dragAreaHeight) {
                            close();
                        } else {
                            open(true);
                        }
                    }
                }
            }
        });
    }

    public boolean isExpanded() {
        return expanded;
    }

    /**
     * The duration scales with the distance relative to the full travel and is capped at 500ms;
     * for example, 860px of a 1720px travel takes 250ms.
     */
    private void animateBottomHeight(final int endOffset) {
        int startOffset = bottomView.getHeight();
        ValueAnimator valueAnimator = ValueAnimator.ofInt(startOffset, endOffset);
        int duration = 500 * (startOffset-endOffset) / (getViewHeight() - dragAreaHeight);
        valueAnimator.setDuration(Math.abs(duration) > 500 ? 500 : Math.abs(duration));
        valueAnimator.setTarget(bottomView);
        valueAnimator.setInterpolator(new DecelerateInterpolator());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int newOffset = (Integer) animation.getAnimatedValue();

                RelativeLayout.LayoutParams layoutParams = (LayoutParams) bottomView.getLayoutParams();
                layoutParams.height = newOffset;
                bottomView.setLayoutParams(layoutParams);

                // Runs only on the frame whose value equals endOffset. It swaps the rules and
                // reports the final state with animated false.
                if (newOffset == endOffset) {
                    if (newOffset == 0) {
                        setDragNormalRule();
                        if (stateListener != null) {
                            stateListener.onStateChanged(false, false);
                        }
                    } else {
                        setExpandedRule();
                        if (stateListener != null) {
                            stateListener.onStateChanged(true, false);
                        }
                    }
                }
            }
        });
        valueAnimator.start();
        // Sent right after start, before any frame, so listeners learn the target state at once.
        if (stateListener != null) {
            if (endOffset == 0) {
                stateListener.onStateChanged(false, true);
            } else {
                stateListener.onStateChanged(true, true);
            }
        }
    }
}
