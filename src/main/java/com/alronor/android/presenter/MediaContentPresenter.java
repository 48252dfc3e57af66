/*
 * Binds the media content area of a feed list item: the mix content holder inside the content
 * container renders the feed, and one click listener, shared by the container and the holder,
 * builds the media page's extras and opens it. When the presenter detaches, the same holder's
 * player is stopped, so bind and onDetach both act only on the content_container view.
 */
package com.alronor.android.presenter;

import android.os.Bundle;
import android.view.View;

import com.alronor.android.bean.UgcFeedBean;
import com.alronor.android.bean.VideoMetaBean;
import com.alronor.android.n.Navigator;
import com.alronor.android.util.FeedDataUtils;
import com.alronor.base.model.Model;
import com.google.gson.Gson;
import com.lanvarix.android.R;

import base.framework.core.presenter.BasePresenter;

import java.util.ArrayList;

/**
 * 弹幕视频列表项的内容：文字、声音和视频格子；点击文字或空白处打开弹幕视频页（媒体页）。
 */
public class MediaContentPresenter extends BasePresenter {
    @Override
    protected void bind(Model model) {
        final UgcFeedBean bean = (UgcFeedBean) model.getContent();
        if (getView().getId() == R.id.content_container) {
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The media list is built at click time, not at bind: images come from
                    // imageList and imageUrls, a null video list becomes an empty one, orderInfo
                    // decides how they interleave, and the merged list is sent as JSON.
                    Bundle extras = new Bundle();
                    extras.putString("extra_medias", new Gson().toJson(FeedDataUtils.mergeMediaByOrder(
                            FeedDataUtils.ensureImageMetas(bean.content.imageList, bean.content.imageUrls),
                            bean.content.videoUrls == null ? new ArrayList<VideoMetaBean>() : bean.content.videoUrls,
                            bean.content.orderInfo)));
                    extras.putSerializable("extra_feed", bean);
                    // Index 0 opens the media page at the first merged item.
                    extras.putInt("extra_index", 0);
                    Navigator.openUriWithExtras(getContext(), "lanvarix://screen/medias", extras);
                }
            };
            getView().setOnClickListener(listener);
            UgcFeedPresenter.getMixContentHolder(getView()).bindFeed(bean, listener);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (getView().getId() == R.id.content_container) {
            UgcFeedPresenter.getMixContentHolder(getView()).stopPlayer();
        }
    }
}
