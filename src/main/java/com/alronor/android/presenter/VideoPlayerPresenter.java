/*
 * Binds one page of the full-screen video feed, dispatching on the id of the bound view: the
 * JzvdStd player, play and fullscreen buttons, author avatar and name, follow, like, comment and
 * share buttons and their counts. Play state is read from the player found in the item view, and
 * togglePlay keeps the play button visible only while paused. The share button's presenter
 * registers on EventBus at bind and unregisters at detach, and in between onMessageEvent raises
 * the share count when the event's payload is this feed's id. toggleLike is static so other
 * presenters' like buttons reuse it.
 */
package com.alronor.android.presenter;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.alronor.android.bean.UgcFeedBean;
import com.alronor.android.dialog.ShareContentDialog;
import com.alronor.android.event.FollowChangedEvent;
import com.alronor.android.event.IdPayloadEvent;
import com.alronor.android.event.TapTiktokOpenEvent;
import com.alronor.android.likes.LikeFlagManager;
import com.alronor.android.n.Navigator;
import com.alronor.android.o.ApiRequests;
import com.alronor.android.storage.AppPreferences;
import com.alronor.android.storage.ContentCache;
import com.alronor.android.util.FeedDataUtils;
import com.alronor.android.util.GlideUtils;
import com.alronor.android.util.NumberUtils;
import com.alronor.base.model.BaseModel;
import com.alronor.base.model.Model;
import com.lanvarix.android.R;

import app.resources.base.network.HttpRequest;
import app.resources.base.util.NetworkUtils;
import base.framework.core.presenter.BasePresenter;
import cn.jzvd.Jzvd;
import cn.jzvd.JzvdStd;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 视频流（抖音式）的一页：播放器、作者、关注、赞、评论、分享。
 */
