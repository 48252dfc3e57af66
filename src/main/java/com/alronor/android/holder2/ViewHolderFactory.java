/*
 * Builds the row holders for the app's lists: each factory method wraps the parent in a ViewBinder
 * and pairs view ids with presenters that fill those views from a Model. bind(id, presenter)
 * attaches a presenter to one child view, and bindItem attaches one to the whole row. Many holders
 * share one presenter type across all their ids, and a few split ids between two types. Each call
 * creates fresh presenter instances, so no presenter object is shared between views or between
 * holders. The folder holder is the only one whose presenters are written inline: they format the
 * folder label and post a selection event when the row is clicked.
 */
package com.alronor.android.holder2;

import android.view.View;
import android.view.ViewGroup;

import app.resources.holder.ViewBinder;
import base.framework.core.presenter.BasePresenter;

import com.alronor.android.bean.FolderBean;
import com.alronor.android.event.FolderSelectEvent;
import com.alronor.android.presenter.CashoutRecordPresenter;
import com.alronor.android.presenter.CommentListHeaderPresenter;
import com.alronor.android.presenter.CommentPresenter;
import com.alronor.android.presenter.TiktokCommentMetaPresenter;
import com.alronor.android.presenter.CommentReplyPresenter;
import com.alronor.android.presenter.CoursePresenter;
import com.alronor.android.presenter.DefaultPresenter;
import com.alronor.android.presenter.FeedItemTagPresenter;
import com.alronor.android.presenter.FeedMenuPresenter;
import com.alronor.android.presenter.FollowButtonPresenter;
import com.alronor.android.presenter.MediaContentPresenter;
import com.alronor.android.presenter.MediaPresenter;
import com.alronor.android.presenter.NoticePresenter;
import com.alronor.android.presenter.ReplyPresenter;
import com.alronor.android.presenter.RepostPresenter;
import com.alronor.android.presenter.SubTopicPresenter;
import com.alronor.android.presenter.TopicCardPresenter;
import com.alronor.android.presenter.UgcFeedPresenter;
import com.alronor.android.presenter.TiktokCommentHeaderPresenter;
import com.alronor.android.presenter.VideoPlayerPresenter;
import com.alronor.base.model.Model;
import com.lanvarix.android.R;

import org.greenrobot.eventbus.EventBus;

/**
 * Has only stateless static factories, so holders can be created from any adapter without an
 * instance.
 */
public class ViewHolderFactory {
    /**
     * Binds sixteen ids to sixteen separate UgcFeedPresenter instances: the author header,
     * content, the like, share and comment controls, follow, menu, topic and sex.
     * FeedItemTagPresenter is attached to the row as a whole.
     */
    public static ViewBinder createUgcFeedHolder(ViewGroup parent) {
        ViewBinder holder = new ViewBinder(parent);
        holder.bind(R.id.avatar, new UgcFeedPresenter());
        holder.bind(R.id.name, new UgcFeedPresenter());
        holder.bind(R.id.time, new UgcFeedPresenter());
        holder.bind(R.id.content_container, new UgcFeedPresenter());
        holder.bind(R.id.like_button, new UgcFeedPresenter());
        holder.bind(R.id.like_icon, new UgcFeedPresenter());
        holder.bind(R.id.like_count, new UgcFeedPresenter());
        holder.bind(R.id.share_button, new UgcFeedPresenter());
        holder.bind(R.id.share_count, new UgcFeedPresenter());
        holder.bind(R.id.comment_count, new UgcFeedPresenter());
        holder.bind(R.id.comment_button, new UgcFeedPresenter());
        holder.bind(R.id.comment_container, new UgcFeedPresenter());
        holder.bind(R.id.follow, new UgcFeedPresenter());
        holder.bind(R.id.add_menu, new UgcFeedPresenter());
        holder.bind(R.id.topic, new UgcFeedPresenter());
        holder.bind(R.id.sex, new UgcFeedPresenter());
        holder.bindItem(new FeedItemTagPresenter());
        return holder;
    }

