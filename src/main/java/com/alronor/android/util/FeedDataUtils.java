/*
 * Static helpers that prepare feed and comment data for display. They normalize images that may
 * arrive either as ImageMetaBean lists or as bare URL strings, and merge images and videos into
 * one ordered media list. They also build the local copy of a comment or reply from the signed-in
 * user's stored profile, and compose labels from Android string resources. No state is shared;
 * each method reads only its arguments, that profile and the clock.
 */
package com.alronor.android.util;

import android.content.Context;
import android.text.TextUtils;

import com.alronor.android.bean.AudioMetaBean;
import com.alronor.android.bean.CommentBean;
import com.alronor.android.bean.CommentReplyBean;
import com.alronor.android.bean.FeedBean;
import com.alronor.android.bean.ImageMetaBean;
import com.alronor.android.bean.MediaMetaBean;
import com.alronor.android.bean.ToReplyInfoBean;
import com.alronor.android.bean.VideoMetaBean;
import com.alronor.android.storage.AppPreferences;
import com.lanvarix.android.R;

import java.util.ArrayList;
import java.util.List;

public class FeedDataUtils {
    /**
     * Returns imageList itself when it has elements, so changes to the result also change the
     * caller's list; otherwise each URL is wrapped in a new ImageMetaBean holding only imageUrl,
     * and a null imageUrls gives an empty list, never null.
     */
    public static List<ImageMetaBean> ensureImageMetas(List<ImageMetaBean> imageList, List<String> imageUrls) {
        if (imageList != null && imageList.size() > 0) {
            return imageList;
        }
        List<ImageMetaBean> list = new ArrayList<>();
        if (imageUrls != null) {
            for (String url : imageUrls) {
                ImageMetaBean image = new ImageMetaBean();
                image.imageUrl = url;
                list.add(image);
            }
        }
        return list;
    }

    /**
     * The first structured image wins over the first bare URL, and null comes back when neither
     * list has an entry; feedBean and its content are dereferenced unchecked, so both must be
     * non-null.
     */
    public static String getCoverImageUrl(FeedBean feedBean) {
        if (feedBean.content.imageList != null && feedBean.content.imageList.size() > 0) {
            return feedBean.content.imageList.get(0).imageUrl;
        } else if (feedBean.content.imageUrls != null && feedBean.content.imageUrls.size() > 0) {
            return feedBean.content.imageUrls.get(0);
        }
        return null;
    }

    /**
     * Gives the same result as ensureImageMetas: the given imageList when non-empty, else one
     * ImageMetaBean per URL, else a new empty list, so callers never get null.
     */
    public static List<ImageMetaBean> toImageMetasOrEmpty(List<ImageMetaBean> imageList, List<String> imageUrls) {
        List<ImageMetaBean> result;
        if (imageList != null && imageList.size() > 0) {
            result = imageList;
        } else if (imageUrls != null && imageUrls.size() > 0) {
            result = new ArrayList<>();
            for (String url : imageUrls) {
                ImageMetaBean image = new ImageMetaBean();
                image.imageUrl = url;
                result.add(image);
            }
        } else {
            result = new ArrayList<>();
        }
        return result;
    }

    /**
     * Returns an empty string, not null, when the feed, its content or the title is missing or
     * empty.
     */
    public static String getFeedTitle(FeedBean feedBean) {
        if (feedBean != null && feedBean.content != null && !TextUtils.isEmpty(feedBean.content.title)) {
            return feedBean.content.title;
        }
        return "";
    }

    /**
     * Both lists are iterated without null checks, so they must be non-null; without an order
     * string every video comes before every image.
     */
    public static List<MediaMetaBean> mergeMediaByOrder(List<ImageMetaBean> images, List<VideoMetaBean> videos, String order) {
        List<MediaMetaBean> result = new ArrayList<>();
        if (TextUtils.isEmpty(order)) {
            for (VideoMetaBean v : videos) {
                result.add(new MediaMetaBean(v));
            }
            for (ImageMetaBean i : images) {
                result.add(new MediaMetaBean(i));
            }
        } else {
            // Each character of order takes the next unused item, '0' an image and '1' a video;
            // other characters, and digits whose list is used up, add nothing. For images [A, B],
            // videos [V] and order "010", the result is A, V, B.
            int imageIndex = 0;
            int videoIndex = 0;
            for (int i = 0; i < order.length(); i++) {
                char c = order.charAt(i);
                if (c == '0' && imageIndex < images.size()) {
                    result.add(new MediaMetaBean(images.get(imageIndex)));
                    imageIndex++;
                } else if (c == '1' && videoIndex < videos.size()) {
                    result.add(new MediaMetaBean(videos.get(videoIndex)));
                    videoIndex++;
                }
            }
            // Items the order string did not reach are appended, remaining videos before remaining
            // images, so nothing is dropped: order "1" with images [A] and videos [V, W] yields V,
            // W, A.
            while (videoIndex < videos.size()) {
                result.add(new MediaMetaBean(videos.get(videoIndex)));
                videoIndex++;
            }
            while (imageIndex < images.size()) {
                result.add(new MediaMetaBean(images.get(imageIndex)));
                imageIndex++;
            }
        }
        return result;
    }