public class VideoPlayerPresenter extends BasePresenter {
    @Override
    protected void bind(Model model) {
        final UgcFeedBean bean = (UgcFeedBean) model.getContent();
        if (getView().getId() == R.id.video_player) {
            JzvdStd player = (JzvdStd) getView();
            // With no video the player is left without a source or cover.
            if (bean.content.videoUrls != null && !bean.content.videoUrls.isEmpty()) {
                player.setUp(bean.content.videoUrls.get(0).videoUrl, FeedDataUtils.getFeedTitle(bean));
                GlideUtils.loadImage(getContext(), bean.content.videoUrls.get(0).coverUrl, player.thumbImageView);
            }
            // 点击画面暂停或继续播放
            player.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    togglePlay();
                }
            });
        } else if (getView().getId() == R.id.play_button) {
            // The play button starts hidden and is shown only after togglePlay pauses the video.
            getView().setVisibility(View.GONE);
            getView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    togglePlay();
                }
            });
        } else if (getView().getId() == R.id.full_button) {
            getView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((Jzvd) getItemView().findViewById(R.id.video_player)).gotoScreenFullscreen();
                }
            });
        } else if (getView().getId() == R.id.avatar || getView().getId() == R.id.avatar2) {
            // An anonymous feed shows the default avatar and clears the click listener, so a
            // recycled view does not keep opening the previous author.
            if (bean.isAnon == 1) {
                getImageView().setImageResource(R.drawable.ic_default_avatar);
                getView().setOnClickListener(null);
            } else {
                GlideUtils.loadCircleImage(getContext(), bean.author.portrait, getImageView());
                getView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle extras = new Bundle();
                        extras.putString("extra_person_id", String.valueOf(bean.author.authorId));
                        extras.putInt("extra_user_type", bean.author.authorType);
                        extras.putString("extra_user_key", bean.author.userNameUrlKey);
                        Navigator.openUriWithExtras(getContext(), "lanvarix://detail/person", extras);
                    }
                });
            }
        } else if (getView().getId() == R.id.name) {
            getTextView().setText(bean.isAnon == 1 ? getContext().getString(R.string.anon_user) : bean.author.name);
        } else if (getView().getId() == R.id.title) {
            getTextView().setText(FeedDataUtils.getFeedTitle(bean));
        } else if (getView().getId() == R.id.follow_button) {
            // Hidden for an anonymous feed, an author already followed, or when the logged-in
            // user's id equals the author id compared as strings; isLoggedIn is checked first, so
            // getUserProfile is read only when logged in.
            if (bean.isAnon == 1 || bean.isFollowAuthor == 1 || (AppPreferences.isLoggedIn()
                    && TextUtils.equals(String.valueOf(bean.author.authorId), AppPreferences.getUserProfile().user.id))) {
                getView().setVisibility(View.GONE);
            } else {
                getView().setVisibility(View.VISIBLE);
                // Selected is set in every visible case; once followed, the button is hidden
                // rather than deselected.
                getView().setSelected(true);
                getView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A tap while logged out opens the login page and sends no request, and
                        // the button stays visible.
                        if (!AppPreferences.isLoggedIn()) {
                            Navigator.openUri(getContext(), "lanvarix://login");
                            return;
                        }
                        followAuthor(bean);
                    }
                });
            }
        } else if (getView().getId() == R.id.like_button) {
            getView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleLike(v, bean);
                }
            });
        } else if (getView().getId() == R.id.like_icon) {
            // The icon's selected state comes from LikeFlagManager's local record of liked feeds,
            // not from the feed data.
            getView().setSelected(LikeFlagManager.getInstance().isFeed(String.valueOf(bean.id)));
        } else if (getView().getId() == R.id.like_count) {
            getTextView().setText(NumberUtils.formatCount(bean.upCount));
        } else if (getView().getId() == R.id.comment_button) {
            getView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventBus.getDefault().post(new TapTiktokOpenEvent(bean));
                }
            });
        } else if (getView().getId() == R.id.comment_count) {
            getTextView().setText(NumberUtils.formatCount(bean.commentCount));
        } else if (getView().getId() == R.id.share_button) {
            // Registered each time the share button is bound; onDetach unregisters for this same
            // view id.
            EventBus.getDefault().register(this);
            getView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new ShareContentDialog(getContext(), FeedDataUtils.getFeedTitle(bean), bean.content.summary,
                            bean.url, CoursePresenter.getCoverUrl(bean), null).show();
                    // The share source value and feed id are stored in ContentCache when the
                    // dialog opens, before any share has happened.
                    ContentCache.setShareSource(3);
                    ContentCache.setSharedFeedId(String.valueOf(bean.id));
                }
            });
        } else if (getView().getId() == R.id.share_count) {
            getTextView().setText(NumberUtils.formatCount(bean.shareCount));
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (getView().getId() == R.id.share_button) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * 分享成功后，分享数加一。
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(IdPayloadEvent event) {
        // The feed is read from the current model, so the comparison uses whichever feed this
        // presenter holds when the event arrives.
        UgcFeedBean bean = (UgcFeedBean) getModel().getContent();
        // Ids are compared as strings; a payload for another feed leaves the count unchanged.
        if (TextUtils.equals(event.payload, String.valueOf(bean.id))) {
            bean.shareCount++;
            TextView shareCountView = getView().findViewById(R.id.share_count);
            shareCountView.setText(NumberUtils.formatCount(bean.shareCount));
        }
    }

    /**
     * Three cases: a playing video pauses and shows the play button; a paused video resumes only
     * when this player is Jzvd's current one; anything else, such as a fresh page or a paused
     * player that is no longer current, starts playback through startVideo and hides the button.
     */
    private void togglePlay() {
        Jzvd player = getItemView().findViewById(R.id.video_player);
        View playButton = getItemView().findViewById(R.id.play_button);
        if (player.state == Jzvd.STATE_PLAYING) {
            Jzvd.goOnPlayOnPause();
            playButton.setVisibility(View.VISIBLE);
        } else if (player.state == Jzvd.STATE_PAUSE && player == Jzvd.CURRENT_JZVD) {
            Jzvd.goOnPlayOnResume();
            playButton.setVisibility(View.GONE);
        } else {
            player.startVideo();
            playButton.setVisibility(View.GONE);
        }
    }

    /**
     * Posts a follow request for the feed's author with user id, type and, when present, user key.
     * On code 0 it marks the feed followed, hides the bound view, which is the follow button, and
     * posts FollowChangedEvent with the author id. Any other code shows the server's message, and
     * a network error shows a generic toast; in both cases no local state changes.
     */
    private void followAuthor(final UgcFeedBean bean) {
        HttpRequest<BaseModel> request = new HttpRequest<>();
        request.setMethod(Request.Method.POST);
        request.setUrl("https://api.app.example/huotui/api/author/follow");
        request.addParam("userId", String.valueOf(bean.author.authorId));
        request.addParam("userType", String.valueOf(bean.author.authorType));
        if (!TextUtils.isEmpty(bean.author.userNameUrlKey)) {
            request.addParam("userKey", bean.author.userNameUrlKey);
        }
        request.setType(new TypeToken<BaseModel>() {
        }.getType());
        request.setListener(new Response.Listener<BaseModel>() {
            @Override
            public void onResponse(BaseModel response) {
                if (response.getCode() != 0) {
                    Toast.makeText(getContext(), response.getMessage(), Toast.LENGTH_LONG).show();
                    return;
                }
                bean.isFollowAuthor = 1;
                getView().setVisibility(View.GONE);
                EventBus.getDefault().post(new FollowChangedEvent(String.valueOf(bean.author.authorId)));
            }
        });
        request.setErrorListener(new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getContext(), R.string.toast_network_error, Toast.LENGTH_LONG).show();
            }
        });
        request.send();
    }

    /**
     * 赞按钮 v 的点击：未登录去登录，无网络提示；否则切换对 feed 的赞并更新按钮里的图标和数目。
     * 返回是否切换了。
     */
    static boolean toggleLike(View v, UgcFeedBean feed) {
        // Returns false without changing anything when logged out or offline, so callers such as
        // MediaPresenter skip their own view updates.
        if (!AppPreferences.isLoggedIn()) {
            Navigator.openUri(v.getContext(), "lanvarix://login");
            return false;
        }
        if (!NetworkUtils.isNetworkAvailable()) {
            Toast.makeText(v.getContext(), R.string.toast_no_network, Toast.LENGTH_LONG).show();
            return false;
        }
        // Both views are looked up inside v, so the like button's layout must contain like_icon
        // and like_count.
        View likeIconView = v.findViewById(R.id.like_icon);
        TextView likeCountView = v.findViewById(R.id.like_count);
        String feedId = String.valueOf(feed.id);
        // The local flag, the count and the icon change at once, before any server result is
        // known; collectArticleType2 is sent for a like and collectArticleType5 for an unlike,
        // each with the feed id.
        if (!LikeFlagManager.getInstance().isFeed(feedId)) {
            LikeFlagManager.getInstance().markFeed(feedId);
            feed.upCount++;
            likeIconView.setSelected(true);
            ApiRequests.collectArticleType2(feedId);
        } else {
            LikeFlagManager.getInstance().unmarkFeed(feedId);
            // Floored at 0, so unliking a feed whose count is already 0 keeps it at 0 instead of
            // -1.
            feed.upCount = Math.max(0, feed.upCount - 1);
            likeIconView.setSelected(false);
            ApiRequests.collectArticleType5(feedId);
        }
        likeCountView.setText(NumberUtils.formatCount(feed.upCount));
        return true;
    }
}
