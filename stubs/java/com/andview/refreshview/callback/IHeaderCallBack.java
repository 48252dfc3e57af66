package com.andview.refreshview.callback;

/**
 * Part of the small pull-to-refresh view that stands in for the XRefreshView library (not served
 * here): a custom header (setCustomHeaderView) that implements this hears the refresh states.
 */
public interface IHeaderCallBack {
    /** Pulled less than the header height: releasing now springs back. */
    void onStateNormal();

    /** Pulled past the header height: releasing now refreshes. */
    void onStateReady();

    void onStateRefreshing();

    void onStateFinish(boolean success);

    void onHeaderMove(double headerMovePercent, int offsetY, int deltaY);

    /** The height at which a pull turns into a refresh; 0 or less means the measured height. */
    int getHeaderHeight();
}
