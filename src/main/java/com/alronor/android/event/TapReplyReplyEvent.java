/*
 * Wraps the tapped reply and, when the two-argument constructor is used, its comment. With the
 * one-argument constructor getCommentBean() returns null, so readers must check for it before use.
 */
package com.alronor.android.event;

import com.alronor.android.bean.CommentBean;
import com.alronor.android.bean.CommentReplyBean;

/**
 * Tap to reply to a reply, with its comment when known.
 */
public class TapReplyReplyEvent {

    private CommentBean commentBean;
    private CommentReplyBean replyBean;

    public TapReplyReplyEvent(CommentReplyBean replyBean) {
        this.replyBean = replyBean;
    }

    public TapReplyReplyEvent(CommentBean commentBean, CommentReplyBean replyBean) {
        this.commentBean = commentBean;
        this.replyBean = replyBean;
    }

    public CommentBean getCommentBean() {
        return this.commentBean;
    }

    public CommentReplyBean getReplyBean() {
        return this.replyBean;
    }
}
