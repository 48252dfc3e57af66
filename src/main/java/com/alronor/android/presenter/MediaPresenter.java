package com.alronor.android.presenter;

import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alronor.android.bean.MyLikedBean;
import com.alronor.android.bean.UgcFeedBean;
import com.alronor.android.likes.LikeFlagManager;
import com.alronor.android.n.Navigator;
import com.alronor.android.o.ApiRequests;
import com.alronor.android.storage.AppPreferences;
import com.alronor.android.util.GlideUtils;
import com.alronor.android.util.NumberUtils;
import com.alronor.base.model.Model;
import com.lanvarix.android.R;

import app.resources.base.util.NetworkUtils;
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
                    if (!AppPreferences.isLoggedIn()) {
                        Navigator.openUri(getContext(), "lanvarix://login");
                        return;
                    }
                    if (!NetworkUtils.isNetworkAvailable()) {
                        Toast.makeText(v.getContext(), R.string.toast_no_network, Toast.LENGTH_LONG).show();
                        return;
                    }
                    View likeIconView = v.findViewById(R.id.like_icon);
                    TextView likeCountView = (TextView) v.findViewById(R.id.like_count);
                    String feedId = String.valueOf(feed.id);
                    if (!LikeFlagManager.getInstance().isFeed(feedId)) {
                        LikeFlagManager.getInstance().markFeed(feedId);
                        feed.upCount++;
                        likeIconView.setSelected(true);
                        ApiRequests.collectArticleType2(feedId);
                    } else {
                        LikeFlagManager.getInstance().unmarkFeed(feedId);
                        feed.upCount = Math.max(0, feed.upCount - 1);
                        likeIconView.setSelected(false);
                        ApiRequests.collectArticleType5(feedId);
                    }
                    likeCountView.setVisibility(feed.upCount > 0 ? View.VISIBLE : View.GONE);
                    likeCountView.setText(NumberUtils.formatCount(feed.upCount));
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
