package com.andview.refreshview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import com.andview.refreshview.callback.IHeaderCallBack;

/**
 * A small pull-to-refresh / load-more view standing in for the XRefreshView library (not served
 * here), with its method names. The first child (from the layout) is the content; a custom header
 * sits above it, out of sight until the content, scrolled to its top, is pulled down. Released past
 * the header height it refreshes (onRefresh(), then onRefresh(true)) and stays open until
 * stopRefresh. With pull-load on, pulling up at the bottom and releasing (or, with auto load-more,
 * scrolling to the bottom) asks onLoadMore until stopLoadMore. startRefresh opens the header and
 * calls onRefresh(), then onRefresh(false). With moveForHorizontal, a sideways gesture is left to
 * the content.
 */
public class XRefreshView extends LinearLayout {
    private static final int ANIMATION_MS = 250;
    private static final float PULL_RESISTANCE = 0.5f;

    public interface XRefreshViewListener {
        /** Called before onRefresh(boolean) on every refresh. */
        void onRefresh();

        void onRefresh(boolean isPullDown);

        void onLoadMore(boolean isSilence);

        void onRelease(float direction);

        void onHeaderMove(double headerMovePercent, int offsetY);
    }

    /** XRefreshViewListener with empty bodies, to override only what is needed. */
    public static class SimpleXRefreshListener implements XRefreshViewListener {
        @Override
        public void onRefresh() {
        }

        @Override
        public void onRefresh(boolean isPullDown) {
        }

        @Override
        public void onLoadMore(boolean isSilence) {
        }

        @Override
        public void onRelease(float direction) {
        }

        @Override
        public void onHeaderMove(double headerMovePercent, int offsetY) {
        }
    }

    private final int touchSlop;
    private View headerView;
    private XRefreshViewListener listener;
    private boolean pullRefreshEnable = true;
    private boolean pullLoadEnable = false;
    private boolean autoRefresh = false;
    private boolean autoLoadMore = true;
    private boolean moveForHorizontal = false;

    private boolean refreshing;
    private boolean loadingMore;
    private int offset;
    private ValueAnimator animator;

    private float downX;
    private float downY;
    private boolean pullingDown;
    private boolean pullingUp;
    private boolean sideways;
    private boolean ready;

    private final ViewTreeObserver.OnScrollChangedListener scrollListener = new ViewTreeObserver.OnScrollChangedListener() {
        @Override
        public void onScrollChanged() {
            View content = getContentView();
            if (autoLoadMore && pullLoadEnable && content != null && content.canScrollVertically(-1)
                    && !content.canScrollVertically(1)) {
                loadMore(false);
            }
        }
    };

    public XRefreshView(Context context) {
        this(context, null);
    }

    public XRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setXRefreshViewListener(XRefreshViewListener l) {
        listener = l;
    }

    public void setPullRefreshEnable(boolean enable) {
        pullRefreshEnable = enable;
    }

    public void setPullLoadEnable(boolean enable) {
        pullLoadEnable = enable;
    }

    public void setAutoRefresh(boolean enable) {
        autoRefresh = enable;
    }

    public void setAutoLoadMore(boolean enable) {
        autoLoadMore = enable;
    }

    public void setMoveForHorizontal(boolean enable) {
        moveForHorizontal = enable;
    }

    public void setCustomHeaderView(View header) {
        if (headerView != null) {
            removeView(headerView);
        }
        headerView = header;
        if (header != null) {
            if (header.getParent() instanceof ViewGroup) {
                ((ViewGroup) header.getParent()).removeView(header);
            }
            addView(header, 0, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    public void startRefresh() {
        if (!pullRefreshEnable || refreshing || loadingMore || !isEnabled()) {
            return;
        }
        beginRefresh(false);
    }

    public void stopRefresh() {
        stopRefresh(true);
    }

    public void stopRefresh(boolean success) {
        if (!refreshing) {
            return;
        }
        refreshing = false;
        if (headerView instanceof IHeaderCallBack) {
            ((IHeaderCallBack) headerView).onStateFinish(success);
        }
        animateTo(0);
    }

    /**
     * No footer exists here, so loading more shows nothing and stopping only clears the flag that
     * lets loadMore run again; the library shows and hides a footer view for it.
     */
    public void stopLoadMore() {
        loadingMore = false;
    }

    public void stopLoadMore(boolean hasLoadCompleted) {
        loadingMore = false;
    }

    private void beginRefresh(boolean pullDown) {
        refreshing = true;
        if (headerView instanceof IHeaderCallBack) {
            ((IHeaderCallBack) headerView).onStateRefreshing();
        }
        animateTo(getHeaderHeight());
        if (listener != null) {
            listener.onRefresh();
            listener.onRefresh(pullDown);
        }
    }

    private void loadMore(boolean silence) {
        if (loadingMore || refreshing) {
            return;
        }
        loadingMore = true;
        if (listener != null) {
            listener.onLoadMore(silence);
        }
    }

    private View getContentView() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != headerView) {
                return child;
            }
        }
        return null;
    }

