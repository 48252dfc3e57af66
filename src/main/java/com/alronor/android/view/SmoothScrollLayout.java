/*
 * Shows a RecyclerView that the user cannot scroll and that moves down by one item every 4000 ms.
 * Attaching to the window starts a handler loop, each message calls autoScroll, and autoScroll
 * makes the layout manager scrollable, scrolls by the height of the first visible child and
 * schedules the next message. When scrolling becomes idle, the scroll listener locks the layout
 * manager again, and detaching removes all pending messages.
 */
package com.alronor.android.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.lanvarix.android.R;

import java.lang.ref.WeakReference;

/**
 *
 * 平滑滚动布局
 */

public class SmoothScrollLayout extends FrameLayout {

    private AutoScrollHandler handler;
    private ToggleScrollLayoutManager layoutManager;
    private RecyclerView recyclerView;

    public SmoothScrollLayout(Context context) {
        this(context, null);
    }

    public SmoothScrollLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SmoothScrollLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.layout_smooth_scroll, this);
        // The handler holds this layout only through a weak reference, so queued messages do not
        // keep a detached layout in memory.
        handler = new AutoScrollHandler(this);
        recyclerView = findViewById(R.id.recycler_view);

        // 创建布局管理器
        layoutManager = new ToggleScrollLayoutManager(context);
        // Starting locked means touch drags do nothing; only autoScroll unlocks it for a moment.
        layoutManager.setScrollable(false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(scrollListener);
    }

    public RecyclerView.Adapter getAdapter() {
        return recyclerView.getAdapter();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The loop starts once attached, scrolling one item every 4000 ms until detached.
        handler.sendEmptyMessageDelayed(0, 4000);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // 页面关闭时，终止轮播
        handler.removeCallbacksAndMessages(null);
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        recyclerView.setAdapter(adapter);
    }

    /**
     *  先设置可滑动并滚动一项，滑动停止后重新设置成不可滑动，隔段时间后再次滚动
     */
    private void autoScroll() {
        // Without unlocking, canScrollVertically returns false and smoothScrollBy would not move
        // the list.
        layoutManager.setScrollable(true);
        // 当前显示的子视图
        View childView = layoutManager.findViewByPosition(layoutManager.findFirstVisibleItemPosition());
        if (childView != null) {
            // With no visible child, such as an empty adapter, nothing scrolls and the layout
            // manager stays unlocked until a later scroll reaches idle.
            recyclerView.smoothScrollBy(0, childView.getHeight());
        }
        // The next step is scheduled whether or not this one scrolled, so the loop runs until
        // onDetachedFromWindow clears the queue.
        handler.sendEmptyMessageDelayed(0, 4000);
    }

    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);

            // 滑动停止后设置为禁止滑动
            if (newState == RecyclerView.SCROLL_STATE_IDLE) layoutManager.setScrollable(false);
        }
    };

    /**
     * 可控的布局管理器
     */
    private static class ToggleScrollLayoutManager extends LinearLayoutManager {
        private boolean scrollable = true;

        public ToggleScrollLayoutManager(Context context) {
            super(context);
        }

        public void setScrollable(boolean scrollable) {
            this.scrollable = scrollable;
        }

        @Override
        public boolean canScrollVertically() {
            // Both conditions must hold: the manager must be unlocked and oriented vertically.
            return scrollable && super.canScrollVertically();
        }
    }

    private static class AutoScrollHandler extends Handler {
        private WeakReference<SmoothScrollLayout> layoutRef;

        public AutoScrollHandler(SmoothScrollLayout layout) {
            layoutRef = new WeakReference<>(layout);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // get() is null once the layout has been collected; the message is then dropped and no
            // new one is scheduled.
            if (layoutRef.get() != null) layoutRef.get().autoScroll();
        }
    }
}
