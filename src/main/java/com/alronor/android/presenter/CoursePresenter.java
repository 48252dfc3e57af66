/*
 * One presenter class is bound to several views of the row, and bind picks its work by the view's
 * id. The cover view loads an image or hides, the title view gets the feed title, and the count
 * view shows how many images and videos the feed holds. Any other id gets nothing.
 */
package com.alronor.android.presenter;

import android.text.TextUtils;
import android.view.View;

import com.alronor.android.bean.UgcFeedBean;
import com.alronor.android.util.FeedDataUtils;
import com.alronor.android.util.GlideUtils;
import com.alronor.base.model.Model;
import com.lanvarix.android.R;

import base.framework.core.presenter.BasePresenter;

/**
 * 喜欢的文章列表项的内容部分：封面、标题和图片/视频数。
 */
public class CoursePresenter extends BasePresenter {
    @Override
    protected void bind(Model model) {
        UgcFeedBean feed = (UgcFeedBean) model.getContent();
        if (getView().getId() == R.id.cover) {
            String coverUrl = getCoverUrl(feed);
            if (TextUtils.isEmpty(coverUrl)) {
                getView().setVisibility(View.GONE);
            } else {
                getView().setVisibility(View.VISIBLE);
                GlideUtils.loadImage(getContext(), coverUrl, getImageView());
            }
        } else if (getView().getId() == R.id.title) {
            getTextView().setText(FeedDataUtils.getFeedTitle(feed));
        } else if (getView().getId() == R.id.count) {
            // 多于一个图片或视频时显示数量
            int count = FeedDataUtils.ensureImageMetas(feed.content.imageList, feed.content.imageUrls).size()
                    + (feed.content.videoUrls == null ? 0 : feed.content.videoUrls.size());
            // Example: two images and one video give 3, so the badge shows. One image and no video
            // give 1, so the badge hides, although its text is still set.
            getView().setVisibility(count > 1 ? View.VISIBLE : View.GONE);
            getTextView().setText(String.valueOf(count));
        }
    }

    static String getCoverUrl(UgcFeedBean feed) {
        // Falls back to the first video's cover when the feed has no cover image; an empty result
        // makes bind hide the cover view.
        String coverUrl = FeedDataUtils.getCoverImageUrl(feed);
        if (TextUtils.isEmpty(coverUrl) && feed.content.videoUrls != null && !feed.content.videoUrls.isEmpty()) {
            coverUrl = feed.content.videoUrls.get(0).coverUrl;
        }
        return coverUrl;
    }
}