    /**
     * Binds the same sixteen ids as createUgcFeedHolder, with two differences: sex and topic are
     * bound in the other order, and add_menu gets a FeedMenuPresenter instead of a
     * UgcFeedPresenter. The rest of the anonymous row behaves like the normal feed row.
     */
    public static ViewBinder createAnonymousFeedHolder(ViewGroup parent) {
        ViewBinder holder = new ViewBinder(parent);
        holder.bind(R.id.avatar, new UgcFeedPresenter());
        holder.bind(R.id.name, new UgcFeedPresenter());
        holder.bind(R.id.time, new UgcFeedPresenter());
        holder.bind(R.id.content_container, new UgcFeedPresenter());
        holder.bind(R.id.like_button, new UgcFeedPresenter());
        holder.bind(R.id.like_icon, new UgcFeedPresenter());
        holder.bind(R.id.like_count, new UgcFeedPresenter());
        holder.bind(R.id.share_button, new UgcFeedPresenter());
        holder.bind(R.id.share_count, new UgcFeedPresenter());
        holder.bind(R.id.comment_count, new UgcFeedPresenter());
        holder.bind(R.id.comment_button, new UgcFeedPresenter());
        holder.bind(R.id.comment_container, new UgcFeedPresenter());
        holder.bind(R.id.follow, new UgcFeedPresenter());
        holder.bind(R.id.sex, new UgcFeedPresenter());
        holder.bind(R.id.topic, new UgcFeedPresenter());
        holder.bind(R.id.add_menu, new FeedMenuPresenter());
        holder.bindItem(new FeedItemTagPresenter());
        return holder;
    }

    /**
     * Five text fields (title, apply and end time, state, amount) are each handled by their own
     * CashoutRecordPresenter. No presenter is attached to the row itself.
     */
    public static ViewBinder createCashoutRecordHolder(ViewGroup parent) {
        ViewBinder holder = new ViewBinder(parent);
        holder.bind(R.id.title, new CashoutRecordPresenter());
        holder.bind(R.id.apply_time, new CashoutRecordPresenter());
        holder.bind(R.id.end_time, new CashoutRecordPresenter());
        holder.bind(R.id.state, new CashoutRecordPresenter());
        holder.bind(R.id.rmb_count, new CashoutRecordPresenter());
        return holder;
    }

    /**
     * The chat holders return a binder with no presenters, so nothing from the model is bound
     * to their views.
     */
    public static ViewBinder createChatSendTextHolder(ViewGroup parent) {
        return new ViewBinder(parent);
    }

    public static ViewBinder createChatSendImageHolder(ViewGroup parent) {
        return new ViewBinder(parent);
    }

    public static ViewBinder createChatSendVideoHolder(ViewGroup parent) {
        return new ViewBinder(parent);
    }

    public static ViewBinder createChatSendVoiceHolder(ViewGroup parent) {
        return new ViewBinder(parent);
    }

    public static ViewBinder createChatReceiveTextHolder(ViewGroup parent) {
        return new ViewBinder(parent);
    }

    public static ViewBinder createChatReceiveImageHolder(ViewGroup parent) {
        return new ViewBinder(parent);
    }

    public static ViewBinder createChatReceiveVideoHolder(ViewGroup parent) {
        return new ViewBinder(parent);
    }

    public static ViewBinder createChatReceiveVoiceHolder(ViewGroup parent) {
        return new ViewBinder(parent);
    }

    /**
     * Reuses RepostPresenter for all six views of a past comment, including the referenced
     * content. The row gets no item presenter, so nothing here reacts to taps on the row as a
     * whole.
     */
    public static ViewBinder createHistoryCommentHolder(ViewGroup parent) {
        ViewBinder holder = new ViewBinder(parent);
        holder.bind(R.id.avatar, new RepostPresenter());
        holder.bind(R.id.name, new RepostPresenter());
        holder.bind(R.id.content_container, new RepostPresenter());
        holder.bind(R.id.refer_content, new RepostPresenter());
        holder.bind(R.id.time, new RepostPresenter());
        holder.bind(R.id.add_menu, new RepostPresenter());
        return holder;
    }

