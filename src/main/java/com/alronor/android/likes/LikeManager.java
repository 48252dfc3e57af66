/*
 * Process-wide singleton that holds one list of feed models. cacheFeeds replaces the list,
 * getCachedFeeds hands out a copy and clear empties it. Every method synchronizes on the instance.
 * Because the list is copied in and out, callers never hold the internal list, although the models
 * inside are shared.
 */
package com.alronor.android.likes;

import com.alronor.android.bean.UgcFeedBean;
import com.alronor.base.model.Model;

import java.util.ArrayList;
import java.util.List;

/**
 * In-memory cache of the home feed list, so a re-created home page shows the feeds it had.
 * Cleared with the app cache.
 */
public class LikeManager {
    private static LikeManager instance;

    private final List<Model<UgcFeedBean>> cachedFeeds = new ArrayList<>();

    public static synchronized LikeManager getInstance() {
        // Created lazily; the synchronized static method keeps two threads from making two
        // instances.
        if (instance == null) {
            instance = new LikeManager();
        }
        return instance;
    }

    private LikeManager() {
    }

    /**
     * Keeps a copy of the list; null clears the cache.
     */
    public synchronized void cacheFeeds(List<Model<UgcFeedBean>> feeds) {
        cachedFeeds.clear();
        if (feeds != null) {
            cachedFeeds.addAll(feeds);
        }
    }

    /**
     * A copy of the cached list (empty when nothing is cached).
     */
    public synchronized List<Model<UgcFeedBean>> getCachedFeeds() {
        return new ArrayList<>(cachedFeeds);
    }

    public synchronized void clear() {
        cachedFeeds.clear();
    }
}
