/*
 * Binds the header of the comment view in the video feed: avatar, name and title come from the
 * feed, and every other view posts an event to open it.
 */
package com.alronor.android.presenter;

import android.view.View;

import base.framework.core.presenter.BasePresenter;

import com.alronor.android.bean.UgcFeedBean;
import com.alronor.android.event.TapTiktokOpenEvent;
import com.alronor.android.util.GlideUtils;
import com.alronor.base.model.Model;
import com.lanvarix.android.R;

import org.greenrobot.eventbus.EventBus;

public class TiktokCommentHeaderPresenter extends BasePresenter {
    @Override
    protected void bind(final Model model) {
        // Kept final so the click listener below can capture it; the event carries the feed object
        // held at bind time.
        final UgcFeedBean ugcFeed = (UgcFeedBean) model.getContent();
        // avatar and name read ugcFeed.author and title reads ugcFeed.content, so those fields
        // must be non-null when these views are bound.
        if (getView().getId() == R.id.avatar) {
            GlideUtils.loadCircleImage(getContext(), ugcFeed.author.portrait, getImageView());
        } else if (getView().getId() == R.id.name) {
            getTextView().setText(ugcFeed.author.name);
        } else if (getView().getId() == R.id.title) {
            getTextView().setText(ugcFeed.content.title);
        } else {
            // Every view other than avatar, name and title becomes a tap target that posts
            // TapTiktokOpenEvent with this feed.
            getView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Posting to the default EventBus leaves the opening to whatever subscribes to
                    // TapTiktokOpenEvent, so this presenter needs no reference to the screen.
                    EventBus
                            .getDefault()
                            .post(new TapTiktokOpenEvent(ugcFeed));
                }
            });
        }
    }
}
