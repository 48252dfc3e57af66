/*
 * Serializable topic record: id, name, description, cover image url, and whether the user follows
 * it.
 */
package com.alronor.android.bean;

import java.io.Serializable;

/**
 * Topic.
 */
public class TopicBean implements Serializable {
    public long topicId;
    public String topicName;
    public String description;
    public String coverUrl;
    /** 1 followed, 0 not. */
    public int isFollow;
}
