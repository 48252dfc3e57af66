package com.alronor.android.presenter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.gson.reflect.TypeToken;
import com.alronor.android.o.ApiRequests;
import com.alronor.android.bean.CommentBean;
import com.alronor.android.bean.UgcFeedBean;
import com.alronor.android.dialog.ShareContentDialog;
import com.alronor.android.event.ClickContentContainerEvent;
import com.alronor.android.event.CommentSuccessEvent;
import com.alronor.android.event.FollowChangedEvent;
import com.alronor.android.event.IdPayloadEvent;
import com.alronor.android.event.OptionLikeSuccessEvent;
import com.alronor.android.event.RemoveFeedEvent;
import com.alronor.android.event.ReplySuccessEvent;
import com.alronor.android.event.TapReplyFeedEvent;
import com.alronor.android.holder.CommentItemHolder;
import com.alronor.android.holder.MixContentHolder;
import com.alronor.android.likes.LikeFlagManager;
import com.alronor.android.n.Navigator;
import com.alronor.android.storage.AppPreferences;
import com.alronor.android.storage.ContentCache;
import com.alronor.android.util.BitmapUtils;
import com.alronor.android.util.FeedDataUtils;
import com.alronor.android.util.GlideUtils;
import com.alronor.android.util.NumberUtils;
import com.alronor.android.util.ScreenUtils;
import com.alronor.android.util.TimeUtils;
import base.framework.core.presenter.BasePresenter;
import app.resources.base.network.HttpRequest;
import app.resources.base.util.NetworkUtils;
import com.alronor.base.model.BaseModel;
import com.alronor.base.model.Model;
import com.lanvarix.android.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Ugc 分享内容逻辑。
 */

public class UgcFeedPresenter extends BasePresenter {
    /**
     * Dims the whole activity window by setting its alpha to 0.6 and adding FLAG_DIM_BEHIND.
     * getContext() is cast to Activity, so this presenter must sit in an Activity context or the
     * cast throws. Only the delete path calls it, right after it shows the confirmation popup.
     */
    private void dimBackground() {
        Activity activity = (Activity) getContext();

        // 获取屏幕属性
        final WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = 0.6f;
        activity.getWindow().setAttributes(lp);
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    /**
     * Reverses dimBackground. Both confirmation buttons and every auto-dismiss timer call it,
     * including the timer of an option popup that never dimmed anything, where it just sets alpha
     * 1.0 again.
     */
    private void restoreBackground() {
        Activity activity = (Activity) getContext();
        final WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = 1.0f;
        activity.getWindow().setAttributes(lp);
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }


    /**
     * 分享按钮点击事件。
     */
    class ShareClickListener implements View.OnClickListener {
        /**
         * The share listener holds the presenter and bean explicitly rather than reaching them
         * through closure, and ShareImageTarget reads both back through it.
         */
        final UgcFeedPresenter presenter;
        final UgcFeedBean bean;

        ShareClickListener(UgcFeedPresenter presenter, UgcFeedBean bean) {
            this.presenter = presenter;
            this.bean = bean;
        }

        @Override
        public void onClick(View v) {
            // If the feed has a cover image, the share dialog opens only after Glide delivers the
            // image, so the dialog can carry it as an icon. With no cover, the dialog opens at
            // once with a null bitmap.
            String coverImageUrl = FeedDataUtils.getCoverImageUrl(bean);
            if (!TextUtils.isEmpty(coverImageUrl)) {
                GlideUtils.loadInto(presenter.getContext(), coverImageUrl, new ShareImageTarget(this));
            } else {
                presenter.showShareDialog(bean, null);
            }
        }

        /**
         * 获取分享时的icon
         */
        class ShareImageTarget extends SimpleTarget<Drawable> {
            final ShareClickListener listener;

            ShareImageTarget(ShareClickListener listener) {
                this.listener = listener;
            }

            @Override
            public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                // Glide calls this on the main thread once the cover is loaded. The drawable is
                // turned into a Bitmap because showShareDialog takes one.
                Bitmap bitmap = BitmapUtils.drawableToBitmap(resource);
                listener.presenter.showShareDialog(listener.bean, bitmap);
            }
        }
    }

