/*
 * Binds one comment row: author avatar and name, the text, voice and media body through a
 * MixContentHolder, and a like toggle, and wires taps to profile navigation, a reply event and
 * long-press popups. A long press shows a delete menu for the signed-in author's own comment and a
 * report menu otherwise. Delete opens a second confirm popup that dims the activity window, and
 * restoreWindowAlpha undoes that dim. Every popup shown from a long press also closes by itself
 * after three seconds through startDismissTimer. Report and delete are POST requests whose outcome
 * is shown only as a toast.
 */
package com.alronor.android.holder;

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
import android.widget.TextView;
import android.widget.Toast;

import app.resources.base.network.HttpRequest;
import app.resources.base.util.NetworkUtils;

import butterknife.ButterKnife;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.alronor.android.o.ApiRequests;
import com.alronor.android.bean.CommentBean;
import com.alronor.android.event.TapReplyCommentEvent;
import com.alronor.android.likes.LikeFlagManager;
import com.alronor.android.n.Navigator;
import com.alronor.android.storage.AppPreferences;
import com.alronor.android.util.GlideUtils;
import com.alronor.android.util.NumberUtils;
import com.alronor.android.util.ScreenUtils;
import com.alronor.base.model.BaseModel;
import com.lanvarix.android.R;

import org.greenrobot.eventbus.EventBus;

public class CommentItemHolder {
    public View itemView;

    /**
     * bind only ever hides this view, when isFeizao is false; it never sets it visible.
     */
    public ImageView feizao;

    public ImageView avatar;

    public TextView name;

    public LinearLayout contentContainer;

    public LinearLayout likeButton;

    public ImageView likeIcon;

    public TextView likeCount;

    /**
     * Renders the comment body inside contentContainer and owns the voice player that release
     * stops.
     */
    private MixContentHolder mixContentHolder;

    /**
     * The public view fields stay null until ButterKnife.bind fills them through
     * CommentItemHolder_ViewBinding.
     */
    public CommentItemHolder(View itemView) {
        this.itemView = itemView;
        ButterKnife.bind(this, itemView);

        // Built after binding because it needs the bound contentContainer; false turns off
        // single-image adaptive sizing on its grid.
        mixContentHolder = new MixContentHolder(contentContainer, false);
    }