    /**
     * Author name, id and portrait come from the stored user profile, which must be present, and
     * createTime is the device clock in milliseconds; the media lists are stored by reference.
     */
    public static CommentBean createComment(long commentId, String comment,
                                            List<ImageMetaBean> imgList,
                                            List<VideoMetaBean> videoList,
                                            List<AudioMetaBean> voiceList,
                                            String orderInfo,
                                            int isAnon) {
        CommentBean newComment = new CommentBean();
        newComment.commentId = commentId;
        newComment.comment = comment;
        newComment.commentator = AppPreferences.getUserProfile().user.nickname;
        newComment.commentatorId = AppPreferences.getUserProfile().user.id;
        newComment.createTime = System.currentTimeMillis();
        newComment.portrait = AppPreferences.getUserProfile().user.imageUrl;
        newComment.imageList = imgList;
        newComment.videoUrls = videoList;
        newComment.audioUrls = voiceList;
        newComment.orderInfo = orderInfo;
        newComment.isAnon = isAnon;
        return newComment;
    }

    public static CommentReplyBean createCommentReply(long replyId, String reply,
                                                      CommentReplyBean toReply,
                                                      List<AudioMetaBean> voiceList,
                                                      List<ImageMetaBean> imgList,
                                                      List<VideoMetaBean> videoList,
                                                      String orderInfo,
                                                      int isAnon) {
        final CommentReplyBean newReply = new CommentReplyBean();
        newReply.replyId = replyId;
        newReply.replier = AppPreferences.getUserProfile().user.nickname;
        try {
            // The profile id is converted with Long.valueOf; if that throws, the exception is
            // ignored and replierId keeps its default value.
            newReply.replierId = Long.valueOf(AppPreferences.getUserProfile().user.id);
        } catch (Exception e) {
        }
        newReply.portrait = AppPreferences.getUserProfile().user.imageUrl;
        newReply.replyContent = reply;
        newReply.upCount = 0;
        newReply.createTime = System.currentTimeMillis();
        newReply.audioUrls = voiceList;
        newReply.imageList = imgList;
        newReply.videoUrls = videoList;
        newReply.orderInfo = orderInfo;
        newReply.isAnon = isAnon;

        // When replying to another reply, that reply's id, author, portrait, introduction, text
        // and time are copied into toReplyInfo, so the new reply can show its target without
        // keeping the target bean; with no toReply the field stays unset.
        if (toReply != null) {
            final ToReplyInfoBean toReplyInfo = new ToReplyInfoBean();
            newReply.toReplyInfo = toReplyInfo;
            toReplyInfo.toReplyId = toReply.replyId;
            toReplyInfo.toReplierName = toReply.replier;
            toReplyInfo.toReplierId = toReply.replierId;
            toReplyInfo.toReplierPortrait = toReply.portrait;
            toReplyInfo.toReplierIntroduction = toReply.introduction;
            toReplyInfo.toReplyContent = toReply.replyContent;
            toReplyInfo.toReplyCreateTime = toReply.createTime;
        }
        return newReply;
    }

    /**
     * Tags come in the fixed order image, video, audio, each only for a non-empty list, and
     * baseTagText always ends the string; with images and voices present the result is the image
     * tag, the audio tag, then the base text.
     */
    public static String buildMediaTagText(Context context, String baseTagText,
                                           List<ImageMetaBean> images,
                                           List<AudioMetaBean> voices,
                                           List<VideoMetaBean> videos) {
        StringBuilder tagText = new StringBuilder();
        if (images != null && images.size() > 0) {
            tagText.append(context.getString(R.string.image_tag));
        }
        if (videos != null && videos.size() > 0) {
            tagText.append(context.getString(R.string.video_tag));
        }
        if (voices != null && voices.size() > 0) {
            tagText.append(context.getString(R.string.audio_tag));
        }
        tagText.append(baseTagText);
        return tagText.toString();
    }

    /**
     * An isAnon of 1 replaces the name with the anonymous-user label, while any other value shows
     * replierName; the chosen name fills the hint_reply_target format.
     */
    public static String buildReplyTargetHint(Context context, String replierName, int isAnon) {
        String target;
        if (isAnon == 1) {
            target = context.getString(R.string.anon_user);
        } else {
            target = replierName;
        }
        return context.getString(R.string.hint_reply_target, target);
    }
}
