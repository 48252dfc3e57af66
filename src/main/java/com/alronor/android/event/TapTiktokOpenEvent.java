/*
 * Carries a feed and the media index to start at, from whoever posts the event to the code that
 * opens the page. With the one-argument constructor the index stays at Java's default 0.
 */
package com.alronor.android.event;

import com.alronor.android.bean.UgcFeedBean;

/**
 * Opens the tiktok page on a feed, at a media index (0 when not given).
 */
public class TapTiktokOpenEvent {

    private UgcFeedBean ugcFeedBean;
    private int index;

    public TapTiktokOpenEvent(UgcFeedBean ugcFeedBean) {
        this.ugcFeedBean = ugcFeedBean;
    }

    public TapTiktokOpenEvent(UgcFeedBean ugcFeedBean, int index) {
        this.ugcFeedBean = ugcFeedBean;
        this.index = index;
    }

    public UgcFeedBean getUgcFeedBean() {
        return this.ugcFeedBean;
    }

    public int getIndex() {
        return this.index;
    }
}
