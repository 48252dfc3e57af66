/*
 * Serializable snapshot of the reply being answered: its id, text and time; the replier's id,
 * name, portrait and introduction; and its attached media, with image urls also given as plain
 * strings.
 */
package com.alronor.android.bean;

import java.io.Serializable;
import java.util.List;

/**
 * The reply a reply answers.
 */
public class ToReplyInfoBean implements Serializable {
    public long toReplyId;
    public String toReplierName;
    public long toReplierId;
    public String toReplierPortrait;
    public String toReplierIntroduction;
    public String toReplyContent;
    public long toReplyCreateTime;
    public List<ImageMetaBean> imageList;
    public List<String> imageUrls;
    public List<AudioMetaBean> audioUrls;
    public List<VideoMetaBean> videoUrls;
}
