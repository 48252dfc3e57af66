/*
 * Serializable record of one feed as the server sends it. Counters and flags sit at the top level,
 * an Author holds the writer's identity and profile fields, and a Content holds the text and its
 * attached media lists. UgcFeedBean extends this class with fields for user-made feeds.
 */
package com.alronor.android.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Feed (article) as the server sends it.
 */
public class FeedBean implements Serializable {
    public long id;
    public String url;
    public String source;
    public int readCount;
    public int upCount;
    public int commentCount;
    public int isFollowAuthor;
    public int isAnon;
    public Author author;
    public Content content;

    public static class Author implements Serializable {
        public long authorId;
        /** 1 = UGC author. */
        public int authorType;
        public String userNameUrlKey;
        public String name;
        public String portrait;
        /** 1 male, 0 female. */
        public int sex;
    }

    public static class Content implements Serializable {
        public String title;
        public String summary;
        public String contentBody;
        public String orderInfo;
        public long postTime;
        public List<ImageMetaBean> imageList;
        /**
         * Plain url strings, kept beside the richer imageList.
         */
        public List<String> imageUrls;
        public List<VideoMetaBean> videoUrls;
        public List<AudioMetaBean> audioUrls;
    }
}
