/*
 * Extends FeedBean, so it carries every base feed field. It adds a share count, a comment preview,
 * topics, and a vote question with its options.
 */
package com.alronor.android.bean;

import java.io.Serializable;
import java.util.List;

/**
 * User-made feed: a FeedBean with share count, comment preview, topics and vote.
 */
public class UgcFeedBean extends FeedBean {
    public int shareCount;
    public List<CommentBean> comments;
    public List<TopicBean> topicList;
    public long selectQuestionId;
    public List<OptionItem> selectOptionList;

    /**
     * One vote option with its text and the number of times it was selected.
     */
    public static class OptionItem implements Serializable {
        public long optionId;
        public String option;
        public int selectCount;
    }
}
