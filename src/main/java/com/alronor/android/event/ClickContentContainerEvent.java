/*
 * Serializable event object that holds one feed id, set once in the constructor and read back only
 * through getFeedId.
 */
package com.alronor.android.event;

import java.io.Serializable;

public class ClickContentContainerEvent implements Serializable {

    private String feedId;

    public ClickContentContainerEvent(String feedId) {
        this.feedId = feedId;
    }

    public String getFeedId() {
        return this.feedId;
    }
}
