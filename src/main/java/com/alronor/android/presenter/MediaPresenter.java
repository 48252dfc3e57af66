/*
 * Binds one liked-video tile from the feed held by a liked record, giving each view id its own
 * part: cover image, like toggle, selected icon and count. The like button reuses
 * VideoPlayerPresenter.toggleLike, which also updates the icon and count it finds inside the
 * button view.
 */
package com.alronor.android.presenter;

import android.view.View;

import com.alronor.android.bean.MyLikedBean;
import com.alronor.android.bean.UgcFeedBean;
import com.alronor.android.likes.LikeFlagManager;
import com.alronor.android.util.GlideUtils;
import com.alronor.android.util.NumberUtils;
import com.alronor.base.model.Model;
import com.lanvarix.android.R;

import base.framework.core.presenter.BasePresenter;

/**
 * 喜欢的视频格子：视频封面和赞（可取消）。
 */
public class MediaPresenter extends BasePresenter {
    @Override
    protected void bind(Model model) {
        final UgcFeedBean feed = ((MyLikedBean) model.getContent()).toArticleInfo;
        if (getView().getId() == R.id.cover) {
            GlideUtils.loadImage(getContext(), CoursePresenter.getCoverUrl(feed), getImageView());
        } else if (getView().getId() == R.id.like_button) {
            getView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // After a toggle the count hides at zero: unliking a feed with upCount 1 drops
                    // it to 0 and hides like_count.
                    if (VideoPlayerPresenter.toggleLike(v, feed)) {
                        v.findViewById(R.id.like_count).setVisibility(feed.upCount > 0 ? View.VISIBLE : View.GONE);
                    }
                }
            });
        } else if (getView().getId() == R.id.like_icon) {
            getView().setSelected(LikeFlagManager.getInstance().isFeed(String.valueOf(feed.id)));
        } else if (getView().getId() == R.id.like_count) {
            getView().setVisibility(feed.upCount > 0 ? View.VISIBLE : View.GONE);
            getTextView().setText(NumberUtils.formatCount(feed.upCount));
        }
    }
}
