/*
 * Serializable record of one feed comment as the server sends it: author details, anonymity and
 * delete flags, counts, creation time, attached images, videos and audio, and a preview of its
 * replies.
 */
package com.alronor.android.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Comment on a feed.
 */
public class CommentBean implements Serializable {
    public long commentId;
    public String comment;
    public String commentator;
    public String commentatorId;
    public String portrait;
    public String userUniqueKey;
    public String orderInfo;
    public int userType;
    public int isAnon;
    public int isDelete;
    public int upCount;
    public int replyCount;
    public long createTime;
    public List<ImageMetaBean> imageList;
    public List<VideoMetaBean> videoUrls;
    public List<AudioMetaBean> audioUrls;
    /**
     * Replies nested under this comment, each a CommentReplyBean.
     */
    public List<CommentReplyBean> replyList;
}