    /**
     * Reverses dimWindow by setting window alpha back to 1.0 and clearing FLAG_DIM_BEHIND; the
     * anchor's context must be an Activity or the cast throws ClassCastException.
     */
    private void restoreWindowAlpha(View anchor) {
        final Activity activity = (Activity) anchor.getContext();
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = 1.0f;
        activity.getWindow().setAttributes(lp);
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    /**
     * A null comment hides the whole row and returns before any listener or text is touched.
     */
    public void bind(final CommentBean comment, boolean isFeizao) {
        if (!isFeizao) {
            feizao.setVisibility(View.GONE);
        }

        if (comment == null) {
            itemView.setVisibility(View.GONE);
            return;
        } else {
            itemView.setVisibility(View.VISIBLE);
        }

        // Anonymous comments (isAnon == 1) show the default avatar and label, and clearing both
        // click listeners keeps a reused row from opening the previous author's profile.
        if (comment.isAnon == 1) {
            avatar.setImageResource(R.drawable.ic_default_avatar);
            name.setText(R.string.anon_user);
            avatar.setOnClickListener(null);
            name.setOnClickListener(null);
        } else {
            GlideUtils.loadCircleImage(itemView.getContext(), comment.portrait, avatar);
            name.setText(comment.commentator);
            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The profile screen receives the author's id as a string, the user type and
                    // the user key.
                    Bundle extras = new Bundle();
                    extras.putString("extra_person_id", String.valueOf(comment.commentatorId));
                    extras.putInt("extra_user_type", comment.userType);
                    extras.putString("extra_user_key", comment.userUniqueKey);
                    Navigator.openUriWithExtras(view.getContext(), "lanvarix://detail/person", extras);
                }
            };
            avatar.setOnClickListener(onClickListener);
            name.setOnClickListener(onClickListener);
        }
        // Replying is left to whoever subscribes to TapReplyCommentEvent on the default EventBus;
        // this holder only posts the comment.
        View.OnClickListener replyClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventBus.getDefault().post(new TapReplyCommentEvent(comment));
            }
        };
        // Both branches build, measure, place and time a popup the same way and differ only in the
        // layout they inflate.
        View.OnLongClickListener onLongClickListener = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // 判断是否是登录用户自己的评论,如果是则展示删除，否则展示举报
                if (AppPreferences.isLoggedIn()
                        && TextUtils.equals(String.valueOf(comment.commentatorId), AppPreferences.getUserProfile().user.id)) {
                    // Reached only when someone is logged in and the comment's commentatorId, as a
                    // string, equals the stored profile's user id; logged-out users always get the
                    // report menu.
                    PopupWindow popupWindow = createCommentPopup(v.getContext(), comment.commentId, v, R.layout.popup_window_comment_delete);
                    // Measuring with unspecified specs gives the popup a width before it is shown,
                    // which the x position below needs.
                    popupWindow.getContentView().measure(0, 0);
                    int[] loc = new int[2];
                    contentContainer.getLocationOnScreen(loc);
                    // The x value puts the popup's right edge xoff pixels from the screen's right
                    // edge: screen 1080, popup 300, xoff 40 gives x = 740.
                    loc[0] = ScreenUtils.getScreenWidth(v.getContext()) - popupWindow.getContentView().getMeasuredWidth()
                            - v.getContext().getResources().getDimensionPixelOffset(R.dimen.popupwindow_comment_xoff);
                    // y starts at the container's top on screen and is moved up by yoff, so the
                    // menu sits just above the comment.
                    loc[1] -= v.getContext().getResources().getDimensionPixelOffset(R.dimen.popupwindow_comment_yoff);
                    popupWindow.showAtLocation(contentContainer, Gravity.TOP | Gravity.LEFT, loc[0], loc[1]);
                    startDismissTimer(popupWindow, v);
                    // Returning true consumes the long press, so no click and no reply follows it.
                    return true;
                }

                PopupWindow popupWindow = createCommentPopup(v.getContext(), comment.commentId, v, R.layout.popup_window_comment_report);
                popupWindow.getContentView().measure(0, 0);
                int[] loc = new int[2];
                contentContainer.getLocationOnScreen(loc);
                loc[0] = ScreenUtils.getScreenWidth(v.getContext()) - popupWindow.getContentView().getMeasuredWidth()
                        - v.getContext().getResources().getDimensionPixelOffset(R.dimen.popupwindow_comment_xoff);
                loc[1] -= v.getContext().getResources().getDimensionPixelOffset(R.dimen.popupwindow_comment_yoff);
                popupWindow.showAtLocation(contentContainer, Gravity.TOP | Gravity.LEFT, loc[0], loc[1]);
                startDismissTimer(popupWindow, v);
                return true;
            }
        };
        // Deleted comments get neither reply nor long-press: a reused row's listeners are cleared,
        // and bindContent gets a null listener, so tapping the text does not reply either.
        if (comment.isDelete != 1) {
            contentContainer.setOnClickListener(replyClickListener);
            contentContainer.setOnLongClickListener(onLongClickListener);
            // The text view has its own click listener and so takes the touch itself; giving it
            // the same long-press listener lets a press on the text open the menu too.
            contentContainer.findViewById(R.id.content).setOnLongClickListener(onLongClickListener);
            // The reply listener is also passed down so tapping the body text replies.
            mixContentHolder.bindContent(comment.comment, comment.audioUrls, comment.imageList, comment.videoUrls, comment.orderInfo,
                    replyClickListener);
        } else {
            contentContainer.setOnClickListener(null);
            contentContainer.setOnLongClickListener(null);
            contentContainer.findViewById(R.id.content).setOnLongClickListener(null);
            mixContentHolder.bindContent(comment.comment, comment.audioUrls, comment.imageList, comment.videoUrls, comment.orderInfo, null);
        }

        // Deleted comments get no like listener; a reused row's old one is cleared.
        if (comment.isDelete != 1) {
            // The like toggle updates the screen first and then sends the request; nothing rolls
            // the count back if the request fails.
            likeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Without a login the tap only opens the login route and changes no state.
                    if (!AppPreferences.isLoggedIn()) {
                        Navigator.openUri(view.getContext(), "lanvarix://login");
                        return;
                    }

                    // Offline taps show a toast and leave the like state untouched.
                    if (!NetworkUtils.isNetworkAvailable()) {
                        Toast.makeText(view.getContext(), R.string.toast_no_network, Toast.LENGTH_LONG).show();
                        return;
                    }

                    String commentId = String.valueOf(comment.commentId);

                    // LikeFlagManager holds the local liked flag keyed by the comment id string,
                    // so liked state survives rebinding the row.
                    if (!LikeFlagManager.getInstance().isComment(commentId)) {
                        // 标记点赞
                        LikeFlagManager.getInstance().markComment(commentId);
                        // The count is changed on the bean itself, so binding the same bean again
                        // shows the new number.
                        comment.upCount++;
                        likeIcon.setSelected(true);
                        likeCount.setVisibility(View.VISIBLE);
                        likeCount.setText(NumberUtils.formatCount(comment.upCount));
                        ApiRequests.likeComment(commentId);
                    } else {
                        // 取消点赞标记
                        LikeFlagManager.getInstance().unmarkComment(commentId);
                        // Clamped at zero: a locally liked comment whose count is 0 goes to 0, not
                        // -1.
                        comment.upCount = Math.max(0, comment.upCount - 1);
                        likeIcon.setSelected(false);
                        likeCount.setVisibility(comment.upCount > 0 ? View.VISIBLE : View.GONE);
                        likeCount.setText(NumberUtils.formatCount(comment.upCount));
                        ApiRequests.cancelCommentLike(commentId);
                    }
                }
            });
        } else {
            likeButton.setOnClickListener(null);
        }

        // Applied to deleted comments too, so their like state and count still show even though
        // tapping does nothing.
        likeIcon.setSelected(LikeFlagManager.getInstance().isComment(String.valueOf(comment.commentId)));
        likeCount.setVisibility(comment.upCount > 0 ? View.VISIBLE : View.GONE);
        likeCount.setText(NumberUtils.formatCount(comment.upCount));
    }

    /**
     * Stops any voice clip the body holder is playing and frees its player.
     */
    public void release() {
        mixContentHolder.stopPlayer();
    }

    /**
     * One builder serves both menu layouts: the report and delete handlers are wired only when the
     * inflated layout holds R.id.report or R.id.delete_button.
     */
    private PopupWindow createCommentPopup(Context context, final Long commentId, final View anchor, int layoutResourceId) {
        final PopupWindow popup = new PopupWindow(context);

        LinearLayout layout = new LinearLayout(anchor.getContext());
        View popupView = LayoutInflater.from(anchor.getContext()).inflate(layoutResourceId, null);
        if (popupView.findViewById(R.id.report) != null) {
            popupView.findViewById(R.id.report).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The menu closes at once; the report result arrives later as a toast.
                    reportComment(3, commentId, v);
                    popup.dismiss();
                }
            });
        }
        if (popupView.findViewById(R.id.delete_button) != null) {
            popupView.findViewById(R.id.delete_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    // Tapping delete swaps the menu for a confirm popup rather than deleting right
                    // away.
                    final PopupWindow popupWindow = createConfirmPopup(view.getContext(), commentId, anchor);
                    popupWindow.getContentView().measure(0, 0);
                    int[] loc = new int[2];
                    view.getLocationOnScreen(loc);
                    // Half of screen size minus popup size centres the popup: on a 1080 by 1920
                    // screen a 600 by 400 popup gets x = 240 and y = 760 from the bottom.
                    loc[0] = ScreenUtils.getScreenWidth(view.getContext()) - popupWindow.getContentView().getMeasuredWidth();
                    loc[1] = ScreenUtils.getScreenHeight(view.getContext()) - popupWindow.getContentView().getMeasuredHeight();
                    popupWindow.showAtLocation(anchor, Gravity.LEFT | Gravity.BOTTOM, loc[0] / 2, loc[1] / 2);
                    startDismissTimer(popupWindow, view);
                    // The dim is undone by the confirm popup's buttons or by its three-second
                    // timer.
                    dimWindow(anchor);
                    popup.dismiss();
                }
            });
        }
        layout.addView(popupView);
        popup.setContentView(layout);
        // Focusable, outside-touchable and a non-null background together let a touch outside the
        // popup dismiss it.
        popup.setFocusable(true);
        popup.setTouchable(true);
        popup.setOutsideTouchable(true);
        popup.setBackgroundDrawable(new BitmapDrawable());
        return popup;
    }

    /**
     * Builds the delete confirmation; both buttons restore the window alpha before closing, and
     * confirm first checks the network.
     */
    private PopupWindow createConfirmPopup(Context context, final Long commentId, final View anchor) {
        final PopupWindow popup = new PopupWindow(context);

        LinearLayout layout = new LinearLayout(context);
        View popupView = LayoutInflater.from(context).inflate(R.layout.popup_window_confirm, null);
        popupView.findViewById(R.id.confirm_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When offline, the toast shows and the popup stays open with the window still
                // dimmed.
                if (!NetworkUtils.isNetworkAvailable()) {
                    Toast.makeText(view.getContext(), R.string.toast_no_network, Toast.LENGTH_LONG).show();
                    return;
                }
                // The delete request goes out only for a logged-in user; the popup closes and the
                // dim clears either way.
                if (AppPreferences.isLoggedIn()) {
                    deleteComment(commentId, anchor);
                }
                restoreWindowAlpha(anchor);
                popup.dismiss();
            }
        });
        popupView.findViewById(R.id.cancel_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                restoreWindowAlpha(anchor);
                popup.dismiss();
            }
        });
        layout.addView(popupView);
        popup.setContentView(layout);
        popup.setFocusable(true);
        popup.setTouchable(true);
        popup.setOutsideTouchable(true);
        popup.setBackgroundDrawable(new BitmapDrawable());
        return popup;
    }

    /**
     * A 3000 ms CountDownTimer whose ticks do nothing; only onFinish matters, where it restores
     * the window alpha and dismisses the popup, which also clears the dim left by a confirm popup.
     */
    private void startDismissTimer(final PopupWindow popupWindow, final View view) {
        new CountDownTimer(3000, 10) {

            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                restoreWindowAlpha(view);
                popupWindow.dismiss();
            }
        }.start();
    }

    /**
     * Dims the host activity to 0.6 alpha with FLAG_DIM_BEHIND while the confirm popup is up.
     */
    private void dimWindow(View anchor) {
        final Activity activity = (Activity) anchor.getContext();
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = 0.6f;
        activity.getWindow().setAttributes(lp);
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    /**
     * Posts a report with type and subject as string parameters and parses the reply as BaseModel;
     * code 0 shows the success toast, any other code shows the server message, a null reply shows
     * nothing, and a Volley error shows the network-error toast.
     */
    private void reportComment(Integer type, Long subject, final View view) {
        HttpRequest<BaseModel> request = new HttpRequest<BaseModel>();
        request.setMethod(Request.Method.POST);
        request.setUrl("https://api.service.example/app/api/tip/off/content/save");
        request.addParam("type", String.valueOf(type));
        request.addParam("subject", String.valueOf(subject));
        request.setType(new TypeToken<BaseModel>() {
        }.getType());
        request.setListener(new Response.Listener<BaseModel>() {
            @Override
            public void onResponse(BaseModel response) {
                if (response != null && response.getCode() == 0) {
                    Toast.makeText(view.getContext(), R.string.toast_report_success, Toast.LENGTH_LONG).show();
                } else if (response != null) {
                    Toast.makeText(view.getContext(), response.getMessage(), Toast.LENGTH_LONG).show();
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
     * Same request pattern as reportComment, keyed by commentId; on success only a toast appears,
     * and nothing here removes or rebinds the row.
     */
    private void deleteComment(Long commentId, final View view) {
        HttpRequest<BaseModel> request = new HttpRequest<BaseModel>();
        request.setMethod(Request.Method.POST);
        request.setUrl("https://api.service.example/app/comment/remove");
        request.addParam("commentId", String.valueOf(commentId));
        request.setType(new TypeToken<BaseModel>() {
        }.getType());
        request.setListener(new Response.Listener<BaseModel>() {
            @Override
            public void onResponse(BaseModel response) {
                if (response != null && response.getCode() == 0) {
                    Toast.makeText(view.getContext(), R.string.toast_delete_success, Toast.LENGTH_LONG).show();
                } else if (response != null) {
                    Toast.makeText(view.getContext(), response.getMessage(), Toast.LENGTH_LONG).show();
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
}
