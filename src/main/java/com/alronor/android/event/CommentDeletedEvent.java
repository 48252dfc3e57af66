/*
 * Carries the deleted comment's id as a string, set once at construction.
 */
package com.alronor.android.event;

/**
 * Event holding the id of a deleted comment.
 */
public class CommentDeletedEvent {

    public String commentId;

    public CommentDeletedEvent(String commentId) {
        this.commentId = commentId;
    }
}