    /**
     * Builds on the feed layout. Fourteen of the feed ids keep UgcFeedPresenter, but comment_count
     * and comment_container go to CommentListHeaderPresenter, which also takes the extra content
     * view. This holder serves as the header above a comment list.
     */
    public static ViewBinder createCommentListHolder(ViewGroup parent) {
        ViewBinder holder = new ViewBinder(parent);
        holder.bind(R.id.avatar, new UgcFeedPresenter());
        holder.bind(R.id.name, new UgcFeedPresenter());
        holder.bind(R.id.time, new UgcFeedPresenter());
        holder.bind(R.id.content_container, new UgcFeedPresenter());
        holder.bind(R.id.like_button, new UgcFeedPresenter());
        holder.bind(R.id.like_icon, new UgcFeedPresenter());
        holder.bind(R.id.like_count, new UgcFeedPresenter());
        holder.bind(R.id.share_button, new UgcFeedPresenter());
        holder.bind(R.id.share_count, new UgcFeedPresenter());
        holder.bind(R.id.comment_button, new UgcFeedPresenter());
        holder.bind(R.id.follow, new UgcFeedPresenter());
        holder.bind(R.id.add_menu, new UgcFeedPresenter());
        holder.bind(R.id.topic, new UgcFeedPresenter());
        holder.bind(R.id.sex, new UgcFeedPresenter());
        holder.bind(R.id.comment_count, new CommentListHeaderPresenter());
        holder.bind(R.id.comment_container, new CommentListHeaderPresenter());
        holder.bind(R.id.content, new CommentListHeaderPresenter());
        holder.bindItem(new FeedItemTagPresenter());
        return holder;
    }

    /**
     * Every child view, including the one with id feizao, is handled by CommentPresenter. The row
     * gets DefaultPresenter as its item presenter.
     */
    public static ViewBinder createCommentHolder(ViewGroup parent) {
        ViewBinder holder = new ViewBinder(parent);
        holder.bind(R.id.feizao, new CommentPresenter());
        holder.bind(R.id.avatar, new CommentPresenter());
        holder.bind(R.id.name, new CommentPresenter());
        holder.bind(R.id.time, new CommentPresenter());
        holder.bind(R.id.like_button, new CommentPresenter());
        holder.bind(R.id.like_icon, new CommentPresenter());
        holder.bind(R.id.like_count, new CommentPresenter());
        holder.bind(R.id.content_container, new CommentPresenter());
        holder.bind(R.id.reply_container, new CommentPresenter());
        holder.bindItem(new DefaultPresenter());
        return holder;
    }

    /**
     * Splits one row between two presenter types. UgcFeedPresenter fills the author header, follow
     * and menu, and CoursePresenter fills cover, count and title. Each id therefore reads from the
     * model through whichever presenter it is bound to.
     */
    public static ViewBinder createMyLikedFeedHolder(ViewGroup parent) {
        ViewBinder holder = new ViewBinder(parent);
        holder.bind(R.id.avatar, new UgcFeedPresenter());
        holder.bind(R.id.name, new UgcFeedPresenter());
        holder.bind(R.id.time, new UgcFeedPresenter());
        holder.bind(R.id.follow, new UgcFeedPresenter());
        holder.bind(R.id.add_menu, new UgcFeedPresenter());
        holder.bind(R.id.cover, new CoursePresenter());
        holder.bind(R.id.count, new CoursePresenter());
        holder.bind(R.id.title, new CoursePresenter());
        holder.bindItem(new DefaultPresenter());
        return holder;
    }

