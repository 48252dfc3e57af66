/*
 * Carries the new reply and the long id of the comment it belongs to, both public fields set by
 * the constructor.
 */
package com.alronor.android.event;

import com.alronor.android.bean.CommentReplyBean;

/**
 * Event holding a new reply and the id of its comment.
 */
public class ReplySuccessEvent {

    public long commentId;
    public CommentReplyBean commentReplyBean;

    public ReplySuccessEvent(long commentId, CommentReplyBean commentReplyBean) {
        this.commentId = commentId;
        this.commentReplyBean = commentReplyBean;
    }
}
