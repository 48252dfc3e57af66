/*
 * Serializable wrapper that holds the liked article as a user-made feed.
 */
package com.alronor.android.bean;

import java.io.Serializable;

/**
 * An article I liked.
 */
public class MyLikedBean implements Serializable {
    public UgcFeedBean toArticleInfo;
}
