/*
 * Binds one reply-message list item by branching on the id of the view this presenter is attached
 * to. Avatar and name open the replier's profile, the content area shows the reply's text and
 * media and posts a reply event when tapped, the refer area shows what was replied to, and the
 * time view shows the formatted creation time. The content area keeps one MixContentHolder per
 * view in a view tag, so rebinding the same view reuses it. The reply event carries a CommentBean
 * and a CommentReplyBean built by the two converter methods.
 */
package com.alronor.android.presenter;

import android.os.Bundle;
import android.view.View;

import com.alronor.android.bean.CommentBean;
import com.alronor.android.bean.CommentReplyBean;
import com.alronor.android.bean.ReplyMessageBean;
import com.alronor.android.bean.ToCommentInfoBean;
import com.alronor.android.bean.ToReplyInfoBean;
import com.alronor.android.event.TapReplyReplyEvent;
import com.alronor.android.holder.MixContentHolder;
import com.alronor.android.imageupload.RichTextRenderer;
import com.alronor.android.n.Navigator;
import com.alronor.android.util.FeedDataUtils;
import com.alronor.android.util.GlideUtils;
import com.alronor.android.util.TimeUtils;
import com.alronor.base.model.Model;
import com.lanvarix.android.R;

import org.greenrobot.eventbus.EventBus;

import base.framework.core.presenter.BasePresenter;

/**
 * 回复消息列表项的Presenter
 */

public class ReplyPresenter extends BasePresenter {
    @Override
    protected void bind(Model model) {
        // Content must be a ReplyMessageBean; the click handlers below keep this final reference,
        // so a tap reads the message bound here.
        final ReplyMessageBean message = (ReplyMessageBean) model.getContent();
        if (this.getView().getId() == R.id.avatar) {
            GlideUtils.loadCircleImage(this.getContext(), message.portrait, this.getImageView());
            this.getView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The replier's id goes in as a string and the type as an int, next to the
                    // replier's unique key.
                    Bundle bundle = new Bundle();
                    bundle.putString("extra_person_id", String.valueOf(message.replierId));
                    bundle.putInt("extra_user_type", message.replierType);
                    bundle.putString("extra_user_key", message.userUniqueKey);
                    Navigator.openUriWithExtras(getContext(), "lanvarix://detail/person", bundle);
                }
            });

        } else if (this.getView().getId() == R.id.name) {
            this.getTextView().setText(message.replierName);
            this.getView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Same extras and destination as the avatar tap, so both views lead to the
                    // same profile.
                    Bundle bundle = new Bundle();
                    bundle.putString("extra_person_id", String.valueOf(message.replierId));
                    bundle.putInt("extra_user_type", message.replierType);
                    bundle.putString("extra_user_key", message.userUniqueKey);
                    Navigator.openUriWithExtras(getContext(), "lanvarix://detail/person", bundle);
                }
            });

        } else if (this.getView().getId() == R.id.content_container) {
            // One listener instance serves both the container and the holder's media views, so a
            // tap anywhere in the content posts the same reply event.
            View.OnClickListener replyReplyClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Posts a reply-to event. Missing comment info becomes an empty bean; missing
                    // reply info (the message answers a comment) becomes null.
                    EventBus.getDefault().post(new TapReplyReplyEvent(toCommentBean(message.toCommentInfo), toReplyBean(message.toReplyInfo)));
                }
            };
            // 文本、图片、声音、视频可以被点击回复
            this.getView().setOnClickListener(replyReplyClickListener);
            // The holder is taken from the view tag when present, then filled with this message's
            // text, audio, images, video and order info.
            getOrCreateHolder(this.getView())
                    .bindContent(message.replyContent, message.audioUrls, message.imageList, message.videoUrls, message.orderInfo, replyReplyClickListener);

        } else if (this.getView().getId() == R.id.refer_content) {
            // 被评论或被回复的内容显示，注意同下面点击的逻辑区分
            if (message.toReplyInfo != null) {
                // A reply target takes priority: when both toReplyInfo and toCommentInfo are set,
                // the replied-to reply's text and media are shown, not the comment's.
                RichTextRenderer.render(this.getContext(), this.getTextView(), FeedDataUtils.buildMediaTagText(
                        this.getContext(),
                        message.toReplyInfo.toReplyContent,
                        FeedDataUtils.toImageMetasOrEmpty(message.toReplyInfo.imageList, message.toReplyInfo.imageUrls),
                        message.toReplyInfo.audioUrls,
                        message.toReplyInfo.videoUrls));
            } else if (message.toCommentInfo != null) {
                RichTextRenderer.render(this.getContext(), this.getTextView(), FeedDataUtils.buildMediaTagText(
                        this.getContext(),
                        message.toCommentInfo.commentContent,
                        FeedDataUtils.toImageMetasOrEmpty(message.toCommentInfo.imageList, message.toCommentInfo.imageUrls),
                        message.toCommentInfo.audioUrls,
                        message.toCommentInfo.videoUrls));
            } else {
                // With neither target, the text is cleared so nothing from an earlier bind stays
                // in the view.
                this.getTextView().setText("");
            }
            // 只有被回复的是评论时候，refer_content才做响应
            if (message.toCommentInfo != null) {
                // The tap opens the comment's reply list even when the text above shows a reply,
                // since toCommentInfo can be set alongside toReplyInfo.
                this.getView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View internalClickedView) {
                        Bundle bundle = new Bundle();
                        // The comment id goes in as a long and the article id as text.
                        bundle.putLong("extra_comment_id", message.toCommentInfo.commentId);
                        bundle.putString("extra_feed_id", String.valueOf(message.articleId));
                        Navigator.openUriWithExtras(internalClickedView.getContext(), "lanvarix://list/replies", bundle);
                    }
                });
            } else {
                // A recycled view drops the link to an earlier message's comment.
                this.getView().setOnClickListener(null);
            }

        } else if (this.getView().getId() == R.id.time) {
            this.getTextView().setText(TimeUtils.formatTime(message.createTime));
        }
    }

    /**
     * Always returns a non-null CommentBean; with null input its fields keep their defaults, and
     * the numeric userId becomes text for commentatorId.
     */
    private CommentBean toCommentBean(ToCommentInfoBean toCommentInfo) {
        CommentBean commentBean = new CommentBean();
        if (toCommentInfo != null) {
            commentBean.commentId = toCommentInfo.commentId;
            commentBean.commentator = toCommentInfo.userName;
            commentBean.commentatorId = String.valueOf(toCommentInfo.userId);
        }
        return commentBean;
    }

    /**
     * Copies id, name and replier id from the target reply. With null input it returns null.
     */
    private CommentReplyBean toReplyBean(ToReplyInfoBean bean) {
        // The bean is built even for null input, but the return below discards it in that case.
        CommentReplyBean commentReplyBean = new CommentReplyBean();
        if (bean != null) {
            commentReplyBean.replyId = bean.toReplyId;
            commentReplyBean.replier = bean.toReplierName;
            commentReplyBean.replierId = bean.toReplierId;
        }
        return bean == null ? null : commentReplyBean;
    }

    /**
     * Looks up the holder stored under R.id.tag_holder and creates and stores one only on a view's
     * first bind, so later binds of that view reuse it.
     */
    private MixContentHolder getOrCreateHolder(View view) {
        MixContentHolder holder = (MixContentHolder) view.getTag(R.id.tag_holder);
        if (holder == null) {
            holder = new MixContentHolder(view, true);
            view.setTag(R.id.tag_holder, holder);
        }
        return holder;
    }
}
