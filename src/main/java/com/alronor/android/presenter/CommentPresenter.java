/*
 * Drives a comment row in which one presenter serves one view and bind picks that view's behaviour
 * by its id: avatar and name links, the time, a like toggle, content, replies and a flag image.
 * The content, like and reply presenters register on EventBus in bind and unregister in onDetach,
 * so they react to posted replies and deleted comments. Long presses open a report or delete
 * popup; delete opens a dimmed confirm popup whose request posts a deletion event back to the
 * presenters. Two nested holders show up to two replies, repeating the comment logic per row.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.resources.base.network.HttpRequest;
import base.framework.core.presenter.BasePresenter;
import app.resources.base.util.NetworkUtils;

import butterknife.ButterKnife;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.alronor.android.o.ApiRequests;
import com.alronor.android.bean.CommentBean;
import com.alronor.android.bean.CommentReplyBean;
import com.alronor.android.event.CommentDeletedEvent;
import com.alronor.android.event.ReplySuccessEvent;
import com.alronor.android.event.TapReplyCommentEvent;
import com.alronor.android.event.TapReplyReplyEvent;
import com.alronor.android.holder.MixContentHolder;
import com.alronor.android.likes.LikeFlagManager;
import com.alronor.android.storage.AppPreferences;
import com.alronor.android.n.Navigator;
import com.alronor.android.util.GlideUtils;
import com.alronor.android.util.NumberUtils;
import com.alronor.android.util.ScreenUtils;
import com.alronor.android.util.TimeUtils;
import com.alronor.base.model.BaseModel;
import com.alronor.base.model.Model;
import com.lanvarix.android.R;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * One presenter is bound to one view, and bind branches on that view's id, so each id in the
 * comment layout gets its own behaviour. The content and reply containers cache their holder under
 * the view tag R.id.tag_holder.
 */
public class CommentPresenter extends BasePresenter {

    @Override
    public void onDetach() {
        super.onDetach();

        // Each branch undoes what bind set up for the same view id. The reply and content
        // containers also stop media playback in their holders.
        if (getView().getId() == R.id.reply_container) {
            EventBus.getDefault().unregister(this);
            // Stops playback in both reply rows through the cached holder; if none was cached yet,
            // getReplyHolder builds one just so it can be unbound.
            getReplyHolder(getView()).unbind();
        } else if (getView().getId() == R.id.content_container) {
            EventBus.getDefault().unregister(this);
            getContentHolder(getView()).stopPlayer();
        } else if (getView().getId() == R.id.like_button) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Runs on the main thread because it changes views. Every registered presenter of the comment
     * receives it, so the view id check keeps the content and like presenters out. The new reply
     * goes to index 0 and replyCount rises, e.g. a list of two with count 2 becomes three items
     * with count 3, which shows the more button.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ReplySuccessEvent event) {
        final CommentBean commentBean = (CommentBean) getModel().getContent();
        if (commentBean.commentId == event.commentId && getView().getId() == R.id.reply_container) {
            commentBean.replyCount++;
            // A comment with no replies may carry a null list.
            if (commentBean.replyList == null) {
                commentBean.replyList = new ArrayList<>();
            }

            commentBean.replyList.add(0, event.commentReplyBean);
            // Rebinding redraws both rows from the updated list, so the new reply takes row one
            // and the previous first reply moves to row two.
            getReplyHolder(getView()).bind(commentBean);
        }
    }

    /**
     * The holder is built once per view and kept in the view tag, so repeated binds of a reused
     * view share the same lookups and media holders. getContentHolder uses the same tag key, which
     * works only because each view gets one kind of holder.
     */
    private ReplyContentHolder getReplyHolder(final View view) {
        ReplyContentHolder replyContentHolder = (ReplyContentHolder) view.getTag(R.id.tag_holder);
        if (replyContentHolder == null) {
            replyContentHolder = new ReplyContentHolder(view);
            view.setTag(R.id.tag_holder, replyContentHolder);
        }
        return replyContentHolder;
    }

