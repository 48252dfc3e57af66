/*
 * Runnable that sets a poll option's progress bar width from its vote count and total, using the
 * holder's computeBarWidth.
 */
package com.alronor.android.presenter;

import android.view.ViewGroup;

/**
 * Sizes a poll option's progress bar to its share of the votes, once the option row is laid out
 * (posted from OptionItemHolder.bind, so the row's width is known).
 */
class ProgressWidthUpdater implements Runnable {
    private final UgcFeedPresenter.OptionItemHolder holder;
    private final int count;
    private final int total;

    ProgressWidthUpdater(UgcFeedPresenter.OptionItemHolder holder, int count, int total) {
        this.holder = holder;
        this.count = count;
        this.total = total;
    }

    @Override
    public void run() {
        ViewGroup.LayoutParams params = holder.progress.getLayoutParams();
        params.width = holder.computeBarWidth(count, total);
        // Setting the params back is what makes the view lay out again with the new width;
        // changing the field alone does not request a layout.
        holder.progress.setLayoutParams(params);
    }
}
