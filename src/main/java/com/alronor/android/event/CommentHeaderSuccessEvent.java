/*
 * Serializable event object that holds one feed id, fixed at construction and exposed only through
 * getFeedId.
 */
package com.alronor.android.event;

import java.io.Serializable;

public class CommentHeaderSuccessEvent implements Serializable {

    private String feedId;

    public CommentHeaderSuccessEvent(String feedId) {
        this.feedId = feedId;
    }

    public String getFeedId() {
        return this.feedId;
    }
}
