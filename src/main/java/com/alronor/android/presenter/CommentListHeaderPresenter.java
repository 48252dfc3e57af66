/*
 * Drives the header of a comment list for one UGC feed, with one presenter instance per child
 * view, chosen by view id. The comment container shows up to four selected options, the content
 * view shows the title and posts a reply event on tap, and the count view shows the comment count.
 * The count view registers on the EventBus in bind and unregisters in onDetach; in between,
 * onMessageEvent bumps the count when a comment succeeds on the same feed. The container's holder
 * is cached on the view tag, so its option views are bound once and reset on detach.
 */
package com.alronor.android.presenter;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import com.alronor.android.bean.CommentBean;
import com.alronor.android.bean.UgcFeedBean;
import com.alronor.android.event.ClickContentContainerEvent;
import com.alronor.android.event.CommentHeaderSuccessEvent;
import com.alronor.android.event.TapReplyFeedEvent;
import com.alronor.android.util.NumberUtils;
import com.alronor.base.model.Model;
import com.lanvarix.android.R;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import base.framework.core.presenter.BasePresenter;

public class CommentListHeaderPresenter extends BasePresenter {

    /**
     * Looks up the holder stored under tag_holder, and creates and stores it on first use. This
     * way the ButterKnife binding and the option holders are built once per view rather than on
     * every bind.
     */
    private CommentContainerHolder getContainerHolder(View view) {
        CommentContainerHolder holder = (CommentContainerHolder) view.getTag(R.id.tag_holder);
        if (holder == null) {
            holder = new CommentContainerHolder(view);
            view.setTag(R.id.tag_holder, holder);
        }
        return holder;
    }

    @Override
    protected void bind(final Model model) {
        final UgcFeedBean feed = (UgcFeedBean) model.getContent();
        Log.d("ugcfeed", "cpommentSex: " + feed.author.sex);
        if (getView().getId() == R.id.comment_container) {
            getContainerHolder(this.getView()).bindComments(feed);
        } else if (getView().getId() == R.id.content) {
            getTextView().setText(feed.content.title);

            getView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventBus.getDefault().post(new TapReplyFeedEvent(feed));
                }
            });
        } else if (getView().getId() == R.id.comment_count) {
            EventBus.getDefault().register(this);

            getView().setVisibility(feed.commentCount > 0 ? View.VISIBLE : View.GONE);

            getTextView().setText(NumberUtils.formatCount(feed.commentCount));
        }

        // Posted after every branch, including views whose id matches none of the cases, so
        // listeners hear about each feed bound here.
        EventBus.getDefault().post(new ClickContentContainerEvent(String.valueOf(feed.id)));
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (getView().getId() == R.id.comment_container) {
            getContainerHolder(this.getView()).recycle();
        } else if (getView().getId() == R.id.comment_count) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(CommentHeaderSuccessEvent event) {
        // Reads the feed from the presenter's current model, so the increment lands on the same
        // bean that later binds read.
        UgcFeedBean feed = (UgcFeedBean) getModel().getContent();
        // Feed ids are compared as strings because the event carries a string id while the bean's
        // id is numeric.
        if (getView().getId() == R.id.comment_count && TextUtils.equals(event.getFeedId(), String.valueOf(feed.id))) {
            feed.commentCount += 1;
            getView().setVisibility(feed.commentCount >= 0 ? View.VISIBLE : View.GONE);
            getTextView().setText(NumberUtils.formatCount(feed.commentCount));
        }
    }

    public class CommentContainerHolder {
        public RelativeLayout option1;

        public RelativeLayout option2;

        public RelativeLayout option3;

        public RelativeLayout option4;
        private View rootView;

        private UgcFeedPresenter.OptionItemHolder optionHolder1;
        private UgcFeedPresenter.OptionItemHolder optionHolder2;
        private UgcFeedPresenter.OptionItemHolder optionHolder3;
        private UgcFeedPresenter.OptionItemHolder optionHolder4;


        public CommentContainerHolder(View v) {
            this.rootView = v;
            // Must run before the option holders are created, since it fills the option1 to
            // option4 fields that they wrap.
            ButterKnife.bind(this, v);
            optionHolder1 = new UgcFeedPresenter.OptionItemHolder(option1);
            optionHolder2 = new UgcFeedPresenter.OptionItemHolder(option2);
            optionHolder3 = new UgcFeedPresenter.OptionItemHolder(option3);
            optionHolder4 = new UgcFeedPresenter.OptionItemHolder(option4);
        }

        public void bindComments(UgcFeedBean feed) {
            // The root is hidden first and made visible if either the comments or the selected
            // options are non-empty; a null list counts as empty.
            rootView.setVisibility(View.GONE);
            List<CommentBean> comments = feed.comments;
            if (comments != null && comments.size() > 0) {
                rootView.setVisibility(View.VISIBLE);
            }

            List<UgcFeedBean.OptionItem> options = feed.selectOptionList;
            if (options != null && options.size() > 0) {
                rootView.setVisibility(View.VISIBLE);
            }

            // Each holder gets the whole option list, its own index from 0 to 3, and the question
            // id.
            optionHolder1.bind(feed.selectOptionList, 0, feed.selectQuestionId);

            optionHolder2.bind(feed.selectOptionList, 1, feed.selectQuestionId);

            optionHolder3.bind(feed.selectOptionList, 2, feed.selectQuestionId);

            optionHolder4.bind(feed.selectOptionList, 3, feed.selectQuestionId);
        }

        public void recycle() {
            optionHolder1.reset();
            optionHolder2.reset();
            optionHolder3.reset();
            optionHolder4.reset();
        }
    }
}
