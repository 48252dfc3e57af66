/*
 * Serializable entry of the reply list: who replied, the reply text and media, and the article it
 * sits under. The reply it answers is in toReplyInfo and the comment it answers is in
 * toCommentInfo.
 */
package com.alronor.android.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A reply to me, in the message list.
 */
public class ReplyMessageBean implements Serializable {
    public String portrait;
    public String replierName;
    public String userUniqueKey;
    public String replyContent;
    public String orderInfo;
    public long replierId;
    public int replierType;
    public List<AudioMetaBean> audioUrls;
    public List<ImageMetaBean> imageList;
    public List<VideoMetaBean> videoUrls;
    public ToReplyInfoBean toReplyInfo;
    public ToCommentInfoBean toCommentInfo;
    public long articleId;
    public long createTime;
}