    /**
     * Without a custom header this gives 0, so a pull always springs back and startRefresh calls
     * the listener without opening anything; the library's view supplies a default header instead.
     */
    private int getHeaderHeight() {
        if (headerView == null) {
            return 0;
        }
        if (headerView instanceof IHeaderCallBack) {
            int height = ((IHeaderCallBack) headerView).getHeaderHeight();
            if (height > 0) {
                return height;
            }
        }
        return headerView.getMeasuredHeight();
    }

    private void setOffset(int newOffset) {
        offset = newOffset;
        requestLayout();
    }

    private void animateTo(int target) {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        if (offset == target) {
            return;
        }
        final ValueAnimator a = ValueAnimator.ofInt(offset, target);
        a.setDuration(ANIMATION_MS);
        a.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setOffset((Integer) animation.getAnimatedValue());
                if (animation.getAnimatedFraction() >= 1f && animator == a) {
                    animator = null;
                }
            }
        });
        animator = a;
        a.start();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnScrollChangedListener(scrollListener);
        if (autoRefresh) {
            startRefresh();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int contentHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            if (child == headerView) {
                child.measure(MeasureSpec.makeMeasureSpec(Math.max(0, width - getPaddingLeft() - getPaddingRight()), MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            } else {
                measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
                contentHeight = Math.max(contentHeight, child.getMeasuredHeight());
            }
        }
        setMeasuredDimension(resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(contentHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (refreshing && animator == null && !pullingDown) {
            offset = getHeaderHeight();
        }
        int left = getPaddingLeft();
        int top = getPaddingTop() + offset;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            if (child == headerView) {
                child.layout(left, top - child.getMeasuredHeight(), left + child.getMeasuredWidth(), top);
            } else {
                MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
                int childTop = top + lp.topMargin;
                child.layout(left + lp.leftMargin, childTop, left + lp.leftMargin + child.getMeasuredWidth(),
                        childTop + child.getMeasuredHeight());
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                pullingDown = false;
                pullingUp = false;
                sideways = false;
                return false;
            case MotionEvent.ACTION_MOVE:
                return startDragIfPulled(ev);
            default:
                return pullingDown || pullingUp;
        }
    }

    private boolean startDragIfPulled(MotionEvent ev) {
        if (pullingDown || pullingUp) {
            return true;
        }
        if (sideways || refreshing) {
            return false;
        }
        float dx = ev.getX() - downX;
        float dy = ev.getY() - downY;
        if (moveForHorizontal && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
            sideways = true;
            return false;
        }
        View content = getContentView();
        if (Math.abs(dy) <= touchSlop || Math.abs(dy) < Math.abs(dx)) {
            return false;
        }
        if (dy > 0 && pullRefreshEnable && (content == null || !content.canScrollVertically(-1))) {
            pullingDown = true;
            ready = false;
            downY = ev.getY();
            if (animator != null) {
                animator.cancel();
                animator = null;
            }
            if (headerView instanceof IHeaderCallBack) {
                ((IHeaderCallBack) headerView).onStateNormal();
            }
            return true;
        }
        if (dy < 0 && pullLoadEnable && (content == null || !content.canScrollVertically(1))) {
            pullingUp = true;
            return true;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                pullingDown = false;
                pullingUp = false;
                sideways = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!pullingDown && !pullingUp && !startDragIfPulled(ev)) {
                    return true;
                }
                if (pullingDown) {
                    int newOffset = Math.max(0, (int) ((ev.getY() - downY) * PULL_RESISTANCE));
                    int delta = newOffset - offset;
                    setOffset(newOffset);
                    int headerHeight = getHeaderHeight();
                    double percent = headerHeight > 0 ? (double) newOffset / headerHeight : 0;
                    if (headerView instanceof IHeaderCallBack) {
                        IHeaderCallBack callBack = (IHeaderCallBack) headerView;
                        callBack.onHeaderMove(percent, newOffset, delta);
                        if ((percent >= 1) != ready) {
                            ready = percent >= 1;
                            if (ready) {
                                callBack.onStateReady();
                            } else {
                                callBack.onStateNormal();
                            }
                        }
                    }
                    if (listener != null) {
                        listener.onHeaderMove(percent, newOffset);
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pullingDown) {
                    pullingDown = false;
                    if (listener != null) {
                        listener.onRelease(1f);
                    }
                    int headerHeight = getHeaderHeight();
                    if (ev.getActionMasked() == MotionEvent.ACTION_UP && headerHeight > 0 && offset >= headerHeight) {
                        beginRefresh(true);
                    } else {
                        animateTo(0);
                    }
                } else if (pullingUp) {
                    pullingUp = false;
                    if (listener != null) {
                        listener.onRelease(-1f);
                    }
                    if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
                        loadMore(false);
                    }
                }
                return true;
            default:
                return true;
        }
    }
}
