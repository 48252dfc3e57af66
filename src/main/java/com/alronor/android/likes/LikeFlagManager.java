/*
 * Records string keys, each a type prefix plus an id, and keeps them on disk as a JSON array in
 * the data file "like_flag". The singleton reads that file once, when it is built. After that,
 * every mark or unmark updates an ordered list and a lookup set together. It then queues a rewrite
 * of the list on a one-thread executor, so queries never touch the file.
 */
package com.alronor.android.likes;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alronor.android.util.FileUtils;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LikeFlagManager {
    private static LikeFlagManager instance;
    /**
     * A single worker thread runs the writes one at a time, in the order they were queued, so an
     * older snapshot never overwrites a newer one.
     */
    private ExecutorService executor = Executors.newFixedThreadPool(1);

    /**
     * Newest first, because addKey inserts at index 0. This order decides which keys survive the
     * 1000-entry cut when saving.
     */
    private List<String> flagList = new ArrayList<String>();
    /**
     * Mirror of flagList used by the is... lookups. Every change must update both collections.
     */
    private HashSet<String> flagSet = new HashSet<String>();

    /**
     * The first call also runs loadFlags, so the file is read on the calling thread.
     */
    public static LikeFlagManager getInstance() {
        if (instance == null) {
            synchronized(LikeFlagManager.class) {
                if (instance == null) {
                    instance = new LikeFlagManager();
                }
            }
        }

        return instance;
    }

    private LikeFlagManager() {
        loadFlags();
    }

    private void loadFlags() {
        try {
            File file = FileUtils.getDataFile("like_flag");
            String fileText = FileUtils.readFileText(file, "utf-8");

            Gson gson = new Gson();
            Type type = new TypeToken<List<String>>(){}.getType();
            // If parsing yields null, for example from an empty file, both collections stay as
            // they were.
            List<String> list = gson.fromJson(fileText, type);

            if (list != null) {
                flagList.clear();
                flagSet.clear();

                flagList.addAll(list);

                for (String key : flagList) {
                    flagSet.add(key);
                }
            }
        } catch (Exception error) {
            // Any read or parse failure is only printed, and the manager starts with no flags.
            error.printStackTrace();
        }
    }

    private void saveFlags() {
        if (flagList != null) {
            // Only the 1000 most recent flags are persisted
            final List<String> snapshot = new ArrayList<String>((flagList.size() > 1000) ?
                flagList.subList(0, 1000) : flagList);

            // The snapshot is copied on the caller's thread before queuing, so marks made while
            // the write waits do not change what is written. With 1500 keys, entries 0 to 999 are
            // saved and the 500 oldest are gone after the next load.
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        File file = FileUtils.getDataFile("like_flag");

                        Gson gson = new Gson();
                        String content = gson.toJson(snapshot);

                        FileUtils.writeFile(file, content.getBytes("utf-8"));
                    } catch (Exception error) {
                        error.printStackTrace();
                    }
                }
            });
        }
    }

    private void removeKey(String key) {
        flagList.remove(key);
        flagSet.remove(key);
        saveFlags();
    }

    /**
     * Marking a key that is already present adds a second list entry, while the set still holds it
     * once.
     */
    private void addKey(String key) {
        flagList.add(0, key);
        flagSet.add(key);
        saveFlags();
    }

    public void unmarkReply(String id) {
        removeKey("reply_" + id);
    }
    /**
     * Every query reads only the in-memory set. The prefix plus the id must match exactly what the
     * matching mark method stored.
     */
    public boolean isComment(String id) {
        return flagSet.contains("comment_" + id);
    }
    public boolean isFeedDislike(String id) {
        return flagSet.contains("feed_dislike_" + id);
    }
    public boolean isFeedFollow(String id) {
        return flagSet.contains("feed_follow_" + id);
    }
    public boolean isFeed(String id) {
        return flagSet.contains("feed_" + id);
    }
    public boolean isOption(String id) {
        return flagSet.contains("option_" + id);
    }
    public boolean isReply(String id) {
        return flagSet.contains("reply_" + id);
    }

    public void markComment(String id) {
        addKey("comment_" + id);
    }

    public void markFeedDislike(String id) {
        addKey("feed_dislike_" + id);
    }

    public void markFeedFollow(String id) {
        addKey("feed_follow_" + id);
    }

    public void markFeed(String id) {
        addKey("feed_" + id);
    }

    public void markOption(String id) {
        addKey("option_" + id);
    }

    public void markReply(String id) {
        addKey("reply_" + id);
    }

    public void unmarkFeed(String id) {
        removeKey("feed_" + id);
    }
    public void unmarkComment(String id) {
        removeKey("comment_" + id);
    }
    public void unmarkFeedFollow(String id) {
        removeKey("feed_follow_" + id);
    }
}
