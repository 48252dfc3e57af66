/*
 * Binds a single view of a comment-reply row, picking what to do from that view's id: avatar,
 * name, like button, like icon, like count or content container. Likes are toggled on the spot
 * through the shared LikeFlagManager singleton, and the bean's upCount is changed in place. A long
 * press on the content opens a delete popup for the reply's author and a report popup for everyone
 * else. A confirmed delete posts a request, and on success it broadcasts a TextPayloadEvent
 * carrying the reply id. Every presenter registered for that same reply then disables or hides its
 * view. Registration happens in bind and unregistration in onDetach, so the two must stay paired.
 */
package com.alronor.android.presenter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import app.resources.base.network.HttpRequest;
import base.framework.core.presenter.BasePresenter;
import app.resources.base.util.NetworkUtils;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.alronor.android.o.ApiRequests;
import com.alronor.android.bean.CommentReplyBean;
import com.alronor.android.event.TapReplyReplyEvent;
import com.alronor.android.event.TextPayloadEvent;
import com.alronor.android.holder.MixContentHolder;
import com.alronor.android.likes.LikeFlagManager;
import com.alronor.android.n.Navigator;
import com.alronor.android.storage.AppPreferences;
import com.alronor.android.util.GlideUtils;
import com.alronor.android.util.NumberUtils;
import com.alronor.android.util.ScreenUtils;
import com.alronor.base.model.BaseModel;
import com.alronor.base.model.Model;
import com.lanvarix.android.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Each instance serves one view, and the id test in bind, onMessageEvent and onDetach decides its
 * role, so all three chains must list the same ids for subscription to stay balanced.
 */
public class CommentReplyPresenter extends BasePresenter {
    /**
     * Creates the MixContentHolder once per container and keeps it in the view's tag, so rebinding
     * and the stopPlayer call in onDetach reach the same holder instead of a fresh one.
     */
    private MixContentHolder getContentHolder(View container) {
        MixContentHolder contentHolder = (MixContentHolder) container.getTag(R.id.tag_holder);
        if (contentHolder == null) {
            contentHolder = new MixContentHolder(container, true);
            container.setTag(R.id.tag_holder, contentHolder);
        }
        return contentHolder;
    }

