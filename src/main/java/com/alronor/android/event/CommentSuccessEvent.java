/*
 * Stores a feed id string and the new comment at construction and exposes them through getters
 * only; there are no setters.
 */
package com.alronor.android.event;

import com.alronor.android.bean.CommentBean;

/**
 * Event holding a new comment and the id of its feed.
 */
public class CommentSuccessEvent {

    private String feedId;
    private CommentBean commentBean;

    public CommentSuccessEvent(String feedId, CommentBean commentBean) {
        this.feedId = feedId;
        this.commentBean = commentBean;
    }

    public String getFeedId() {
        return this.feedId;
    }

    public CommentBean getCommentBean() {
        return this.commentBean;
    }
}
