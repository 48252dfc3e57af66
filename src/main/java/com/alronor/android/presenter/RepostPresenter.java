/*
 * Binds one entry in the history of the user's own comments and replies. Avatar and name both open
 * the replier's person page through openPerson, and the content container shares one listener with
 * the mix content holder, so taps anywhere in the content open the article's comment list. The
 * refer_content view shows the reply being answered or, failing that, the comment, as rich text
 * with media tags. onDetach stops the holder's player for the same container view that bind
 * filled.
 */
package com.alronor.android.presenter;

import android.os.Bundle;
import android.view.View;

import com.alronor.android.bean.ReplyMessageBean;
import com.alronor.android.imageupload.RichTextRenderer;
import com.alronor.android.n.Navigator;
import com.alronor.android.util.FeedDataUtils;
import com.alronor.android.util.GlideUtils;
import com.alronor.android.util.TimeUtils;
import com.alronor.base.model.Model;
import com.lanvarix.android.R;

import base.framework.core.presenter.BasePresenter;

/**
 * 历史评论列表项：自己的评论（或回复）和它所回应的内容，点击打开原文的评论列表。
 */
public class RepostPresenter extends BasePresenter {
    @Override
    protected void bind(Model model) {
        final ReplyMessageBean message = (ReplyMessageBean) model.getContent();
        if (getView().getId() == R.id.avatar) {
            GlideUtils.loadCircleImage(getContext(), message.portrait, getImageView());
            getView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openPerson(message);
                }
            });
        } else if (getView().getId() == R.id.name) {
            getTextView().setText(message.replierName);
            getView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openPerson(message);
                }
            });
        } else if (getView().getId() == R.id.content_container) {
            // Built once per bind and handed to both the container and the holder, so both open
            // the same comment list.
            View.OnClickListener openFeedListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle extras = new Bundle();
                    extras.putString("extra_feed_id", String.valueOf(message.articleId));
                    Navigator.openUriWithExtras(getContext(), "lanvarix://list/comments", extras);
                }
            };
            getView().setOnClickListener(openFeedListener);
            // The holder receives the reply's text, audio, images, videos and orderInfo, plus the
            // listener, so its own taps open the same list.
            UgcFeedPresenter.getMixContentHolder(getView()).bindContent(message.replyContent, message.audioUrls,
                    message.imageList, message.videoUrls, message.orderInfo, openFeedListener);
        } else if (getView().getId() == R.id.refer_content) {
            // 被回复的内容优先，其次是被评论的内容
            if (message.toReplyInfo != null) {
                // toImageMetasOrEmpty builds the image list from imageList and imageUrls, and
                // buildMediaTagText combines the text with the image, audio and video lists before
                // RichTextRenderer draws it.
                RichTextRenderer.render(getContext(), getTextView(), FeedDataUtils.buildMediaTagText(getContext(),
                        message.toReplyInfo.toReplyContent,
                        FeedDataUtils.toImageMetasOrEmpty(message.toReplyInfo.imageList, message.toReplyInfo.imageUrls),
                        message.toReplyInfo.audioUrls, message.toReplyInfo.videoUrls));
            } else if (message.toCommentInfo != null) {
                RichTextRenderer.render(getContext(), getTextView(), FeedDataUtils.buildMediaTagText(getContext(),
                        message.toCommentInfo.commentContent,
                        FeedDataUtils.toImageMetasOrEmpty(message.toCommentInfo.imageList, message.toCommentInfo.imageUrls),
                        message.toCommentInfo.audioUrls, message.toCommentInfo.videoUrls));
            } else {
                // Cleared so a recycled row does not keep the previous entry's referenced text.
                getTextView().setText("");
            }
        } else if (getView().getId() == R.id.time) {
            getTextView().setText(TimeUtils.formatTime(message.createTime));
        } else if (getView().getId() == R.id.add_menu) {
            // 历史评论没有可删除或举报的评论 id，不显示菜单
            getView().setVisibility(View.GONE);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Matches the bind branch: only the content container has a holder whose player needs
        // stopping.
        if (getView().getId() == R.id.content_container) {
            UgcFeedPresenter.getMixContentHolder(getView()).stopPlayer();
        }
    }

    /**
     * Opens the replier's person page with id, user type and user key; the id is sent as a string.
     */
    private void openPerson(ReplyMessageBean message) {
        Bundle extras = new Bundle();
        extras.putString("extra_person_id", String.valueOf(message.replierId));
        extras.putInt("extra_user_type", message.replierType);
        extras.putString("extra_user_key", message.userUniqueKey);
        Navigator.openUriWithExtras(getContext(), "lanvarix://detail/person", extras);
    }
}