    @Override
    protected void bind(final Model model) {
        // The model's content must be a CommentReplyBean; any other content type makes this cast
        // throw ClassCastException before any branch runs.
        final CommentReplyBean comment = (CommentReplyBean) model.getContent();
        if (getView().getId() == R.id.avatar) {
            // Only isAnon equal to 1 hides the identity; any other value shows the portrait and
            // enables navigation. Clearing the listener matters because a recycled view may still
            // hold the previous row's listener.
            if (comment.isAnon == 1) {
                getImageView().setImageResource(R.drawable.ic_default_avatar);
                getView().setOnClickListener(null);
            } else {
                GlideUtils.loadCircleImage(getContext(), comment.portrait, getImageView());
                getView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The avatar and name branches send the same three extras under the same
                        // keys, so the person page gets identical input whichever one is tapped.
                        Bundle extras = new Bundle();
                        extras.putString("extra_person_id", String.valueOf(comment.replierId));
                        extras.putInt("extra_user_type", comment.replierType);
                        extras.putString("extra_user_key", comment.userUniqueKey);
                        Navigator.openUriWithExtras(getContext(), "lanvarix://detail/person", extras);
                    }
                });
            }
        } else if (getView().getId() == R.id.name) {
            if (comment.isAnon == 1) {
                getTextView().setText(R.string.anon_user);
                getView().setOnClickListener(null);
            } else {
                getTextView().setText(comment.replier);
                getView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Bundle extras = new Bundle();
                        extras.putString("extra_person_id", String.valueOf(comment.replierId));
                        extras.putInt("extra_user_type", comment.replierType);
                        extras.putString("extra_user_key", comment.userUniqueKey);
                        Navigator.openUriWithExtras(getContext(), "lanvarix://detail/person", extras);
                    }
                });
            }
        } else if (getView().getId() == R.id.like_button) {
            // INVISIBLE rather than GONE keeps the button's space in the layout, so a deleted
            // reply's row keeps the same alignment as the others.
            getView().setVisibility(comment.isDelete == 1 ? View.INVISIBLE : View.VISIBLE);
            getView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The login check runs before the network check, so a logged-out user goes to
                    // the login screen even when offline, and neither early return changes the
                    // like state.
                    if (!AppPreferences.isLoggedIn()) {
                        Navigator.openUri(getContext(), "lanvarix://login");
                        return;
                    }
                    if (!NetworkUtils.isNetworkAvailable()) {
                        Toast.makeText(view.getContext(), R.string.toast_no_network, Toast.LENGTH_LONG).show();
                        return;
                    }
                    // The icon and count are found as children of the tapped button and updated
                    // directly here, because their own presenters only read LikeFlagManager and
                    // upCount at bind time.
                    View likeIcon = view.findViewById(R.id.like_icon);
                    TextView likeCount = view.findViewById(R.id.like_count);
                    String replyId = String.valueOf(comment.replyId);
                    // The local flag, counter and views change first and the request follows, so
                    // the screen updates without waiting. For example, with upCount 0 a like shows
                    // "1" from formatCount, and a second tap brings it back to 0 and hides the
                    // count.
                    if (!LikeFlagManager.getInstance().isReply(replyId)) {
                        LikeFlagManager.getInstance().markReply(replyId);
                        comment.upCount++;
                        likeIcon.setSelected(true);
                        likeCount.setVisibility(View.VISIBLE);
                        likeCount.setText(NumberUtils.formatCount(comment.upCount));
                        ApiRequests.likeReply(replyId);
                    } else {
                        LikeFlagManager.getInstance().unmarkReply(replyId);
                        // Math.max clamps the decrement, so a stale count of 0 stays 0 instead of
                        // becoming -1 and being shown.
                        comment.upCount = Math.max(0, comment.upCount - 1);
                        likeIcon.setSelected(false);
                        likeCount.setVisibility(comment.upCount > 0 ? View.VISIBLE : View.GONE);
                        likeCount.setText(NumberUtils.formatCount(comment.upCount));
                        ApiRequests.cancelReplyLike(replyId);
                    }
                }
            });
        } else if (getView().getId() == R.id.like_icon) {
            // Only like_icon, like_count and content_container pass this presenter to
            // EventBus register in bind; onDetach passes the same three ids to unregister,
            // and onMessageEvent handles exactly these ids.
            EventBus.getDefault().register(this);
            // Selection comes from the shared LikeFlagManager rather than the bean, so a re-bound
            // row shows a like toggled earlier in this session.
            getView().setSelected(LikeFlagManager.getInstance().isReply(String.valueOf(comment.replyId)));
        } else if (getView().getId() == R.id.like_count) {
            EventBus.getDefault().register(this);
            // A zero count is removed with GONE, and any positive count is shown through
            // formatCount.
            getView().setVisibility(comment.upCount > 0 ? View.VISIBLE : View.GONE);
            getTextView().setText(NumberUtils.formatCount(comment.upCount));
        } else if (getView().getId() == R.id.content_container) {
            EventBus.getDefault().register(this);
            final View.OnClickListener contentClick = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A plain tap on the content only posts TapReplyReplyEvent with the whole
                    // bean; what happens next depends on whatever EventBus subscribers handle that
                    // event.
                    EventBus.getDefault().post(new TapReplyReplyEvent(comment));
                }
            };
            final View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(final View view) {
                    // The reply's own author gets the delete popup, everyone else the report popup
                    if (AppPreferences.isLoggedIn() &&
                            TextUtils.equals(String.valueOf(comment.replierId),
                                    AppPreferences.getUserProfile().user.id)) {
                        final PopupWindow popupWindow = createCommentPopup(
                                view.getContext(),
                                comment.replyId,
                                view,
                                R.layout.popup_window_comment_delete
                        );
                        // measure(0, 0) passes UNSPECIFIED specs so that the not-yet-shown popup
                        // reports its natural width, which the x offset below needs.
                        popupWindow.getContentView().measure(0, 0);
                        int[] location = new int[2];
                        getView().getLocationOnScreen(location);
                        // x right-aligns the popup with a margin: for a 1080px screen, a
                        // 300px-wide popup and a 30px xoff, x = 1080 - 300 - 30 = 750. y starts at
                        // the row's top on screen and moves up by yoff, so the popup sits above
                        // the row.
                        location[0] = ScreenUtils.getScreenWidth(view.getContext()) -
                                popupWindow.getContentView().getMeasuredWidth() -
                                view.getContext().getResources().getDimensionPixelOffset(R.dimen.popupwindow_comment_xoff);
                        location[1] -= view.getContext().getResources().getDimensionPixelOffset(R.dimen.popupwindow_comment_yoff);
                        // With TOP|LEFT gravity, the x and y passed here are absolute offsets from
                        // the window's top-left corner, matching the screen coordinates computed
                        // above.
                        popupWindow.showAtLocation(getView(), Gravity.TOP | Gravity.LEFT, location[0], location[1]);
                        dismissAfterDelay(popupWindow);
                    } else {
                        // This branch matches the delete branch step for step and differs only in
                        // the layout. createCommentPopup wires whichever of the report or delete
                        // buttons that layout contains.
                        final PopupWindow popupWindow = createCommentPopup(
                                view.getContext(),
                                comment.replyId,
                                view,
                                R.layout.popup_window_comment_report
                        );
                        popupWindow.getContentView().measure(0, 0);
                        int[] location = new int[2];
                        getView().getLocationOnScreen(location);
                        location[0] = ScreenUtils.getScreenWidth(view.getContext()) -
                                popupWindow.getContentView().getMeasuredWidth() -
                                view.getContext().getResources().getDimensionPixelOffset(R.dimen.popupwindow_comment_xoff);
                        location[1] -= view.getContext().getResources().getDimensionPixelOffset(R.dimen.popupwindow_comment_yoff);
                        popupWindow.showAtLocation(getView(), Gravity.TOP | Gravity.LEFT, location[0], location[1]);
                        dismissAfterDelay(popupWindow);
                    }
                    return true;
                }
            };
            // Deleted replies get no click or long-click listener (a recycled view's old ones are
            // cleared), and their media lists are passed as null, so only text is rendered.
            if (comment.isDelete != 1) {
                getView().setOnClickListener(contentClick);
                getView().setOnLongClickListener(longClickListener);
                getView().findViewById(R.id.content).setOnLongClickListener(longClickListener);
                // The holder comes from the view tag, so a rebind reuses the holder, and any
                // player it runs, that onDetach will later stop.
                MixContentHolder contentHolder = getContentHolder(getView());
                // When the reply answers another user, the text is the fixed prefix literal, then
                // toReplierName, then the full-width colon, then replyContent. Without
                // toReplyInfo, only replyContent is used.
                StringBuilder builder = new StringBuilder();
                if (comment.toReplyInfo != null) {
                    builder.append("回复@");
                    builder.append(comment.toReplyInfo.toReplierName);
                    builder.append("：");
                }
                builder.append(comment.replyContent);
                // contentClick is handed to the holder as well, so tapping the rendered content
                // posts the same event as tapping the container.
                contentHolder.bindContent(builder.toString(),
                        comment.audioUrls,
                        comment.imageList,
                        comment.videoUrls,
                        comment.orderInfo,
                        contentClick);
            } else {
                getView().setOnClickListener(null);
                getView().setOnLongClickListener(null);
                getView().findViewById(R.id.content).setOnLongClickListener(null);
                MixContentHolder contentHolder = getContentHolder(getView());
                StringBuilder builder = new StringBuilder();
                if (comment.toReplyInfo != null) {
                    builder.append("回复@");
                    builder.append(comment.toReplyInfo.toReplierName);
                    builder.append("：");
                }
                builder.append(comment.replyContent);
                // The same prefixed text is still rendered for a deleted reply, but all media
                // lists, the order info and the click callback are null, so the holder has nothing
                // else to show or react to.
                contentHolder.bindContent(builder.toString(), null, null, null, null, null);
            }
        }
    }

    // Sent after a reply was removed; hides the bound views of that reply
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(TextPayloadEvent event) {
        // Every registered presenter receives every TextPayloadEvent, so each one compares the
        // payload with the string form of its own reply id and ignores the rest.
        CommentReplyBean comment = (CommentReplyBean) getModel().getContent();
        if (!TextUtils.equals(event.payload, String.valueOf(comment.replyId))) {
            return;
        }
        if (getView().getId() == R.id.content_container) {
            // The views are disabled through their clickable flags while their listeners stay set.
            // A later bind that calls setOnClickListener makes the view clickable again, as
            // Android does when a listener is set.
            getView().setLongClickable(false);
            getView().setClickable(false);
            getView().findViewById(R.id.content).setClickable(false);
            getView().findViewById(R.id.content).setLongClickable(false);
            MixContentHolder contentHolder = getContentHolder(getView());
            // Only the display changes; the bean's isDelete and content fields are left as they
            // are, so a later bind renders from those fields again.
            contentHolder.bindContent("内容已删除", null, null, null, null, null);
        } else if (getView().getId() == R.id.like_icon) {
            // like_button never registers in bind, so only the icon and the count are hidden here
            // and the button itself stays.
            getView().setVisibility(View.GONE);
        } else if (getView().getId() == R.id.like_count) {
            getView().setVisibility(View.GONE);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The ids unregistered here are exactly those registered in bind; the avatar, name and
        // like_button presenters never subscribed, so they skip this.
        if (getView().getId() == R.id.content_container) {
            EventBus.getDefault().unregister(this);
            // getContentHolder returns the tagged holder that bind created, so the player stopped
            // is the one that played this row's media.
            getContentHolder(getView()).stopPlayer();
        } else if (getView().getId() == R.id.like_icon) {
            EventBus.getDefault().unregister(this);
        } else if (getView().getId() == R.id.like_count) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * One builder serves both popup layouts: each button listener is attached only if the inflated
     * layout contains that id. The container supplies the inflation context and the anchor.
     */
    private PopupWindow createCommentPopup(Context context,
                                           final Long replyId,
                                           final View container,
                                           int layoutId) {
        final PopupWindow popupWindow = new PopupWindow(context);
        LinearLayout linearLayout = new LinearLayout(container.getContext());
        View content = LayoutInflater.from(container.getContext()).inflate(
                layoutId, null);
        if (content.findViewById(R.id.report) != null) {
            content.findViewById(R.id.report).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The report is sent with the fixed type 4 and the reply id as
                            // subject, and the popup closes at once without waiting for the
                            // response.
                            reportContent(4, replyId, view);
                            popupWindow.dismiss();
                        }
                    });
        }
        if (content.findViewById(R.id.delete_button) != null) {
            content.findViewById(R.id.delete_button).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Both offsets are halved so the confirm popup is centered. For a
                            // 1080px screen and a 600px popup, x = (1080 - 600) / 2 = 240. With
                            // BOTTOM|LEFT gravity, y is measured up from the bottom, for example
                            // (1920 - 400) / 2 = 760.
                            PopupWindow confirmPopup = createDeleteConfirmPopup(getContext(), replyId);
                            confirmPopup.getContentView().measure(0, 0);
                            int[] location = new int[2];
                            getView().getLocationOnScreen(location);
                            location[0] = ScreenUtils.getScreenWidth(getContext()) -
                                    confirmPopup.getContentView().getMeasuredWidth();
                            location[1] = ScreenUtils.getScreenHeight(getContext()) -
                                    confirmPopup.getContentView().getMeasuredHeight();
                            confirmPopup.showAtLocation(getView(), Gravity.BOTTOM | Gravity.LEFT,
                                    location[0] / 2, location[1] / 2);
                            dismissAfterDelay(confirmPopup);
                            // The window is dimmed behind the confirm popup and the first popup is
                            // closed. dismissAfterDelay undoes the dim after three seconds even if
                            // the user picks nothing.
                            dimBackground();
                            popupWindow.dismiss();
                        }
                    });
        }
        linearLayout.addView(content);
        popupWindow.setContentView(linearLayout);
        popupWindow.setFocusable(true);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        // A non-null background is set together with outside-touchable, which on older Android
        // versions is required for a touch outside the popup to dismiss it.
        popupWindow
                .setBackgroundDrawable(new BitmapDrawable());
        return popupWindow;
    }

    /**
     * Confirm checks the network first and returns with the popup still open when offline. It
     * deletes only if the user is still logged in and otherwise just closes. Cancel only restores
     * the window and closes.
     */
    private PopupWindow createDeleteConfirmPopup(Context context,
                                                 final Long replyId) {
        final PopupWindow popupWindow = new PopupWindow(context);
        LinearLayout linearLayout = new LinearLayout(getContext());
        View content = LayoutInflater.from(getContext()).inflate(
                R.layout.popup_window_confirm, null);
        content.findViewById(R.id.confirm_button).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (!NetworkUtils.isNetworkAvailable()) {
                            Toast.makeText(view.getContext(), R.string.toast_no_network, Toast.LENGTH_LONG)
                                    .show();
                            return;
                        }
                        if (AppPreferences.isLoggedIn()) {
                            deleteReply(replyId);
                        }
                        restoreBackground();
                        popupWindow.dismiss();
                    }
                });
        content.findViewById(R.id.cancel_button).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        restoreBackground();
                        popupWindow.dismiss();
                    }
                });
        linearLayout.addView(content);
        popupWindow.setContentView(linearLayout);
        popupWindow.setFocusable(true);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow
                .setBackgroundDrawable(new BitmapDrawable());
        return popupWindow;
    }

    private void dimBackground() {
        // getContext must be an Activity, otherwise this cast throws. An alpha of 0.6 fades the
        // whole window, and restoreBackground sets it back to 1 and clears the dim flag.
        Activity activity = (Activity) getContext();
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        params.alpha = 0.6f;
        activity.getWindow().setAttributes(params);
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    private void restoreBackground() {
        Activity activity = (Activity) getContext();
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        params.alpha = 1f;
        activity.getWindow().setAttributes(params);
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    // Closes the popup and restores the window alpha after three seconds
    private void dismissAfterDelay(final PopupWindow popupWindow) {
        // The 3000 ms timer ticks every 10 ms, but onTick does nothing and only onFinish acts.
        // restoreBackground runs for every popup, including ones that never dimmed, where it just
        // sets alpha to 1 again.
        new CountDownTimer(3000, 10) {
            @Override
            public void onTick(long l) {
            }

            @Override
            public void onFinish() {
                restoreBackground();
                popupWindow.dismiss();
            }
        }.start();
    }

    /**
     * The report is a POST with form params type and subject, both sent as strings, and the body
     * is parsed into BaseModel through the TypeToken. Code 0 counts as success. Any other code
     * shows the server's message, and a null body shows the generic network error.
     */
    private void reportContent(Integer type, Long subjectId, final View view) {
        HttpRequest<BaseModel> request = new HttpRequest<>();
        request.setMethod(Request.Method.POST);
        request.setUrl("https://api.app.example/huotui/api/tip/off/content/save");
        request.addParam("type", String.valueOf(type));
        request.addParam("subject", String.valueOf(subjectId));
        request.setType(new TypeToken<BaseModel>() {
        }.getType());
        request.setListener(new Response.Listener<BaseModel>() {
            @Override
            public void onResponse(BaseModel response) {
                if (response == null || response.getCode() != 0) {
                    Toast.makeText(view.getContext(), response != null ? response.getMessage()
                                    : view.getContext().getString(R.string.toast_network_error), Toast.LENGTH_LONG)
                            .show();
                } else {
                    Toast.makeText(view.getContext(), R.string.toast_report_success, Toast.LENGTH_LONG)
                            .show();
                }
            }
        });
        request.setErrorListener(new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A transport failure shows the same generic error as a null body, so the user
                // cannot tell the two apart.
                Toast.makeText(view.getContext(), R.string.toast_network_error, Toast.LENGTH_LONG)
                        .show();
            }
        });
        request.send();
    }

    /**
     * The delete is a POST with a replyId form param. Only a response with code 0 triggers the
     * broadcast that updates the row; failures only show a toast.
     */
    private void deleteReply(final Long replyId) {
        HttpRequest<BaseModel> request = new HttpRequest<>();
        request.setMethod(Request.Method.POST);
        request.setUrl("https://api.app.example/huotui/reply/remove");
        request.addParam("replyId", String.valueOf(replyId));
        request.setType(new TypeToken<BaseModel>() {
        }.getType());
        request.setListener(new Response.Listener<BaseModel>() {
            @Override
            public void onResponse(BaseModel response) {
                if (response == null || response.getCode() != 0) {
                    Toast.makeText(getContext(), response != null ? response.getMessage()
                                    : getContext().getString(R.string.toast_network_error), Toast.LENGTH_LONG)
                            .show();
                } else {
                    Toast.makeText(getContext(), R.string.toast_delete_success, Toast.LENGTH_LONG)
                            .show();
                    // The payload is built with String.valueOf on the reply id, the same
                    // conversion onMessageEvent uses for comparison. Any other format would leave
                    // every row's views unchanged after a successful delete.
                    EventBus.getDefault().post(new TextPayloadEvent(String.valueOf(replyId)));
                }
            }
        });
        request.setErrorListener(new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getContext(), R.string.toast_network_error, Toast.LENGTH_LONG)
                        .show();
            }
        });
        request.send();
    }
}
