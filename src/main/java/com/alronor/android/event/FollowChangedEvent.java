/*
 * Carries the affected user's id as a string, set at construction.
 */
package com.alronor.android.event;

/**
 * Event holding the id of a user followed or unfollowed.
 */
public class FollowChangedEvent {

    public String userId;

    public FollowChangedEvent(String userId) {
        this.userId = userId;
    }
}
