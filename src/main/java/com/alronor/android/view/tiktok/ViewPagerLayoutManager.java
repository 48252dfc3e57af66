/*
 * Turns a LinearLayoutManager into a pager that moves one page at a time and reports page changes.
 * Once the manager is attached to a RecyclerView, a PagerSnapHelper does the snapping. A child
 * attach and detach listener reports the first layout and each page that leaves, and
 * onScrollStateChanged reports the settled page when scrolling stops. The scroll overrides record
 * the latest delta in drift, which the detach callback reads to tell forward moves from backward
 * ones.
 */
package com.alronor.android.view.tiktok;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A linear layout manager that pages like a ViewPager: one full-size item per page, a fling or
 * drag settles on a single page, and a PageSelectListener hears which page was chosen.
 */
public class ViewPagerLayoutManager extends LinearLayoutManager {
    private final PagerSnapHelper snapHelper = new PagerSnapHelper();
    private PageSelectListener pageSelectListener;
    /**
     * The last scroll delta on either axis: positive toward later items, negative toward earlier
     * ones, and 0 before any scroll.
     */
    private int drift;

    private final RecyclerView.OnChildAttachStateChangeListener attachListener =
            new RecyclerView.OnChildAttachStateChangeListener() {
                @Override
                public void onChildViewAttachedToWindow(View view) {
                    // Fires whenever an attached child is the only one, which is the case for the
                    // first page laid out.
                    if (pageSelectListener != null && getChildCount() == 1) {
                        pageSelectListener.onInitComplete();
                    }
                }

                @Override
                public void onChildViewDetachedFromWindow(View view) {
                    if (pageSelectListener != null) {
                        // A drift of 0 or more counts as moving to a later page, so a release that
                        // comes before any scroll is reported as next.
                        pageSelectListener.onPageRelease(drift >= 0, getPosition(view));
                    }
                }
            };

    public ViewPagerLayoutManager(Context context, int orientation) {
        super(context, orientation, false);
    }

    public void setPageSelectListener(PageSelectListener pageSelectListener) {
        this.pageSelectListener = pageSelectListener;
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        // Snapping and child listening begin only on attach, so a manager that is not set on a
        // RecyclerView reports nothing.
        snapHelper.attachToRecyclerView(view);
        view.addOnChildAttachStateChangeListener(attachListener);
    }

    @Override
    public void onDetachedFromWindow(RecyclerView view, RecyclerView.Recycler recycler) {
        super.onDetachedFromWindow(view, recycler);
        view.removeOnChildAttachStateChangeListener(attachListener);
        // Both registrations are undone, so a detached list neither snaps nor reports pages.
        snapHelper.attachToRecyclerView(null);
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state == RecyclerView.SCROLL_STATE_IDLE && pageSelectListener != null) {
            // The snap view is the child the helper would center, so it marks the page the list
            // rested on; it is null when there are no children.
            View snapView = snapHelper.findSnapView(this);
            if (snapView != null) {
                int position = getPosition(snapView);
                // With 5 items, position 4 is reported as the bottom page.
                pageSelectListener.onPageSelected(position, position == getItemCount() - 1);
            }
        }
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        drift = dy;
        return super.scrollVerticallyBy(dy, recycler, state);
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        drift = dx;
        return super.scrollHorizontallyBy(dx, recycler, state);
    }
}