    @Override
    public void onDetach() {
        // Each unregister here mirrors a register in bind() for the same view id; ids that never
        // registered skip unregistering.
        super.onDetach();

        // 移除事件订阅
        if (getView().getId() == R.id.share_button) {
            EventBus.getDefault().unregister(this);
        } else if (getView().getId() == R.id.comment_count) {
            EventBus.getDefault().unregister(this);
        } else if (getView().getId() == R.id.comment_container) {
            EventBus.getDefault().unregister(this);
            // This is CommentContainerHolder.unbind from below, which resets the four option
            // holders and releases the comment holder; it is not the ButterKnife Unbinder.
            getCommentContainerHolder(getView()).unbind();
        } else if (getView().getId() == R.id.content_container) {
            // The player is stopped before unregistering, so media is halted even if unregistering
            // throws.
            getMixContentHolder(getView()).stopPlayer();
            EventBus.getDefault().unregister(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ClickContentContainerEvent event) {
        // Only the content_container presenter of the matching feed reacts. The event's feed id
        // string is compared with the bean id turned into a string, and the container then stops
        // taking clicks, so the comments-list listener set in bind() no longer fires.
        UgcFeedBean bean = (UgcFeedBean) getModel().getContent();
        if (getView().getId() == R.id.content_container &&
                TextUtils.equals(event.getFeedId(), String.valueOf(bean.id))) {
            getView().setClickable(false);
        }
    }

    /**
     * Creates the MixContentHolder once per view and caches it in the tag_holder tag, so a
     * recycled view reuses its holder. getCommentContainerHolder uses the same tag key, but the
     * two run for different view ids, so one view never gets both kinds.
     */
    static MixContentHolder getMixContentHolder(View view) {
        MixContentHolder holder = (MixContentHolder) view.getTag(R.id.tag_holder);
        if (holder == null) {
            holder = new MixContentHolder(view, true);
            view.setTag(R.id.tag_holder, holder);
        }
        return holder;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(IdPayloadEvent event) {
        // Handled only by the share_button presenter of the matching feed. It increments
        // shareCount on the bean and redraws the share_count text found inside the share button.
        // Example: a count of 0 becomes 1 and the text becomes visible.
        UgcFeedBean bean = (UgcFeedBean) getModel().getContent();
        if (getView().getId() == R.id.share_button &&
                TextUtils.equals(event.payload, String.valueOf(bean.id))) {
            bean.shareCount++;
            TextView shareCountTextView = getView().findViewById(R.id.share_count);
            shareCountTextView.setVisibility(bean.shareCount > 0 ? View.VISIBLE : View.GONE);
            shareCountTextView.setText(NumberUtils.formatCount(bean.shareCount));
        }
    }

    /**
     * 关注作者。
     *
     * @param bean 文章对象
     */
    private void followAuthor(final UgcFeedBean bean) {
        // Sends a POST with the author's id and type, plus the userKey when it is non-empty. When
        // the response code is 0, it marks the bean as followed, posts FollowChangedEvent with the
        // author id so other views can update, and redraws this follow button. A null response
        // shows the network-error toast; a non-zero code shows the server's message instead.
        HttpRequest request = new HttpRequest<BaseModel>();
        request.setMethod(Request.Method.POST);
        // 设置请求路径
        request.setUrl("https://api.app.example/huotui/api/author/follow");
        // 设置请求参数
        request.addParam("userId", String.valueOf(bean.author.authorId));
        request.addParam("userType", String.valueOf(bean.author.authorType));
        // 设置返回数据类型
        request.setType(new TypeToken<BaseModel>() {}.getType());
        // 设置请求成功回调
        request.setListener(new Response.Listener<BaseModel>() {
            @Override
            public void onResponse(BaseModel response) {
                // 中断处理
                if (response == null || response.getCode() != 0) {
                    Toast.makeText(getContext(), response == null ? getContext().getString(R.string.toast_network_error) : response.getMessage(), Toast.LENGTH_LONG).show();
                    return;
                }
                // The bean changes only after the server confirms, so a failed request leaves the
                // button clickable for another try.
                bean.isFollowAuthor = 1;
                // 发送关注状态改变事件
                EventBus.getDefault().post(new FollowChangedEvent(String.valueOf(bean.author.authorId)));
                updateFollowButton(bean);
            }
        });
        // 设置请求失败回调
        request.setErrorListener(new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getContext(), R.string.toast_network_error, Toast.LENGTH_LONG).show();
            }
        });
        // 添加用户Key参数
        if (!TextUtils.isEmpty(bean.author.userNameUrlKey)) {
            // The optional key is added after the listeners are set, which is fine because params
            // only need to be in place before send().
            request.addParam("userKey", bean.author.userNameUrlKey);
        }
        request.send();
    }