    @Override
    protected void bind(final Model model) {
        // The model's content must be a CommentBean or the cast throws. isAnon and isDelete are
        // tested against 1 as flags, and branches that set a listener also clear it in the other
        // case, since reused views would keep an earlier row's listener.
        final CommentBean bean = (CommentBean) model.getContent();
        if (getView().getId() == R.id.avatar) {
            // Anonymous comments show the default avatar and open nothing when tapped.
            if (bean.isAnon == 1) {
                getImageView().setImageResource(R.drawable.ic_default_avatar);
                getView().setOnClickListener(null);
            } else {
                GlideUtils.loadCircleImage(getContext(), bean.portrait, getImageView());
                getView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The person screen gets id as a string, user type as an int and the
                        // unique key; the name branch below sends the same three extras.
                        Bundle bundle = new Bundle();
                        bundle.putString("extra_person_id", String.valueOf(bean.commentatorId));
                        bundle.putInt("extra_user_type", bean.userType);
                        bundle.putString("extra_user_key", bean.userUniqueKey);
                        Navigator.openUriWithExtras(getContext(), "lanvarix://detail/person", bundle);
                    }
                });
            }
        } else if (getView().getId() == R.id.name) {
            // Same rule as the avatar: anonymous comments show a fixed string and have no link.
            if (bean.isAnon == 1) {
                getTextView().setText(R.string.anon_user);
                getView().setOnClickListener(null);
            } else {
                getTextView().setText(bean.commentator);
                getView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Bundle bundle = new Bundle();
                        bundle.putString("extra_person_id", String.valueOf(bean.commentatorId));
                        bundle.putInt("extra_user_type", bean.userType);
                        bundle.putString("extra_user_key", bean.userUniqueKey);
                        Navigator.openUriWithExtras(getContext(), "lanvarix://detail/person", bundle);
                    }
                });
            }
        } else if (getView().getId() == R.id.time) {
            getTextView().setText(TimeUtils.formatTime(bean.createTime));
        } else if (getView().getId() == R.id.like_button) {
            // Deleted comments get no like listener; a recycled view's old one is cleared.
            if (bean.isDelete == 1) {
                getView().setOnClickListener(null);
                return;
            }
            // Registered so a deletion event can disable this button; onDetach unregisters it.
            EventBus.getDefault().register(this);
            getView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Login is checked before network, so a logged-out user who is offline is sent
                    // to login rather than shown the toast.
                    if (!AppPreferences.isLoggedIn()) {
                        Navigator.openUri(getContext(), "lanvarix://login");
                        return;
                    }

                    if (!NetworkUtils.isNetworkAvailable()) {
                        Toast.makeText(view.getContext(), R.string.toast_no_network, Toast.LENGTH_LONG).show();
                        return;
                    }

                    // The icon and count are children of the tapped button and are looked up on
                    // each click.
                    View icon = view.findViewById(R.id.like_icon);
                    TextView textView = view.findViewById(R.id.like_count);
                    String commentId = String.valueOf(bean.commentId);
                    // The like state lives in LikeFlagManager, not in the bean. The icon and count
                    // change first and the request is sent after, with its result not read here.
                    // Example: 4 likes become 5 on like; unliking at 0 stays 0 through max and
                    // hides the count.
                    if (!LikeFlagManager.getInstance().isComment(commentId)) {
                        LikeFlagManager.getInstance().markComment(commentId);
                        bean.upCount++;

                        icon.setSelected(true);
                        textView.setVisibility(View.VISIBLE);
                        textView.setText(NumberUtils.formatCount(bean.upCount));
                        ApiRequests.likeComment(commentId);
                    } else {
                        LikeFlagManager.getInstance().unmarkComment(commentId);
                        bean.upCount = Math.max(0, bean.upCount - 1);

                        icon.setSelected(false);
                        textView.setVisibility(bean.upCount > 0 ? View.VISIBLE : View.GONE);
                        textView.setText(NumberUtils.formatCount(bean.upCount));
                        ApiRequests.cancelCommentLike(commentId);
                    }
                }
            });
        } else if (getView().getId() == R.id.like_icon) {
            // Deleted comments return without touching the icon.
            if (bean.isDelete == 1) {
                return;
            }

            // Reads the same flag the like button toggles, so a rebind after scrolling shows the
            // state the last tap left.
            getView().setSelected(LikeFlagManager.getInstance().isComment(String.valueOf(bean.commentId)));
        } else if (getView().getId() == R.id.like_count) {
            if (bean.isDelete == 1) {
                return;
            }

            // Zero likes hide the count view.
            getView().setVisibility(bean.upCount > 0 ? View.VISIBLE: View.GONE);
            getTextView().setText(NumberUtils.formatCount(bean.upCount));
        } else if (getView().getId() == R.id.content_container) {
            // Registered for CommentDeletedEvent, which swaps this container to the deleted text.
            EventBus.getDefault().register(this);

            final View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A tap only posts an event carrying the bean; what follows depends on its
                    // subscribers.
                    EventBus.getDefault().post(new TapReplyCommentEvent(bean));
                }
            };

            final View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // Only the logged-in author gets the delete layout; everyone else, logged out
                    // included, gets the report layout. Both pass type 3 for a comment, and the
                    // author check compares the profile id with the stringified commentatorId.
                    if (AppPreferences.isLoggedIn() && TextUtils.equals(String.valueOf(bean.commentatorId), AppPreferences.getUserProfile().user.id)) {
                        PopupWindow popupWindow = createActionPopup(view.getContext(), bean.commentId, view,
                                R.layout.popup_window_comment_delete, 3);
                        // measure(0, 0) passes unspecified specs so the content reports its
                        // natural size; before measuring, the measured width is 0 and x would land
                        // near the right edge.
                        popupWindow.getContentView().measure(0, 0);
                        int[] xy = new int[2];
                        getView().getLocationOnScreen(xy);
                        // Right-aligns the popup with an xoff margin and lifts it yoff above the
                        // container's top: with a 1080 px screen, a 300 px popup and 24 px xoff, x
                        // is 1080 - 300 - 24 = 756.
                        xy[0] = ScreenUtils.getScreenWidth(view.getContext()) - popupWindow.getContentView().getMeasuredWidth()
                                - view.getContext().getResources().getDimensionPixelOffset(R.dimen.popupwindow_comment_xoff);
                        xy[1] = xy[1] - view.getContext().getResources().getDimensionPixelOffset(R.dimen.popupwindow_comment_yoff);
                        popupWindow.showAtLocation(getView(), Gravity.TOP|Gravity.LEFT, xy[0], xy[1]);
                        // Closes the popup after three seconds if the user does nothing.
                        dismissAfterDelay(popupWindow);
                    } else {
                        PopupWindow popupWindow = createActionPopup(view.getContext(), bean.commentId, view,
                                R.layout.popup_window_comment_report, 3);
                        popupWindow.getContentView().measure(0, 0);
                        int[] xy = new int[2];
                        getView().getLocationOnScreen(xy);
                        xy[0] = ScreenUtils.getScreenWidth(view.getContext()) - popupWindow.getContentView().getMeasuredWidth()
                                - view.getContext().getResources().getDimensionPixelOffset(R.dimen.popupwindow_comment_xoff);
                        xy[1] = xy[1] - view.getContext().getResources().getDimensionPixelOffset(R.dimen.popupwindow_comment_yoff);
                        popupWindow.showAtLocation(getView(), Gravity.TOP|Gravity.LEFT, xy[0], xy[1]);
                        dismissAfterDelay(popupWindow);
                    }

                    // Returning true consumes the long press so no click fires after it.
                    return true;
                }
            };

            // A deleted comment shows text only, with no media and no click or long-click
            // listeners; a recycled view's old ones are cleared.
            if (bean.isDelete == 1) {
                getView().setOnClickListener(null);
                getView().setOnLongClickListener(null);
                getView().findViewById(R.id.content).setOnLongClickListener(null);
                getContentHolder(getView()).bindContent(bean.comment, null, null, null, null, null);
            } else {
                getView().setOnClickListener(clickListener);
                getView().setOnLongClickListener(longClickListener);
                // The inner content view gets the long-click listener as well, so a long press on
                // the text itself also opens the popup.
                getView().findViewById(R.id.content).setOnLongClickListener(longClickListener);
                getContentHolder(getView()).bindContent(bean.comment, bean.audioUrls, bean.imageList, bean.videoUrls, bean.orderInfo, clickListener);
            }
        } else if (getView().getId() == R.id.reply_container) {
            // Registered for ReplySuccessEvent so a reply posted to this comment shows up without
            // the list rebinding the row.
            EventBus.getDefault().register(this);
            getReplyHolder(getView()).bind(bean);
        } else if (getView().getId() == R.id.feizao) {
            if (bean.isDelete == 1) {
                getImageView().setVisibility(View.GONE);
                return;
            }

            // For a live comment the model's boolean extra alone decides visibility; deleted
            // comments hide the image above.
            if (model.getBooleanExtra(1)) {
                getImageView().setVisibility(View.VISIBLE);
            } else {
                getImageView().setVisibility(View.GONE);
            }
        }
    }

    /**
     * Matches by string because the event carries the id as text. Unlike bind's deleted path,
     * listeners stay attached and the views are made non-clickable; the content gets fixed text
     * with every media argument null. The like button is disabled the same way, while the icon and
     * count keep their values.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(CommentDeletedEvent event) {
        final CommentBean commentBean = (CommentBean) getModel().getContent();
        if (TextUtils.equals(event.commentId, String.valueOf(commentBean.commentId))) {
            if (getView().getId() == R.id.content_container) {
                getView().setLongClickable(false);
                getView().setClickable(false);
                getView().findViewById(R.id.content).setClickable(false);
                getView().findViewById(R.id.content).setLongClickable(false);
                getContentHolder(getView()).bindContent("内容已删除", null, null, null, null, null);
            } else if (getView().getId() == R.id.like_button) {
                getView().setClickable(false);
            }
        }
    }

    /**
     * Same tag cache as getReplyHolder; the holder gets true here and false in reply rows.
     */
    private MixContentHolder getContentHolder(final View view) {
        MixContentHolder contentHolder = (MixContentHolder) view.getTag(R.id.tag_holder);
        if (contentHolder == null) {
            contentHolder = new MixContentHolder(view, true);
            view.setTag(R.id.tag_holder, contentHolder);
        }
        return contentHolder;
    }

    // type 3 targets a comment, type 4 a reply
    private PopupWindow createActionPopup(Context context, final Long targetId, final View anchor, int popupWindowLayout, final int type) {
        final PopupWindow actionPopupWindow = new PopupWindow(context);

        // The inflated layout is wrapped in a new LinearLayout, which becomes the popup's content
        // view.
        LinearLayout linearLayout = new LinearLayout(anchor.getContext());
        View cView = LayoutInflater.from(anchor.getContext()).inflate(popupWindowLayout, null);

        // The delete and report layouts share this builder, so each button is wired only when its
        // id is present in the inflated layout.
        if (cView.findViewById(R.id.report) != null) {
            cView.findViewById(R.id.report).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The popup type, 3 or 4, becomes the report's action type, sent with the
                    // target id.
                    reportComment(type, targetId, v);
                    actionPopupWindow.dismiss();
                }
            });
        }

        if (cView.findViewById(R.id.delete_button) != null) {
            cView.findViewById(R.id.delete_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Comment type 3 maps to confirm type 0 and reply type 4 to confirm type 1,
                    // which createConfirmPopup uses to choose the delete request.
                    PopupWindow popupWindow = new PopupWindow();
                    if (type == 3) {
                        popupWindow = createConfirmPopup(getContext(), targetId, 0);
                    } else if (type == 4) {
                        popupWindow = createConfirmPopup(getContext(), targetId, 1);
                    }
                    popupWindow.getContentView().measure(0, 0);
                    int[] xy = new int[2];
                    getView().getLocationOnScreen(xy);
                    // Halving the spare space centres the popup: a 1080 px width and 600 px
                    // content give x = 240; a 1920 px height and 400 px content give 760 from the
                    // bottom.
                    xy[0] = ScreenUtils.getScreenWidth(getContext()) - popupWindow.getContentView().getMeasuredWidth();
                    xy[1] = ScreenUtils.getScreenHeight(getContext()) - popupWindow.getContentView().getMeasuredHeight();
                    popupWindow.showAtLocation(getView(), Gravity.BOTTOM|Gravity.LEFT, xy[0] / 2, xy[1] / 2);
                    // The confirm popup also closes itself after three seconds, and that timer
                    // restores the dimmed window as well.
                    dismissAfterDelay(popupWindow);
                    dimWindow();
                    actionPopupWindow.dismiss();
                }
            });
        }

        linearLayout.addView(cView);
        actionPopupWindow.setContentView(linearLayout);
        // Focusable and outside-touchable let a tap outside the popup or the back key close it.
        actionPopupWindow.setFocusable(true);
        actionPopupWindow.setTouchable(true);
        actionPopupWindow.setOutsideTouchable(true);
        actionPopupWindow.setBackgroundDrawable(new BitmapDrawable());

        return actionPopupWindow;
    }

    /**
     * Type 0 deletes a comment and type 1 a reply. Offline, confirm shows a toast and returns with
     * the popup open and the window still dimmed; logged out, it sends nothing but still restores
     * and closes. Cancel only restores and closes.
     */
    private PopupWindow createConfirmPopup(Context context, final Long targetId, final int type) {
        final PopupWindow confirmPopupWindow = new PopupWindow(context);

        LinearLayout linearLayout = new LinearLayout(getContext());
        View cView = LayoutInflater.from(getContext()).inflate(R.layout.popup_window_confirm, null);
        cView.findViewById(R.id.confirm_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!NetworkUtils.isNetworkAvailable()) {
                    Toast.makeText(v.getContext(), R.string.toast_no_network, Toast.LENGTH_LONG).show();
                    return;
                }
                
                if (AppPreferences.isLoggedIn()) {
                    if (type == 0) {
                        deleteComment(targetId);
                    } else if (type == 1) {
                        deleteReply(targetId);
                    }
                }
                restoreWindow();
                confirmPopupWindow.dismiss();
            }
        });
        cView.findViewById(R.id.cancel_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                restoreWindow();
                confirmPopupWindow.dismiss();
            }
        });

        linearLayout.addView(cView);
        confirmPopupWindow.setContentView(linearLayout);
        confirmPopupWindow.setFocusable(true);
        confirmPopupWindow.setTouchable(true);
        confirmPopupWindow.setOutsideTouchable(true);
        confirmPopupWindow.setBackgroundDrawable(new BitmapDrawable());

        return confirmPopupWindow;
    }

    private void dimWindow() {
        // Casts the context to Activity, so the presenter's view must belong to an Activity. Alpha
        // 0.6 with FLAG_DIM_BEHIND fades the window behind the confirm popup until restoreWindow
        // puts alpha back to 1.
        Activity activity = (Activity) getContext();
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        params.alpha = 0.6f;
        activity.getWindow().setAttributes(params);
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    private void restoreWindow() {
        Activity activity = (Activity) getContext();
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        params.alpha = 1.0f;
        activity.getWindow().setAttributes(params);
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    private void dismissAfterDelay(final PopupWindow popupWindow) {
        // Ticks every 10 ms with nothing to do; only onFinish after 3000 ms matters. The timer is
        // not cancelled when a popup is closed by hand, so it still restores the window then, and
        // dismiss on a popup already closed changes nothing.
        CountDownTimer countDownTimer = new CountDownTimer(3000L, 10L) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                restoreWindow();
                popupWindow.dismiss();
            }
        };
        countDownTimer.start();
    }

    /**
     * type is the action type (3 comment, 4 reply) and subject is the target id. Response code 0
     * means success; otherwise the server message, or the network error without a reply, is shown.
     */
    private void reportComment(Integer type, Long subjectId, final View view) {
        HttpRequest<BaseModel> request = new HttpRequest<>();
        request.setMethod(Request.Method.POST);
        request.setUrl("https://api.service.example/huotui/api/tip/off/content/save");
        request.addParam("type", String.valueOf(type));
        request.addParam("subject", String.valueOf(subjectId));
        // The TypeToken tells the request to parse the response body as a BaseModel.
        request.setType(new TypeToken<BaseModel>() {}.getType());
        request.setListener(new Response.Listener<BaseModel>() {
            @Override
            public void onResponse(BaseModel response) {
                if (response != null && response.getCode() == 0) {
                    Toast.makeText(view.getContext(), R.string.toast_report_success, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(view.getContext(), response != null ? response.getMessage() : view.getContext().getString(R.string.toast_network_error), Toast.LENGTH_LONG).show();
                }
            }
        });

        request.setErrorListener(new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(view.getContext(), R.string.toast_network_error, Toast.LENGTH_LONG).show();
            }
        });

        request.send();
    }

    /**
     * On success posts CommentDeletedEvent with the id as a string; every registered presenter of
     * that comment gets it, and the content and like presenters disable themselves.
     */
    private void deleteComment(final Long commentId) {
        HttpRequest<BaseModel> request = new HttpRequest<>();
        request.setMethod(Request.Method.POST);
        request.setUrl("https://api.service.example/huotui/comment/remove");
        request.addParam("commentId", String.valueOf(commentId));
        request.setType(new TypeToken<BaseModel>() {}.getType());
        request.setListener(new Response.Listener<BaseModel>() {
            @Override
            public void onResponse(BaseModel response) {
                if (response != null && response.getCode() == 0) {
                    Toast.makeText(getContext(), R.string.toast_delete_success, Toast.LENGTH_LONG).show();
                    EventBus.getDefault().post(new CommentDeletedEvent(String.valueOf(commentId)));
                } else {
                    Toast.makeText(getContext(), response != null ? response.getMessage() : getContext().getString(R.string.toast_network_error), Toast.LENGTH_LONG).show();
                }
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
     * Reports the outcome with a toast only and posts no event.
     */
    private void deleteReply(final Long replyId) {
        HttpRequest<BaseModel> request = new HttpRequest<>();
        request.setMethod(Request.Method.POST);
        request.setUrl("https://api.service.example/huotui/reply/remove");
        request.addParam("replyId", String.valueOf(replyId));
        request.setType(new TypeToken<BaseModel>() {}.getType());
        request.setListener(new Response.Listener<BaseModel>() {
            @Override
            public void onResponse(BaseModel response) {
                if (response != null && response.getCode() == 0) {
                    Toast.makeText(getContext(), R.string.toast_delete_success, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getContext(), response != null ? response.getMessage() : getContext().getString(R.string.toast_network_error), Toast.LENGTH_LONG).show();
                }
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
     * Shows at most the first two replies of a comment plus a link to the full reply list; one
     * instance is created per reply container and kept in its tag.
     */
    public class ReplyContentHolder {
        private ReplyItemLikeHolder likeHolder1;
        private ReplyItemLikeHolder likeHolder2;
        public RelativeLayout reply1;
        public RelativeLayout reply2;
        public LinearLayout moreReplyButton;
        public TextView moreReplyText;

        private View itemView;

        public ReplyContentHolder(View itemView) {
            this.itemView = itemView;

            // ButterKnife fills reply1 and reply2 here, so the row holders can only be built after
            // this call.
            ButterKnife.bind(this, itemView);
            likeHolder1 = new ReplyItemLikeHolder(reply1);
            likeHolder2 = new ReplyItemLikeHolder(reply2);
        }

        /**
         * Example: a list of two with replyCount 5 shows both rows and the more button; a list of
         * one shows only row one. A null or empty list hides the whole container, and row two
         * needs both a second item and replyCount above 1.
         */
        public void bind(final CommentBean commentBean) {
            if (commentBean.replyList == null || commentBean.replyList.size() <= 0) {
                itemView.setVisibility(View.GONE);
                return;
            } else {
                itemView.setVisibility(View.VISIBLE);
            }

            reply1.setVisibility(View.VISIBLE);
            likeHolder1.bind(commentBean, commentBean.replyList.get(0));

            if (commentBean.replyList.size() > 1 && commentBean.replyCount > 1) {
                reply2.setVisibility(View.VISIBLE);
                likeHolder2.bind(commentBean, commentBean.replyList.get(1));
            } else {
                reply2.setVisibility(View.GONE);
            }

            if (commentBean.replyCount > 2) {
                moreReplyButton.setVisibility(View.VISIBLE);
                moreReplyButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        bundle.putLong("extra_comment_id", commentBean.commentId);
                        Navigator.openUriWithExtras(getContext(), "lanvarix://list/replies", bundle);
                    }
                });
            } else {
                moreReplyButton.setVisibility(View.GONE);
            }

            // The text is set even when the button is hidden, so it tracks the current count.
            moreReplyText.setText(getContext().getString(R.string.more_reply_format, commentBean.replyCount));
        }

        /**
         * Only stops media in both rows; the ButterKnife view fields stay set.
         */
        public void unbind() {
            likeHolder1.unbind();
            likeHolder2.unbind();
        }
    }

    /**
     * Binds one reply row: author, prefixed text with media, tap and long-press actions and its
     * own like toggle, following the comment branches of the outer bind.
     */
    public class ReplyItemLikeHolder {
        public ImageView avatar;
        public TextView name;
        public LinearLayout replyContentContainer;
        public LinearLayout replyLikeButton;
        public ImageView replyLikeIcon;
        public TextView replyLikeCount;

        private View itemView;
        private MixContentHolder contentHolder;

        public ReplyItemLikeHolder(View itemView) {
            this.itemView = itemView;
            // Must run before the media holder is built, because that holder takes
            // replyContentContainer.
            ButterKnife.bind(this, itemView);
            contentHolder = new MixContentHolder(replyContentContainer, false);
        }

        public void bind(final CommentBean commentBean, final CommentReplyBean reply) {
            if (reply.isAnon == 1) {
                avatar.setImageResource(R.drawable.ic_default_avatar);
                name.setText(R.string.anon_user);
                avatar.setOnClickListener(null);
                name.setOnClickListener(null);
            } else {
                GlideUtils.loadCircleImage(itemView.getContext(), reply.portrait, avatar);
                name.setText(reply.replier);
                View.OnClickListener clickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Bundle bundle = new Bundle();
                        bundle.putString("extra_person_id", String.valueOf(reply.replierId));
                        bundle.putInt("extra_user_type", reply.replierType);
                        bundle.putString("extra_user_key", reply.userUniqueKey);
                        Navigator.openUriWithExtras(view.getContext(), "lanvarix://detail/person", bundle);
                    }
                };

                avatar.setOnClickListener(clickListener);
                name.setOnClickListener(clickListener);
            }

            StringBuilder contentBuilder = new StringBuilder();
            // A reply aimed at another reply starts with a fixed prefix naming that replier.
            if (reply.toReplyInfo != null) {
                contentBuilder.append("回复 ").append(reply.toReplyInfo.toReplierName).append("：");
            }

            View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
                public void onClick(View view) {
                    EventBus.getDefault().post(new TapReplyReplyEvent(commentBean, reply));
                }
            };

            View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // Same rule as for comments, with type 4 and replyId. The position comes from
                    // the presenter's view, the whole reply container, not from the pressed row.
                    if (AppPreferences.isLoggedIn() && TextUtils.equals(String.valueOf(reply.replierId), AppPreferences.getUserProfile().user.id)) {
                        PopupWindow popupWindow = createActionPopup(view.getContext(), reply.replyId, view,
                                R.layout.popup_window_comment_delete, 4);
                        popupWindow.getContentView().measure(0, 0);
                        int[] xy = new int[2];
                        getView().getLocationOnScreen(xy);
                        xy[0] = ScreenUtils.getScreenWidth(view.getContext()) - popupWindow.getContentView().getMeasuredWidth()
                                - view.getContext().getResources().getDimensionPixelOffset(R.dimen.popupwindow_comment_xoff);
                        xy[1] = xy[1] - view.getContext().getResources().getDimensionPixelOffset(R.dimen.popupwindow_comment_yoff);
                        popupWindow.showAtLocation(getView(), Gravity.TOP|Gravity.LEFT, xy[0], xy[1]);
                        dismissAfterDelay(popupWindow);
                    } else {
                        PopupWindow popupWindow = createActionPopup(view.getContext(), reply.replyId, view,
                                R.layout.popup_window_comment_report, 4);
                        popupWindow.getContentView().measure(0, 0);
                        int[] xy = new int[2];
                        getView().getLocationOnScreen(xy);
                        xy[0] = ScreenUtils.getScreenWidth(view.getContext()) - popupWindow.getContentView().getMeasuredWidth()
                                - view.getContext().getResources().getDimensionPixelOffset(R.dimen.popupwindow_comment_xoff);
                        xy[1] = xy[1] - view.getContext().getResources().getDimensionPixelOffset(R.dimen.popupwindow_comment_yoff);
                        popupWindow.showAtLocation(getView(), Gravity.TOP|Gravity.LEFT, xy[0], xy[1]);
                        dismissAfterDelay(popupWindow);
                    }

                    return true;
                }
            };

            // A deleted reply still shows its text and media but gets no tap or long-press
            // listener; a reused row's old ones are cleared.
            if (reply.isDelete == 1) {
                replyContentContainer.setOnClickListener(null);
                replyContentContainer.setOnLongClickListener(null);
                // Only one branch appends, so the prefix and text appear once.
                contentHolder.bindContent(contentBuilder.append(reply.replyContent).toString(), reply.audioUrls, reply.imageList, reply.videoUrls, reply.orderInfo, null);
            } else {
                replyContentContainer.setOnClickListener(clickListener);
                replyContentContainer.setOnLongClickListener(longClickListener);
                contentHolder.bindContent(contentBuilder.append(reply.replyContent).toString(), reply.audioUrls, reply.imageList, reply.videoUrls, reply.orderInfo, clickListener);
            }

            // Deleted replies get no like listener, and a reused row's old one is cleared. Login is
            // checked before network, as for comments.
            if (reply.isDelete != 1) {
                replyLikeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (!AppPreferences.isLoggedIn()) {
                            Navigator.openUri(getContext(), "lanvarix://login");
                            return;
                        }

                        if (!NetworkUtils.isNetworkAvailable()) {
                            Toast.makeText(view.getContext(), R.string.toast_no_network, Toast.LENGTH_LONG).show();
                            return;
                        }

                        String replyId = String.valueOf(reply.replyId);
                        // Same toggle as the comment like button, using the reply flags and reply
                        // requests; e.g. unliking at 1 gives 0 and hides the count.
                        if (!LikeFlagManager.getInstance().isReply(replyId)) {

                            LikeFlagManager.getInstance().markReply(replyId);
                            reply.upCount++;

                            replyLikeIcon.setSelected(true);
                            replyLikeCount.setVisibility(View.VISIBLE);
                            replyLikeCount.setText(NumberUtils.formatCount(reply.upCount));
                            ApiRequests.likeReply(replyId);
                        } else {
                            LikeFlagManager.getInstance().unmarkReply(replyId);
                            reply.upCount = Math.max(0, reply.upCount - 1);
                            replyLikeIcon.setSelected(false);
                            replyLikeCount.setVisibility(reply.upCount > 0 ? View.VISIBLE : View.GONE);
                            replyLikeCount.setText(NumberUtils.formatCount(reply.upCount));
                            ApiRequests.cancelReplyLike(replyId);
                        }
                    }
                });
            } else {
                replyLikeButton.setOnClickListener(null);
            }

            // These run for deleted replies too, so a reused row always shows this reply's flag
            // and count.
            replyLikeIcon.setSelected(LikeFlagManager.getInstance().isReply(String.valueOf(reply.replyId)));
            replyLikeCount.setVisibility(reply.upCount > 0 ? View.VISIBLE : View.GONE);
            replyLikeCount.setText(NumberUtils.formatCount(reply.upCount));
        }

        public void unbind() {
            contentHolder.stopPlayer();
        }
    }
}
