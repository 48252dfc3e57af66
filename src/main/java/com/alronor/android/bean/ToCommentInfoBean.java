/*
 * Serializable copy of the comment that a reply message points to: its id, author id and name,
 * text, and attached media lists.
 */
package com.alronor.android.bean;

import java.io.Serializable;
import java.util.List;

/**
 * The comment a reply message belongs to.
 */
public class ToCommentInfoBean implements Serializable {
    public long commentId;
    public String userName;
    public long userId;
    public String commentContent;
    public List<ImageMetaBean> imageList;
    public List<String> imageUrls;
    public List<AudioMetaBean> audioUrls;
    public List<VideoMetaBean> videoUrls;
}