    @Override
    protected void bind(Model model) {
        // The model content must be a UgcFeedBean or this cast throws. Exactly one branch below
        // runs, picked by the id of the view this presenter is attached to.
        final UgcFeedBean bean = (UgcFeedBean) model.getContent();

        // 绑定头像
        if (getView().getId() == R.id.avatar) {
            // 绑定头像图片
            if (bean.isAnon == 1) {
                // For anonymous posts the listener is also cleared, so a recycled view does not
                // keep opening the previous author's page.
                getImageView().setImageResource(R.drawable.ic_default_avatar);
                getView().setOnClickListener(null);
            } else {
                GlideUtils.loadCircleImage(getContext(), bean.author.portrait, getImageView());
                // 设置头像点击事件
                getView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The person page gets the author id as a string, the author type as an
                        // int and the user key, which may be null.
                        Bundle extras = new Bundle();
                        extras.putString("extra_person_id", String.valueOf(bean.author.authorId));
                        extras.putInt("extra_user_type", bean.author.authorType);
                        extras.putString("extra_user_key", bean.author.userNameUrlKey);
                        Navigator.openUriWithExtras(getContext(), "lanvarix://detail/person", extras);
                    }
                });

            }
        } else if (getView().getId() == R.id.name) {
            // 绑定名字
            if (bean.isAnon == 1) {
                getTextView().setText(R.string.anon_user);
                // Anonymous posts show the anon label, and clearing the listener keeps a recycled
                // name view inert.
                getView().setOnClickListener(null);
            } else {
                getTextView().setText(bean.author.name);

                // 设置名字点击事件
                getView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final Bundle extras = new Bundle();
                        extras.putString("extra_person_id", String.valueOf(bean.author.authorId));
                        extras.putInt("extra_user_type", bean.author.authorType);
                        extras.putString("extra_user_key", bean.author.userNameUrlKey);
                        Navigator.openUriWithExtras(getContext(), "lanvarix://detail/person", extras);
                    }
                });
            }
        } else if (getView().getId() == R.id.time) {
            // 绑定发布时间
            getTextView().setText(TimeUtils.formatTime(bean.content.postTime));
        } else if (getView().getId() == R.id.content_container) {
            // 绑定内容
            // 设置点击事件
            final View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle extras = new Bundle();
                    extras.putString("extra_feed_id", String.valueOf(bean.id));
                    extras.putInt("extra_count", bean.commentCount);
                    Navigator.openUriWithExtras(getContext(), "lanvarix://list/comments", extras);
                }
            };

            getView().setOnClickListener(listener);

            getMixContentHolder(getView()).bindFeed(bean, listener);

            // Registering here lets ClickContentContainerEvent disable this container; onDetach
            // unregisters it.
            EventBus.getDefault().register(this);
        } else if (getView().getId() == R.id.like_button) {
            // 赞
            getView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggles the like. Login is checked first, then the network, and only after
                    // both does anything change. Whether the post counts as liked comes from
                    // LikeFlagManager, not from the icon. Example: upCount 5 and not liked →
                    // marked, count 6, icon selected. A second tap → unmarked, count 5.
                    if (!AppPreferences.isLoggedIn()) {
                        // 未登录状态，点击赞后，需要进行登录操作
                        Navigator.openUri(getContext(), "lanvarix://login");
                        return;
                    }

                    if (!NetworkUtils.isNetworkAvailable()) {
                        Toast.makeText(v.getContext(), R.string.toast_no_network,
                                Toast.LENGTH_LONG).show();
                        return;
                    }

                    // The icon and count are looked up inside the tapped like button, not on the
                    // card, so they must be children of like_button.
                    View likeIconView = v.findViewById(R.id.like_icon);
                    TextView likeCountView = v.findViewById(R.id.like_count);

                    final String feedId = String.valueOf(bean.id);
                    boolean isLike = LikeFlagManager.getInstance().isFeed(feedId);
                    if (!isLike) {
                        // 添加到本次的喜欢列表中
                        LikeFlagManager.getInstance().markFeed(feedId);

                        // The count changes on the bean at once, without waiting for the server,
                        // so the like_count presenter shows the new number the next time it binds.
                        bean.upCount++;

                        likeIconView.setSelected(true);
                        likeCountView.setVisibility(View.VISIBLE);
                        likeCountView.setText(NumberUtils.formatCount(bean.upCount));
                        // 发送一次喜欢某一篇文章
                        ApiRequests.collectArticleType2(feedId);
                    } else {
                        // 从本次的喜欢列表中删除
                        LikeFlagManager.getInstance().unmarkFeed(feedId);

                        // Math.max keeps the count from going below 0 when the server count was
                        // already 0 but a local like flag existed.
                        bean.upCount = Math.max(0, bean.upCount - 1);

                        likeIconView.setSelected(false);
                        likeCountView.setVisibility(bean.upCount > 0 ? View.VISIBLE : View.GONE);
                        likeCountView.setText(NumberUtils.formatCount(bean.upCount));

                        // 上报文章取消
                        ApiRequests.collectArticleType5(feedId);
                    }
                }
            });
        } else if (getView().getId() == R.id.like_icon) {
            // 绑定赞图标
            getView().setSelected(LikeFlagManager.getInstance().isFeed(String.valueOf(bean.id)));
        } else if (getView().getId() == R.id.like_count) {
            // up 数目
            getView().setVisibility(bean.upCount > 0 ? View.VISIBLE : View.GONE);
            // A count of 0 hides the view; NumberUtils formats larger numbers.
            getTextView().setText(NumberUtils.formatCount(bean.upCount));
        } else if (getView().getId() == R.id.share_button) {
            // The share_button presenter registers so IdPayloadEvent can bump its share count
            // after a share completes.
            EventBus.getDefault().register(this);

            // 绑定分享按钮
            getView().setOnClickListener(new ShareClickListener(this, bean));
        } else if (getView().getId() == R.id.share_count) {
            // 绑定分享按钮旁的分享数
            getView().setVisibility(bean.shareCount > 0 ? View.VISIBLE : View.GONE);
            getTextView().setText(NumberUtils.formatCount(bean.shareCount));
        } else if (getView().getId() == R.id.comment_button) {
            // 绑定评论按钮
            getView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The whole bean is posted, so the receiver of TapReplyFeedEvent can open a
                    // reply for this feed.
                    EventBus.getDefault().post(new TapReplyFeedEvent(bean));
                }
            });
        } else if (getView().getId() == R.id.comment_count) {
            // 绑定评论数
            EventBus.getDefault().register(this);

            // This presenter registers for CommentSuccessEvent and hides itself when there are no
            // comments.
            getView().setVisibility(bean.commentCount > 0 ? View.VISIBLE : View.GONE);
            getTextView().setText(NumberUtils.formatCount(bean.commentCount));
        } else if (getView().getId() == R.id.comment_container) {
            // 绑定评论容器
            if (bean.isAnon == 1) {
                // 匿名状态下的不绑定评论
                getView().setVisibility(View.GONE);
            } else {
                // Anonymous posts hide the comment area and never register; otherwise the cached
                // holder draws the top comment and the vote options.
                EventBus.getDefault().register(this);

                getCommentContainerHolder(getView()).bind(bean);
            }
        } else if (getView().getId() == R.id.follow) {
            // 是否需要绑定关注按钮
            if (bean.isFollowAuthor == 1 || (AppPreferences.isLoggedIn()
                    && TextUtils.equals(String.valueOf(bean.author.authorId),
                    AppPreferences.getUserProfile().user.id))
                    || bean.isAnon == 1) {
                // The follow button is hidden when the user already follows the author, when the
                // logged-in user is the author (compared as strings), or when the post is
                // anonymous.
                getTextView().setVisibility(View.GONE);
            } else {
                getTextView().setText(R.string.follow);
                getTextView().setSelected(true);
                getTextView().setVisibility(View.VISIBLE);
                // 点击关注
                getTextView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Login is checked at tap time because the login state may change after
                        // bind. Afterwards, a self-authored post opens basic profile editing with
                        // the stored profile; a followed author opens the person page; an
                        // unfollowed one is followed. Any other isFollowAuthor value does nothing.
                        if (!AppPreferences.isLoggedIn()) {
                            // 未登录状态，点击关注后，需要进行登录操作
                            Navigator.openUri(getContext(), "lanvarix://login");
                            return;
                        }
                        if (TextUtils.equals(String.valueOf(bean.author.authorId),
                                AppPreferences.getUserProfile().user.id)) {
                            // 已登录，作者是自己，点击后进行跳转
                            Bundle extras = new Bundle();
                            extras.putSerializable("extra_user_profile",
                                    AppPreferences.getUserProfile());
                            Navigator.openUriWithExtras(getContext(), "lanvarix://user_guide/create_basic", extras);
                        } else {
                            if (bean.isFollowAuthor == 1) {
                                // 跳转到用户详情
                                Bundle extras = new Bundle();
                                extras.putString("extra_person_id", String.valueOf(bean.author.authorId));
                                extras.putInt("extra_user_type", bean.author.authorType);
                                extras.putString("extra_user_key", bean.author.userNameUrlKey);
                                Navigator.openUriWithExtras(getContext(), "lanvarix://detail/person", extras);
                            } else if (bean.isFollowAuthor == 0) {
                                // After a successful follow, updateFollowButton shows the followed
                                // label and isFollowAuthor becomes 1, so the next tap opens the
                                // person page instead of following again.
                                followAuthor(bean);
                            }
                        }
                    }
                });
            }
        } else if (getView().getId() == R.id.add_menu) {
            // 添加选项菜单
            if (AppPreferences.isLoggedIn()
                    && TextUtils.equals(String.valueOf(bean.author.authorId),
                    AppPreferences.getUserProfile().user.id)) {
                // 绑定上方选项菜单
                getView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The author gets the delete layout. measure(0, 0) measures the popup with
                        // no limits to get its natural width. x puts the popup's right edge
                        // popupwindow_xoff from the screen's right edge, and y is the button's top
                        // plus popupwindow_yoff. Example: screen 1080, popup 300, xoff 20 → x 760.
                        final PopupWindow optionPopup = createOptionPopup(getContext(), bean.id, R.layout.popup_window_delete);
                        optionPopup.getContentView().measure(0, 0);
                        int[] location = new int[2];
                        getView().getLocationOnScreen(location);

                        location[0] = ScreenUtils.getScreenWidth(getContext()) -
                                optionPopup.getContentView().getMeasuredWidth() -
                                getContext().getResources().getDimensionPixelOffset(R.dimen.popupwindow_xoff);
                        location[1] += getContext().getResources().getDimensionPixelOffset(R.dimen.popupwindow_yoff);
                        optionPopup.showAtLocation(getView(), Gravity.TOP | Gravity.LEFT,
                                location[0], location[1]);
                        // The popup closes by itself after three seconds, even if the user leaves
                        // it open.
                        dismissAfterDelay(optionPopup);
                    }
                });
            } else {
                getView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Everyone else gets the report layout, placed by the same right-aligned
                        // math as the delete menu.
                        final PopupWindow optionPopup = createOptionPopup(getContext(), bean.id, R.layout.popup_window_report);
                        optionPopup.getContentView().measure(0, 0);
                        int[] location = new int[2];
                        getView().getLocationOnScreen(location);
                        location[0] = ScreenUtils.getScreenWidth(getContext()) -
                                optionPopup.getContentView().getMeasuredWidth() -
                                getContext().getResources().getDimensionPixelOffset(R.dimen.popupwindow_xoff);
                        location[1] += getContext().getResources().getDimensionPixelOffset(R.dimen.popupwindow_yoff);
                        optionPopup.showAtLocation(getView(), Gravity.TOP | Gravity.LEFT,
                                location[0], location[1]);
                        dismissAfterDelay(optionPopup);
                    }
                });
            }
        } else if (getView().getId() == R.id.topic) {
            // 设置话题链接
            if (bean.topicList != null && !bean.topicList.isEmpty()) {
                // Only the first topic is used; an empty name hides the topic view, just like an
                // empty or missing list.
                if (bean.topicList.get(0).topicName.equals("")) {
                    getView().setVisibility(View.GONE);
                } else {
                    getView().setVisibility(View.VISIBLE);
                    getTextView().setText("#" + bean.topicList.get(0).topicName);
                    getTextView().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Bundle extras = new Bundle();
                            // The topic id goes to the topic page as a long extra, read from the
                            // bean at tap time.
                            extras.putLong("extra_topic_id", bean.topicList.get(0).topicId);
                            Navigator.openUriWithExtras(getContext(), "lanvarix://detail/topic",
                                    extras);
                        }
                    });
                }

            } else {
                getView().setVisibility(View.GONE);
            }
        } else if (getView().getId() == R.id.sex) {
            // 非匿名状态下，隐藏性别icon
            if (bean.isAnon == 0) {
                // The sex icon is shown only for anonymous posts that have an author.
                // Non-anonymous posts get INVISIBLE, which keeps the icon's space. A sex value
                // other than 0 or 1 leaves whatever image the view already had.
                getImageView().setVisibility(View.INVISIBLE);
            } else if (bean.author != null) {
                getImageView().setVisibility(View.VISIBLE);
                // 设置性别
                if (bean.author.sex == 1) {
                    getImageView().setImageResource(R.drawable.ic_male);
                } else if (bean.author.sex == 0) {
                    getImageView().setImageResource(R.drawable.ic_female);
                }
            }
        }
    }

    /**
     * 评论成功提交后，添加评论
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(CommentSuccessEvent event) {
        // Only presenters for this feed react. The comment_container presenter increments
        // commentCount, puts the new comment first (creating the list if it was null) and rebinds,
        // so the new comment becomes the one shown. The comment_count presenter does not change
        // the bean; it shows commentCount + 1 from its own bean.
        UgcFeedBean bean = (UgcFeedBean) getModel().getContent();

        // 评论区域
        if (getView().getId() == R.id.comment_container &&
                TextUtils.equals(event.getFeedId(), String.valueOf(bean.id))) {
            bean.commentCount++;

            if (bean.comments == null) {
                bean.comments = new ArrayList<>();
            }
            bean.comments.add(0, event.getCommentBean());

            getCommentContainerHolder(getView()).bind(bean);
        } else if (getView().getId() == R.id.comment_count &&
                TextUtils.equals(event.getFeedId(), String.valueOf(bean.id))) {
            getView().setVisibility(bean.commentCount < 0 ? View.GONE : View.VISIBLE);
            getTextView().setText(NumberUtils.formatCount(bean.commentCount + 1));
        }
    }

    /**
     * 回复成功提交后，添加回复。
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ReplySuccessEvent event) {
        // Not filtered by feed id. Every loaded comment whose id matches gets its replyCount
        // raised and the reply added first, and the area is redrawn only if at least one comment
        // matched.
        UgcFeedBean bean = (UgcFeedBean) getModel().getContent();

        if (getView().getId() == R.id.comment_container && bean.comments != null) {
            boolean isChanged = false;

            for (CommentBean comment : bean.comments) {
                if (comment.commentId == event.commentId) {
                    comment.replyCount++;
                    if (comment.replyList == null) {
                        comment.replyList = new ArrayList<>();
                    }
                    comment.replyList.add(0, event.commentReplyBean);
                    isChanged = true;
                }
            }

            if (isChanged) {
                getCommentContainerHolder(getView()).bind(bean);
            }
        }
    }

    /**
     * 投票成功，明细数量改变。
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(OptionLikeSuccessEvent event) {
        // OptionItemHolder posts this event after a vote. The container showing the same question
        // rebinds, so all its option rows switch from vote mode to result mode with the new
        // counts.
        UgcFeedBean bean = (UgcFeedBean) getModel().getContent();
        if (getView().getId() == R.id.comment_container &&
                event.questionId == bean.selectQuestionId) {
            getCommentContainerHolder(getView()).bind(bean);
        }
    }

    /**
     * 获取评论容器持有者。
     */
    private CommentContainerHolder getCommentContainerHolder(View view) {
        // Creates the holder once per view and caches it in the tag. The holder is an inner class
        // because its bind() uses the presenter's getContext().
        CommentContainerHolder holder = (CommentContainerHolder) view.getTag(R.id.tag_holder);
        if (holder == null) {
            holder = new CommentContainerHolder(view);
            view.setTag(R.id.tag_holder, holder);
        }
        return holder;
    }

    /**
     * 显示分享弹框的方法
     *
     * @param bean  文章对象
     * @param image 分享Icon
     */
    private void showShareDialog(UgcFeedBean bean, Bitmap image) {
        // The dialog gets the feed title, summary, url, cover url and an icon that may be null.
        // After it is shown, ContentCache records a fixed share-source number and this feed's id.
        ShareContentDialog dialog = new ShareContentDialog(getContext(),
                FeedDataUtils.getFeedTitle(bean), bean.content.summary,
                bean.url, FeedDataUtils.getCoverImageUrl(bean), image);
        dialog.show();
        ContentCache.setShareSource(3);
        ContentCache.setSharedFeedId(String.valueOf(bean.id));
    }

    /**
     * 更新关注按钮。
     */
    private void updateFollowButton(UgcFeedBean bean) {
        // Does nothing unless this presenter's view is the follow button; followAuthor's callback
        // runs on that same presenter, so this holds when called from there. A followed author
        // gets the unselected followed label, others the selected follow label.
        if (bean != null) {
            if (getView().getId() == R.id.follow) {
                getTextView().setVisibility(View.VISIBLE);
                if (bean.isFollowAuthor == 1) {
                    getTextView().setSelected(false);
                    getTextView().setText(R.string.followed);
                } else {
                    getTextView().setSelected(true);
                    getTextView().setText(R.string.follow);
                }
            }
        }
    }

    /**
     * 删除或者举报功能弹框。
     */
    private PopupWindow createOptionPopup(final Context context, final Long feedId, int layoutResId) {
        // 创建弹出框
        final PopupWindow popup = new PopupWindow(context);

        // 创建弹出框内容视图
        LinearLayout layout = new LinearLayout(getContext());
        // The layout is inflated with no parent and wrapped in a new LinearLayout. Each of the
        // dislike, report and delete buttons is wired only if the layout contains it, so one
        // method builds both the report menu and the delete menu.
        View contentView = LayoutInflater.from(getContext()).inflate(layoutResId, null);

        // 设置不喜欢点击事件
        if (contentView.findViewById(R.id.dislike_button) != null) {
            contentView.findViewById(R.id.dislike_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!NetworkUtils.isNetworkAvailable()) {
                        Toast.makeText(v.getContext(), R.string.toast_no_network,
                                Toast.LENGTH_LONG).show();
                        return;
                    }
                    // 标记此文章为不喜欢状态
                    LikeFlagManager.getInstance().markFeedDislike(String.valueOf(feedId));
                    // 上报该文章被标记为不喜欢
                    ApiRequests.collectArticleType3(String.valueOf(feedId));
                    // 发送移除事件
                    EventBus.getDefault().post(new RemoveFeedEvent(String.valueOf(feedId)));
                    popup.dismiss();
                }
            });
        }

        // 设置举报点击事件
        if (contentView.findViewById(R.id.report_button) != null) {
            contentView.findViewById(R.id.report_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!NetworkUtils.isNetworkAvailable()) {
                        Toast.makeText(v.getContext(), R.string.toast_no_network,
                                Toast.LENGTH_LONG).show();
                        return;
                    }
                    // 请求接口完成举报操作
                    reportFeed(0, feedId);
                    popup.dismiss();
                }
            });
        }

        // 设置删除点击事件
        if (contentView.findViewById(R.id.delete_button) != null) {
            contentView.findViewById(R.id.delete_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the delete confirmation centred on screen. With BOTTOM|LEFT gravity, x
                    // is half the spare width and y is half the spare height measured from the
                    // bottom. Example: screen 1080×1920, popup 600×400 → (240, 760). The screen
                    // location read by getLocationOnScreen is overwritten before use.
                    final PopupWindow confirmPopup = createConfirmPopup(getContext(), feedId);
                    confirmPopup.getContentView().measure(0, 0);
                    int[] location = new int[2];
                    getView().getLocationOnScreen(location);
                    location[0] = ScreenUtils.getScreenWidth(getContext()) -
                            confirmPopup.getContentView().getMeasuredWidth();
                    location[1] = ScreenUtils.getScreenHeight(getContext()) -
                            confirmPopup.getContentView().getMeasuredHeight();
                    confirmPopup.showAtLocation(getView(), Gravity.BOTTOM | Gravity.LEFT, location[0] / 2, location[1] / 2);
                    dismissAfterDelay(confirmPopup);

                    // The window is dimmed behind the confirmation and this menu is closed; the
                    // confirmation's buttons or its three-second timer bring full brightness back.
                    dimBackground();
                    popup.dismiss();
                }
            });
        }

        layout.addView(contentView);
        // A focusable popup that accepts outside touches and has a non-null background closes when
        // the user taps outside it.
        popup.setContentView(layout);
        // 设置弹出框可获取焦点
        popup.setFocusable(true);
        // 设置弹出框皆可触摸
        popup.setTouchable(true);
        // 设置弹出框外部可触摸
        popup.setOutsideTouchable(true);
        // 让弹框呈现菜单的效果
        popup.setBackgroundDrawable(new BitmapDrawable());

        return popup;
    }

    /**
     * 删除确认弹窗。
     *
     * @param context 上下文
     */
    private PopupWindow createConfirmPopup(final Context context, final Long feedId) {
        // 创建弹出框
        final PopupWindow popup = new PopupWindow(context);

        // 创建弹出框内确认按钮
        LinearLayout layout = new LinearLayout(getContext());
        // A confirm tap while offline shows a toast and leaves the popup and the dimming in place.
        // Online, it deletes the feed only if a user is logged in, then restores brightness and
        // closes; cancel only restores and closes.
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.popup_window_confirm, null);
        // 设置点击事件
        contentView.findViewById(R.id.confirm_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!NetworkUtils.isNetworkAvailable()) {
                    Toast.makeText(v.getContext(), R.string.toast_no_network,
                            Toast.LENGTH_LONG).show();
                    return;
                }
                if (AppPreferences.isLoggedIn()) {
                    // 删除文章
                    deleteFeed(AppPreferences.getUserProfile().user.id, feedId);
                }
                restoreBackground();
                popup.dismiss();
            }
        });

        contentView.findViewById(R.id.cancel_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                restoreBackground();
                popup.dismiss();
            }
        });

        layout.addView(contentView);
        popup.setContentView(layout);
        // 设置弹出框可获取焦点
        popup.setFocusable(true);
        // 设置弹出框皆可触摸
        popup.setTouchable(true);
        // 设置弹出框外部可触摸
        popup.setOutsideTouchable(true);
        // 让弹框呈现菜单的效果
        popup.setBackgroundDrawable(new BitmapDrawable());
        return popup;
    }

    /**
     * 延时消失方法。
     *
     * @param popup 弹框
     */
    private void dismissAfterDelay(final PopupWindow popup) {
        // 设置弹出框消失事件
        CountDownTimer countDownTimer = new CountDownTimer(3000, 10) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                restoreBackground();
                popup.dismiss();
            }
        };
        // The timer runs for 3000 ms and ignores its 10 ms ticks. When it ends it restores
        // brightness and dismisses the popup, even if the popup was already closed by a tap;
        // dismissing a closed PopupWindow does nothing.
        countDownTimer.start();
    }

    /**
     * 举报文章。
     */
    private void reportFeed(Integer type, Long feedId) {
        // Sends a POST with the report type and the feed id as subject. Only a response with code
        // 0 shows the success toast; a null response or a non-zero code shows the network error or
        // the server message.
        HttpRequest request = new HttpRequest<BaseModel>();
        request.setMethod(Request.Method.POST);
        // 设置请求路径
        request.setUrl("https://api.app.example/huotui/api/tip/off/content/save");
        // 设置请求参数
        request.addParam("type", String.valueOf(type));
        request.addParam("subject", String.valueOf(feedId));
        // 设置返回数据类型
        request.setType(new TypeToken<BaseModel>() {
        }.getType());
        // 设置请求成功回调
        request.setListener(new Response.Listener<BaseModel>() {
            @Override
            public void onResponse(BaseModel response) {
                // 中断处理
                if (response == null || response.getCode() != 0) {
                    Toast.makeText(getContext(), response == null ? getContext().getString(R.string.toast_network_error) : response.getMessage(), Toast.LENGTH_LONG).show();
                    return;
                }
                Toast.makeText(getContext(), R.string.toast_report_success, Toast.LENGTH_LONG).show();
            }
        });
        // 设置请求失败回调
        request.setErrorListener(new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getContext(), R.string.toast_network_error, Toast.LENGTH_LONG).show();
            }
        });
        request.send();
    }

    /**
     * 删除文章。
     */
    private void deleteFeed(String userId, final Long feedId) {
        // Sends a POST with the user id and article id. On code 0 it posts RemoveFeedEvent so the
        // feed list can remove the card, then shows a success toast; nothing on this card changes
        // directly.
        HttpRequest request = new HttpRequest<BaseModel>();
        request.setMethod(Request.Method.POST);
        // 设置请求路径
        request.setUrl("https://api.app.example/huotui/api/ugc/article/v2/delete");
        // 设置请求参数
        request.addParam("userId", userId);
        request.addParam("articleId", String.valueOf(feedId));
        // 设置返回数据类型
        request.setType(new TypeToken<BaseModel>() {
        }.getType());
        // 设置请求成功回调
        request.setListener(new Response.Listener<BaseModel>() {
            @Override
            public void onResponse(BaseModel response) {
                // 中断处理
                if (response == null || response.getCode() != 0) {
                    Toast.makeText(getContext(), response == null ? getContext().getString(R.string.toast_network_error) : response.getMessage(), Toast.LENGTH_LONG).show();
                    return;
                }
                // 发送删除事件
                EventBus.getDefault().post(new RemoveFeedEvent(String.valueOf(feedId)));
                Toast.makeText(getContext(), R.string.toast_delete_success, Toast.LENGTH_LONG).show();
            }
        });
        // 设置请求失败回调
        request.setErrorListener(new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getContext(), R.string.toast_network_error, Toast.LENGTH_LONG).show();
            }
        });
        request.send();
    }

    /**
     * 评论列表持有者。
     */
    public class CommentContainerHolder {
        /**
         * These public fields are filled by the _ViewBinding class: four vote-option rows, one
         * comment row and the "more comments" button and its label.
         */
        public RelativeLayout option1;
        public RelativeLayout option2;
        public RelativeLayout option3;
        public RelativeLayout option4;
        public RelativeLayout comment1;
        public LinearLayout moreCommentButton;
        public TextView moreCommentText;

        private View rootView;
        private OptionItemHolder option1Holder;
        private OptionItemHolder option2Holder;
        private OptionItemHolder option3Holder;
        private OptionItemHolder option4Holder;
        private CommentItemHolder commentHolder;

        /**
         * ButterKnife.bind must run first, because the sub-holders below wrap the views it fills;
         * reversing the order would pass null views to them.
         */
        public CommentContainerHolder(View view) {
            rootView = view;
            ButterKnife.bind(this, view);

            option1Holder = new OptionItemHolder(option1);
            option2Holder = new OptionItemHolder(option2);
            option3Holder = new OptionItemHolder(option3);
            option4Holder = new OptionItemHolder(option4);
            commentHolder = new CommentItemHolder(comment1);
        }

        public void bind(final UgcFeedBean bean) {
            // The area starts hidden and is shown if there is at least one comment or at least one
            // vote option. Example: no comments and two options → visible, the comment row bound
            // with null, rows 1–2 shown and rows 3–4 hidden.
            rootView.setVisibility(View.GONE);

            if (bean.comments != null && bean.comments.size() > 0) {
                rootView.setVisibility(View.VISIBLE);
            }

            // Only the first comment is shown; null is passed when there are none.
            commentHolder.bind(bean.comments != null && bean.comments.size() > 0 ?
                    bean.comments.get(0) : null, true);

            // The label always shows the full commentCount, but the button is shown only above 1.
            // Example: 1 → hidden; 5 → shown, and it opens the comments list with a count of 5.
            moreCommentText.setText(getContext().getString(R.string.more_comment_format, bean.commentCount));
            if (bean.commentCount > 1) {
                moreCommentButton.setVisibility(View.VISIBLE);
                moreCommentButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle extras = new Bundle();
                        extras.putString("extra_feed_id", String.valueOf(bean.id));
                        extras.putInt("extra_count", bean.commentCount);
                        Navigator.openUriWithExtras(getContext(), "lanvarix://list/comments", extras);
                    }
                });
            } else {
                moreCommentButton.setVisibility(View.GONE);
            }

            if (bean.selectOptionList != null && bean.selectOptionList.size() > 0) {
                rootView.setVisibility(View.VISIBLE);
            }

            // Every option holder gets the whole list plus its own index; an index past the end
            // hides that row, so at most four options ever show.
            option1Holder.bind(bean.selectOptionList, 0, bean.selectQuestionId);
            option2Holder.bind(bean.selectOptionList, 1, bean.selectQuestionId);
            option3Holder.bind(bean.selectOptionList, 2, bean.selectQuestionId);
            option4Holder.bind(bean.selectOptionList, 3, bean.selectQuestionId);
        }

        /**
         * 释放资源。
         */
        public void unbind() {
            // Resets each option holder and releases the comment holder; onDetach calls this for
            // the comment_container view.
            option1Holder.reset();
            option2Holder.reset();
            option3Holder.reset();
            option4Holder.reset();
            commentHolder.release();
        }
    }

    /**
     * 投票项目持有者。
     */
    public static class OptionItemHolder {
        /**
         * These public fields are filled by the _ViewBinding class. titleCenter is the label in
         * vote mode, while titleLeft, progress and upCount make up result mode.
         */
        public TextView titleCenter;
        public View progress;
        public TextView upCount;
        public TextView titleLeft;

        /**
         * itemView is the row whose visibility and click listener this holder controls.
         */
        View itemView;

        public OptionItemHolder(View view) {
            itemView = view;
            ButterKnife.bind(this, view);
        }

        /**
         * 是否有选择的投票
         * @param options 投票列表
         * @return 是否有选择
         */
        private boolean hasSelectedOption(List<UgcFeedBean.OptionItem> options) {
            // Returns true as soon as any option of the question is marked in LikeFlagManager, so
            // result mode comes from local vote flags, not from server counts; an empty list gives
            // false.
            for (UgcFeedBean.OptionItem option : options) {
                if (LikeFlagManager.getInstance().isOption(String.valueOf(option.optionId))) {
                    return true;
                }
            }
            return false;
        }

        public void bind(List<UgcFeedBean.OptionItem> optionItems, int index, final long questionId) {
            // Both titles get the option text and the count is always formatted, but only one
            // mode's views are visible after this.
            if (optionItems != null && optionItems.size() > index) {
                itemView.setVisibility(View.VISIBLE);
                final UgcFeedBean.OptionItem optionItem = optionItems.get(index);

                titleLeft.setText(optionItem.option);
                titleCenter.setText(optionItem.option);
                upCount.setText(itemView.getContext().getString(R.string.option_up_format, optionItem.selectCount));

                // 当有选中的选项时，显示进度
                if (hasSelectedOption(optionItems)) {
                    // 清除点击事件
                    itemView.setOnClickListener(null);

                    // 绑定 View 为显示状态
                    titleCenter.setVisibility(View.GONE);
                    progress.setVisibility(View.VISIBLE);
                    upCount.setVisibility(View.VISIBLE);
                    titleLeft.setVisibility(View.VISIBLE);

                    // In result mode the option this user picked is drawn selected across the bar,
                    // title and count.
                    if (LikeFlagManager.getInstance().isOption(String.valueOf(optionItem.optionId))) {
                        progress.setSelected(true);
                        titleLeft.setSelected(true);
                        upCount.setSelected(true);
                    } else {
                        progress.setSelected(false);
                        titleLeft.setSelected(false);
                        upCount.setSelected(false);
                    }

                    // The total covers every option in the list. post() defers the update until
                    // itemView has been laid out, since width math such as computeBarWidth depends
                    // on getWidth(), which is 0 before layout.
                    int total = totalSelectCount(optionItems);
                    final int count = optionItem.selectCount;
                    itemView.post(new ProgressWidthUpdater(this, count, total));
                } else {
                    // 绑定 View
                    titleCenter.setVisibility(View.VISIBLE);
                    progress.setVisibility(View.GONE);
                    upCount.setVisibility(View.GONE);
                    titleLeft.setVisibility(View.GONE);

                    // The vote tap checks login, then the network, and counts at most one vote per
                    // option id. It raises selectCount locally and posts OptionLikeSuccessEvent
                    // before sending the vote. Posted from the main thread, the MAIN-mode
                    // subscriber runs right away and rebinds the container into result mode.
                    itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!AppPreferences.isLoggedIn()) {
                                // 未登录状态，点击投票后，需要进行登录操作
                                Navigator.openUri(v.getContext(), "lanvarix://login");
                                return;
                            }

                            if (!NetworkUtils.isNetworkAvailable()) {
                                Toast.makeText(v.getContext(), R.string.toast_no_network,
                                        Toast.LENGTH_LONG).show();
                                return;
                            }

                            final String optionId = String.valueOf(optionItem.optionId);

                            // 未投过此选项时进行投票
                            if (!LikeFlagManager.getInstance().isOption(optionId)) {
                                LikeFlagManager.getInstance().markOption(optionId);

                                optionItem.selectCount++;

                                // 发送点击事件
                                EventBus.getDefault().post(new OptionLikeSuccessEvent(questionId));

                                // up 投票
                                ApiRequests.saveSelectOption(optionId);
                            }
                        }
                    });
                }
            } else {
                // An index past the end of the list, or a null list, hides this row.
                itemView.setVisibility(View.GONE);
            }
        }

        /**
         * The bar is at least 100 dp wide and grows by this option's share of the row width left
         * after 60 dp and that minimum; integer math multiplies before dividing. Example: density
         * 2, width 600 px → min 200, room 600−120−200 = 280; count 3 of 7 → 200 + 840/7 = 320. A
         * total of 0 returns only the minimum.
         */
        final int computeBarWidth(int count, int total) {
            float scale = itemView.getResources().getDisplayMetrics().density;
            int minWidth = (int) (100f * scale);
            if (total == 0) {
                return minWidth;
            } else {
                return minWidth +
                        count * (itemView.getWidth() - (int) (60f * scale) - minWidth) / total;
            }
        }

        /**
         * Adds up selectCount over every option, including ones that are not shown.
         */
        private int totalSelectCount(List<UgcFeedBean.OptionItem> optionItems) {
            int count = 0;
            for (UgcFeedBean.OptionItem optionItem : optionItems) {
                count += optionItem.selectCount;
            }
            return count;
        }

        public void reset() {

        }
    }
}
