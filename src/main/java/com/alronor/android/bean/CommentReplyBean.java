/*
 * Serializable record of one reply: who wrote it, its text and attached media, counts and flags,
 * and the comment it belongs to through commentId. When it answers another reply, toReplyInfo
 * describes that reply.
 */
package com.alronor.android.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Reply to a comment (or to another reply).
 */
public class CommentReplyBean implements Serializable {
    public long replyId;
    public long commentId;
    public String replier;
    public String portrait;
    public String introduction;
    public String replyContent;
    public String userUniqueKey;
    public String orderInfo;
    public long replierId;
    public int replierType;
    public int upCount;
    public int isAnon;
    public int isDelete;
    public long createTime;
    public List<AudioMetaBean> audioUrls;
    public List<ImageMetaBean> imageList;
    public List<VideoMetaBean> videoUrls;
    public ToReplyInfoBean toReplyInfo;
}
