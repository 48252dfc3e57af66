/*
 * Carries the voted question's id as a long, set at construction.
 */
package com.alronor.android.event;

/**
 * Event holding the question id of a vote just cast.
 */
public class OptionLikeSuccessEvent {

    public long questionId;

    public OptionLikeSuccessEvent(long questionId) {
        this.questionId = questionId;
    }
}
