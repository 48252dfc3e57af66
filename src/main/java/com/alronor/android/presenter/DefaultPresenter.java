/*
 * Chooses a click action by the runtime type of the row's content and sets it on the whole item
 * view; other content types get no listener here. Each action packs a Bundle of extras and opens
 * an app URI through Navigator. Both article paths share openComments.
 */
package com.alronor.android.presenter;

import android.os.Bundle;
import android.view.View;

import com.alronor.android.bean.MyLikedBean;
import com.alronor.android.bean.PersonBean;
import com.alronor.android.bean.UgcFeedBean;
import com.alronor.android.n.Navigator;
import com.alronor.android.util.FeedDataUtils;
import com.alronor.base.model.Model;
import com.google.gson.Gson;

import base.framework.core.presenter.BasePresenter;

/**
 * 列表项的默认点击：人打开个人主页，文章打开评论列表，喜欢的视频打开媒体页。
 * 评论和回复的行由它们自己的 Presenter 处理点击，这里不做事。
 */
public class DefaultPresenter extends BasePresenter {
    @Override
    protected void bind(Model model) {
        final Object content = model.getContent();
        if (content instanceof PersonBean) {
            getItemView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PersonBean person = (PersonBean) content;
                    Bundle extras = new Bundle();
                    // These keys and types match what MyCommentFragment reads: extra_person_id and
                    // extra_user_key as strings, extra_user_type as an int. userId is sent as its
                    // decimal text.
                    extras.putString("extra_person_id", String.valueOf(person.userId));
                    extras.putInt("extra_user_type", person.userType);
                    extras.putString("extra_user_key", person.userUniqueKey);
                    Navigator.openUriWithExtras(getContext(), "lanvarix://detail/person", extras);
                }
            });
        } else if (content instanceof UgcFeedBean) {
            getItemView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openComments((UgcFeedBean) content);
                }
            });
        } else if (content instanceof MyLikedBean) {
            getItemView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UgcFeedBean feed = ((MyLikedBean) content).toArticleInfo;
                    // A liked entry without its article does nothing when tapped.
                    if (feed == null) {
                        return;
                    }
                    if (feed.content != null && feed.content.videoUrls != null && !feed.content.videoUrls.isEmpty()) {
                        // 喜欢的视频直接打开媒体页
                        Bundle extras = new Bundle();
                        // FeedDataUtils.mergeMediaByOrder combines the images, the videos and
                        // orderInfo into one media list, which is sent as a JSON string. The feed
                        // itself goes along as a Serializable.
                        extras.putString("extra_medias", new Gson().toJson(FeedDataUtils.mergeMediaByOrder(
                                FeedDataUtils.ensureImageMetas(feed.content.imageList, feed.content.imageUrls),
                                feed.content.videoUrls, feed.content.orderInfo)));
                        extras.putSerializable("extra_feed", feed);
                        // The media page opens at the first item.
                        extras.putInt("extra_index", 0);
                        Navigator.openUriWithExtras(getContext(), "lanvarix://screen/medias", extras);
                    } else {
                        openComments(feed);
                    }
                }
            });
        }
    }

    private void openComments(UgcFeedBean feed) {
        Bundle extras = new Bundle();
        // The comment list receives the article id as text and its comment count as an int.
        extras.putString("extra_feed_id", String.valueOf(feed.id));
        extras.putInt("extra_count", feed.commentCount);
        Navigator.openUriWithExtras(getContext(), "lanvarix://list/comments", extras);
    }
}
