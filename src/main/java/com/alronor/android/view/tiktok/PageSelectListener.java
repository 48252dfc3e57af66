package com.alronor.android.view.tiktok;

/**
 * Page events of a ViewPagerLayoutManager.
 */
public interface PageSelectListener {
    /**
     * The list settled on a page; isBottom when it is the last one.
     */
    void onPageSelected(int position, boolean isBottom);

    /**
     * The first page was laid out.
     */
    void onInitComplete();

    /**
     * A page left the screen; isNext when the list moved on to a later page.
     */
    void onPageRelease(boolean isNext, int position);
}