    /**
     * Uses inline presenters instead of a named class, because a folder row only needs a formatted
     * title and a click handler.
     */
    public static ViewBinder createFolderHolder(final ViewGroup parent) {
        ViewBinder holder = new ViewBinder(parent);
        holder.bind(R.id.title, new BasePresenter() {
            @Override
            protected void bind(Model model) {
                // Assumes the model content is a FolderBean. A model with any other content type
                // fails with a ClassCastException here.
                FolderBean folderBean = (FolderBean) model.getContent();
                // Folder name and count fill the two arguments of folder_name_format.
                getTextView().setText(getContext().getString(R.string.folder_name_format, folderBean.folderName, folderBean.count));
            }
        });
        holder.bindItem(new BasePresenter() {
            @Override
            protected void bind(final Model model) {
                // A new listener is set on every bind and replaces the previous one, so a recycled
                // row always posts the folder of the model it currently shows.
                getItemView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        FolderBean folder = (FolderBean) model.getContent();
                        // The selection leaves through the default EventBus as a
                        // FolderSelectEvent. Whoever subscribes to that event reacts to it; the
                        // holder keeps no reference to the listener.
                        EventBus.getDefault().post(new FolderSelectEvent(folder));
                    }
                });
            }
        });
        return holder;
    }

    /**
     * A video feed row. The content area uses MediaContentPresenter and the comment area uses
     * CommentListHeaderPresenter; the rest of the header and action views use UgcFeedPresenter.
     * Unlike the feed row, it binds no follow, menu or topic views.
     */
    public static ViewBinder createDanmakuVideoHolder(final ViewGroup parent) {
        ViewBinder holder = new ViewBinder(parent);
        holder.bind(R.id.avatar, new UgcFeedPresenter());
        holder.bind(R.id.name, new UgcFeedPresenter());
        holder.bind(R.id.time, new UgcFeedPresenter());
        holder.bind(R.id.content_container, new MediaContentPresenter());
        holder.bind(R.id.like_button, new UgcFeedPresenter());
        holder.bind(R.id.like_icon, new UgcFeedPresenter());
        holder.bind(R.id.like_count, new UgcFeedPresenter());
        holder.bind(R.id.share_button, new UgcFeedPresenter());
        holder.bind(R.id.share_count, new UgcFeedPresenter());
        holder.bind(R.id.comment_count, new UgcFeedPresenter());
        holder.bind(R.id.comment_button, new UgcFeedPresenter());
        holder.bind(R.id.sex, new UgcFeedPresenter());
        holder.bind(R.id.comment_container, new CommentListHeaderPresenter());
        // Registers two item presenters in this order: DefaultPresenter first, then
        // FeedItemTagPresenter.
        holder.bindItem(new DefaultPresenter());
        holder.bindItem(new FeedItemTagPresenter());
        return holder;
    }

    /**
     * Cover and like controls all go through MediaPresenter, with DefaultPresenter on the row.
     */
    public static ViewBinder createMyLikedVideoHolder(ViewGroup parent) {
        ViewBinder holder = new ViewBinder(parent);
        holder.bind(R.id.cover, new MediaPresenter());
        holder.bind(R.id.like_button, new MediaPresenter());
        holder.bind(R.id.like_icon, new MediaPresenter());
        holder.bind(R.id.like_count, new MediaPresenter());
        holder.bindItem(new DefaultPresenter());
        return holder;
    }

    /**
     * NoticePresenter handles both the four child views and the row itself.
     */
    public static ViewBinder createNotifyHolder(ViewGroup parent) {
        ViewBinder holder = new ViewBinder(parent);
        holder.bind(R.id.avatar, new NoticePresenter());
        holder.bind(R.id.name, new NoticePresenter());
        holder.bind(R.id.action, new NoticePresenter());
        holder.bind(R.id.time, new NoticePresenter());
        holder.bindItem(new NoticePresenter());
        return holder;
    }

    /**
     * Avatar, name and follow button each get a FollowButtonPresenter. The row gets
     * DefaultPresenter.
     */
    public static ViewBinder createPersonHolder(ViewGroup parent) {
        ViewBinder holder = new ViewBinder(parent);
        holder.bind(R.id.avatar, new FollowButtonPresenter());
        holder.bind(R.id.name, new FollowButtonPresenter());
        holder.bind(R.id.follow_button, new FollowButtonPresenter());
        holder.bindItem(new DefaultPresenter());
        return holder;
    }

    /**
     * All views go through ReplyPresenter, including refer_content for the quoted text. No item
     * presenter is attached.
     */
    public static ViewBinder createReplyMessageHolder(ViewGroup parent) {
        ViewBinder holder = new ViewBinder(parent);
        holder.bind(R.id.avatar, new ReplyPresenter());
        holder.bind(R.id.name, new ReplyPresenter());
        holder.bind(R.id.time, new ReplyPresenter());
        holder.bind(R.id.content_container, new ReplyPresenter());
        holder.bind(R.id.refer_content, new ReplyPresenter());
        holder.bind(R.id.time, new ReplyPresenter());
        return holder;
    }

    /**
     * Reply row inside a comment thread: CommentReplyPresenter covers author, like controls and
     * content, and DefaultPresenter covers the row.
     */
    public static ViewBinder createReplyItemHolder(ViewGroup parent) {
        ViewBinder holder = new ViewBinder(parent);
        holder.bind(R.id.avatar, new CommentReplyPresenter());
        holder.bind(R.id.name, new CommentReplyPresenter());
        holder.bind(R.id.like_button, new CommentReplyPresenter());
        holder.bind(R.id.like_icon, new CommentReplyPresenter());
        holder.bind(R.id.like_count, new CommentReplyPresenter());
        holder.bind(R.id.content_container, new CommentReplyPresenter());
        holder.bindItem(new DefaultPresenter());
        return holder;
    }

    /**
     * TiktokCommentHeaderPresenter handles the item and its avatar, name and title.
     */
    public static ViewBinder createTiktokCommentHeaderHolder(ViewGroup parent) {
        ViewBinder holder = new ViewBinder(parent);
        holder.bind(R.id.avatar, new TiktokCommentHeaderPresenter());
        holder.bind(R.id.name, new TiktokCommentHeaderPresenter());
        holder.bind(R.id.title, new TiktokCommentHeaderPresenter());
        holder.bindItem(new TiktokCommentHeaderPresenter());
        return holder;
    }

    /**
     * TiktokCommentMetaPresenter handles the item and its avatar, title, separator and media grid views.
     */
    public static ViewBinder createTiktokCommentMetaHolder(ViewGroup parent) {
        ViewBinder holder = new ViewBinder(parent);
        holder.bind(R.id.avatar, new TiktokCommentMetaPresenter());
        holder.bind(R.id.title, new TiktokCommentMetaPresenter());
        holder.bind(R.id.seperator, new TiktokCommentMetaPresenter());
        holder.bind(R.id.media_grid_container, new TiktokCommentMetaPresenter());
        holder.bindItem(new TiktokCommentMetaPresenter());
        return holder;
    }

    /**
     * Binds fifteen ids of the full-screen video page, all to separate VideoPlayerPresenter
     * instances. These include the player, its full-screen and play buttons, both avatar views and
     * the action buttons. No item presenter is attached.
     */
    public static ViewBinder createTiktokHolder(ViewGroup parent) {
        ViewBinder holder = new ViewBinder(parent);
        holder.bind(R.id.video_player, new VideoPlayerPresenter());
        holder.bind(R.id.full_button, new VideoPlayerPresenter());
        holder.bind(R.id.share_button, new VideoPlayerPresenter());
        holder.bind(R.id.share_count, new VideoPlayerPresenter());
        holder.bind(R.id.comment_button, new VideoPlayerPresenter());
        holder.bind(R.id.comment_count, new VideoPlayerPresenter());
        holder.bind(R.id.like_button, new VideoPlayerPresenter());
        holder.bind(R.id.like_icon, new VideoPlayerPresenter());
        holder.bind(R.id.like_count, new VideoPlayerPresenter());
        holder.bind(R.id.avatar, new VideoPlayerPresenter());
        holder.bind(R.id.follow_button, new VideoPlayerPresenter());
        holder.bind(R.id.avatar2, new VideoPlayerPresenter());
        holder.bind(R.id.name, new VideoPlayerPresenter());
        holder.bind(R.id.title, new VideoPlayerPresenter());
        holder.bind(R.id.play_button, new VideoPlayerPresenter());
        return holder;
    }

    /**
     * Four views filled by TopicCardPresenter (cover, title, description, follow button), with no
     * item presenter.
     */
    public static ViewBinder createTopicCardHolder(ViewGroup parent) {
        ViewBinder holder = new ViewBinder(parent);
        holder.bind(R.id.cover, new TopicCardPresenter());
        holder.bind(R.id.title, new TopicCardPresenter());
        holder.bind(R.id.description, new TopicCardPresenter());
        holder.bind(R.id.follow_button, new TopicCardPresenter());
        return holder;
    }

    /**
     * SubTopicPresenter fills the topic views and sub_topic_linearLayout, and FeedItemTagPresenter
     * handles the row.
     */
    public static ViewBinder createTopicSubHolder(ViewGroup parent) {
        ViewBinder holder = new ViewBinder(parent);
        holder.bind(R.id.topic, new SubTopicPresenter());
        holder.bind(R.id.topic_name, new SubTopicPresenter());
        holder.bind(R.id.topic_desc, new SubTopicPresenter());
        holder.bind(R.id.sub_topic_linearLayout, new SubTopicPresenter());
        holder.bindItem(new FeedItemTagPresenter());
        return holder;
    }
}
