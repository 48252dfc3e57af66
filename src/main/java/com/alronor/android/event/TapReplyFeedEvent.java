/*
 * Wraps the tapped feed, read back through getUgcFeedBean(); a null feed is stored as given.
 */
package com.alronor.android.event;

import com.alronor.android.bean.UgcFeedBean;

/**
 * Tap to comment on a feed (null: the page's own feed).
 */
public class TapReplyFeedEvent {

    private UgcFeedBean ugcFeedBean;

    public TapReplyFeedEvent(UgcFeedBean ugcFeedBean) {
        this.ugcFeedBean = ugcFeedBean;
    }

    public UgcFeedBean getUgcFeedBean() {
        return this.ugcFeedBean;
    }
}
