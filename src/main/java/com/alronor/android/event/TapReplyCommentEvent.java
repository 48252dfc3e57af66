/*
 * Wraps the tapped comment, read back through getCommentBean(); the constructor accepts null and
 * stores it as given.
 */
package com.alronor.android.event;

import com.alronor.android.bean.CommentBean;

/**
 * Tap to reply to a comment (null: the page's own comment).
 */
public class TapReplyCommentEvent {

    private CommentBean commentBean;

    public TapReplyCommentEvent(CommentBean commentBean) {
        this.commentBean = commentBean;
    }

    public CommentBean getCommentBean() {
        return this.commentBean;
    }
}
