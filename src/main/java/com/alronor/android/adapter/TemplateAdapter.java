/*
 * Generic list adapter that uses each Model item's template type as its row view type and builds a
 * matching ViewBinder for it. HeaderFooterAdapter calls getDataViewType for a data row, then
 * createDataViewHolder with that number. createHolderForType compares the number against each
 * TemplateType value in turn, inflates that template's layout under the parent and hands the root
 * to the matching ViewHolderFactory method. A template type with no branch gets a null binder, so
 * a new template needs both its TemplateType value and a branch here.
 */
package com.alronor.android.adapter;

import android.view.ViewGroup;

import app.resources.holder.ViewBinder;
import app.resources.view.ViewInflater;
import com.alronor.android.holder2.ViewHolderFactory;
import com.alronor.android.model.TemplateType;
import com.alronor.base.model.Model;
import com.alronor.base.view.recycler.HeaderFooterAdapter;
import com.lanvarix.android.R;

import java.io.Serializable;

/**
 * 通用的模板
 */

public class TemplateAdapter<T extends Serializable> extends HeaderFooterAdapter<Model<T>> {

    /**
     * Delegates so that all mapping from type to layout sits in createHolderForType.
     */
    @Override
    protected ViewBinder createDataViewHolder(ViewGroup parent, int viewType) {
        return createHolderForType(parent, viewType);
    }

    /**
     * The model's template type is used directly as the view type, so items with the same template
     * type share recycled holders.
     */
    @Override
    protected int getDataViewType(int position) {
        return getItem(position).getTemplateType();
    }

