/*
 * Carries the feed id as a string, set at construction.
 */
package com.alronor.android.event;

/**
 * Event holding the id of a feed to take out of the lists.
 */
public class RemoveFeedEvent {

    public String feedId;

    public RemoveFeedEvent(String feedId) {
        this.feedId = feedId;
    }
}