    /**
     * Branches are checked top to bottom with ==, so the first TemplateType whose getValue matches
     * wins. Each layout's root must be a ViewGroup for the cast to succeed.
     */
    private ViewBinder createHolderForType(ViewGroup parent, int viewType) {
        ViewBinder viewBinder;
        // Example: an item whose getTemplateType equals COMMENT_ITEM's value inflates
        // list_item_comment_item and gets a comment holder.
        if (viewType == TemplateType.COMMENT_ITEM.getValue()) {
            viewBinder = ViewHolderFactory.createCommentHolder((ViewGroup) ViewInflater.inflate(
                    parent,
                    R.layout.list_item_comment_item
            ));
        } else if (viewType == TemplateType.REPLY_ITEM.getValue()) {
            viewBinder = ViewHolderFactory.createReplyItemHolder((ViewGroup) ViewInflater.inflate(
                    parent,
                    R.layout.list_item_reply_item
            ));
        } else if (viewType == TemplateType.REPLY_MESSAGE.getValue()) {
            viewBinder = ViewHolderFactory.createReplyMessageHolder((ViewGroup) ViewInflater.inflate(
                    parent,
                    R.layout.list_item_message_reply
            ));
        } else if (viewType == TemplateType.COMMENT_HISTORY.getValue()) {
            viewBinder = ViewHolderFactory.createHistoryCommentHolder((ViewGroup) ViewInflater.inflate(
                    parent,
                    R.layout.list_item_history_comment
            ));
        } else if (viewType == TemplateType.PERSON_ITEM.getValue()) {
            viewBinder = ViewHolderFactory.createPersonHolder((ViewGroup) ViewInflater.inflate(
                    parent,
                    R.layout.list_item_person
            ));
        } else if (viewType == TemplateType.INVITE_PERSON_ITEM.getValue()) {
            // Invite rows reuse the plain person layout and the same factory method, so they are
            // built exactly like PERSON_ITEM rows.
            viewBinder = ViewHolderFactory.createPersonHolder((ViewGroup) ViewInflater.inflate(
                    parent,
                    R.layout.list_item_person
            ));
        } else if (viewType == TemplateType.FOLDER_ITEM.getValue()) {
            viewBinder = ViewHolderFactory.createFolderHolder((ViewGroup) ViewInflater.inflate(
                    parent,
                    R.layout.list_item_folder
            ));
        } else if (viewType == TemplateType.UGC_FEED.getValue()) {
            // UGC_FEED shares list_item_ugc_feed with ANONYMOUS_FEED; only the factory method
            // differs.
            viewBinder = ViewHolderFactory.createUgcFeedHolder(
                    (ViewGroup) ViewInflater.inflate(parent, R.layout.list_item_ugc_feed)
            );
        } else if (viewType == TemplateType.CASHOUT_RECORD.getValue()) {
            viewBinder = ViewHolderFactory.createCashoutRecordHolder(
                    (ViewGroup) ViewInflater.inflate(parent, R.layout.list_item_cashout_record)
            );
        } else if (viewType == TemplateType.TIKTOK_VIDEO.getValue()) {
            // The video rows, comment header and comment meta of this family each have their own
            // layout and holder.
            viewBinder = ViewHolderFactory.createTiktokHolder(
                    (ViewGroup) ViewInflater.inflate(parent, R.layout.list_item_tiktok)
            );
        } else if (viewType == TemplateType.MY_LIKED_FEED.getValue()) {
            viewBinder = ViewHolderFactory.createMyLikedFeedHolder(
                    (ViewGroup) ViewInflater.inflate(parent, R.layout.list_item_my_liked_feed)
            );
        } else if (viewType == TemplateType.MY_LIKED_VIDEO.getValue()) {
            viewBinder = ViewHolderFactory.createMyLikedVideoHolder(
                    (ViewGroup) ViewInflater.inflate(parent, R.layout.list_item_my_liked_video)
            );
        } else if (viewType == TemplateType.TIKTOK_COMMENT_HEADER.getValue()) {
            viewBinder = ViewHolderFactory.createTiktokCommentHeaderHolder(
                    (ViewGroup) ViewInflater.inflate(parent, R.layout.list_item_tiktok_comment_header)
            );
        } else if (viewType == TemplateType.TIKTOK_COMMENT_META.getValue()) {
            viewBinder = ViewHolderFactory.createTiktokCommentMetaHolder(
                    (ViewGroup) ViewInflater.inflate(parent, R.layout.list_item_tiktok_comment_meta)
            );
        } else if (viewType == TemplateType.NOTIFY_ITEM.getValue()) {
            viewBinder = ViewHolderFactory.createNotifyHolder(
                    (ViewGroup) ViewInflater.inflate(parent, R.layout.list_item_notify)
            );
        } else if (viewType == TemplateType.CHAT_SEND_TEXT.getValue()) {
            // Chat rows split by direction and content: send and receive each have text, image,
            // video and voice variants, with separate layouts and holders.
            viewBinder = ViewHolderFactory.createChatSendTextHolder(
                    (ViewGroup) ViewInflater.inflate(parent, R.layout.list_item_chat_send_text)
            );
        } else if (viewType == TemplateType.CHAT_SEND_IMAGE.getValue()) {
            viewBinder = ViewHolderFactory.createChatSendImageHolder(
                    (ViewGroup) ViewInflater.inflate(parent, R.layout.list_item_chat_send_image)
            );
        } else if (viewType == TemplateType.CHAT_SEND_VIDEO.getValue()) {
            viewBinder = ViewHolderFactory.createChatSendVideoHolder(
                    (ViewGroup) ViewInflater.inflate(parent, R.layout.list_item_chat_send_video)
            );
        } else if (viewType == TemplateType.CHAT_SEND_VOICE.getValue()) {
            viewBinder = ViewHolderFactory.createChatSendVoiceHolder(
                    (ViewGroup) ViewInflater.inflate(parent, R.layout.list_item_chat_send_voice)
            );
        } else if (viewType == TemplateType.CHAT_RECEIVE_TEXT.getValue()) {
            viewBinder = ViewHolderFactory.createChatReceiveTextHolder(
                    (ViewGroup) ViewInflater.inflate(parent, R.layout.list_item_chat_receive_text)
            );
        } else if (viewType == TemplateType.CHAT_RECEIVE_IMAGE.getValue()) {
            viewBinder = ViewHolderFactory.createChatReceiveImageHolder(
                    (ViewGroup) ViewInflater.inflate(parent, R.layout.list_item_chat_receive_image)
            );
        } else if (viewType == TemplateType.CHAT_RECEIVE_VIDEO.getValue()) {
            viewBinder = ViewHolderFactory.createChatReceiveVideoHolder(
                    (ViewGroup) ViewInflater.inflate(parent, R.layout.list_item_chat_receive_video)
            );
        } else if (viewType == TemplateType.CHAT_RECEIVE_VOICE.getValue()) {
            viewBinder = ViewHolderFactory.createChatReceiveVoiceHolder(
                    (ViewGroup) ViewInflater.inflate(parent, R.layout.list_item_chat_receive_voice)
            );
        } else if (viewType == TemplateType.DANMAKU_VIDEO.getValue()) {
            // Danmaku video rows have their own layout and holder.
            viewBinder = ViewHolderFactory.createDanmakuVideoHolder(
                    (ViewGroup) ViewInflater.inflate(parent, R.layout.list_item_danmaku_video)
            );
        } else if (viewType == TemplateType.ANONYMOUS_FEED.getValue()) {
            // Same layout as UGC_FEED, bound by a different holder.
            viewBinder = ViewHolderFactory.createAnonymousFeedHolder(
                    (ViewGroup) ViewInflater.inflate(parent, R.layout.list_item_ugc_feed)
            );
        } else if (viewType == TemplateType.TOPIC_ITEM.getValue()) {
            viewBinder = ViewHolderFactory.createTopicSubHolder(
                    (ViewGroup) ViewInflater.inflate(parent, R.layout.list_item_topic_sub)
            );
        } else {
            // Unmatched view types fall through to null, and that null is what the base class
            // receives as the holder.
            viewBinder = null;
        }
        return viewBinder;
    }
}
