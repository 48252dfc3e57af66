/*
 * Attaches a pop-up menu to a feed's add_menu button: the feed's author gets a menu with delete,
 * and anyone else gets the anonymous-feed layout. createMenuPopup wires whichever follow, report
 * and delete buttons the layout contains. Delete opens a centred confirm popup that dims the
 * window, and confirming sends the delete request, whose success posts RemoveFeedEvent. Every
 * popup shown closes on its own after three seconds, and that timer also restores the window
 * alpha, so dimming and restoring stay paired.
 */
package com.alronor.android.presenter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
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

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.alronor.android.o.ApiRequests;
import com.alronor.android.bean.UgcFeedBean;
import com.alronor.android.event.RemoveFeedEvent;
import com.alronor.android.likes.LikeFlagManager;
import com.alronor.android.storage.AppPreferences;
import com.alronor.android.util.ScreenUtils;
import com.alronor.base.model.BaseModel;
import com.alronor.base.model.Model;
import com.lanvarix.android.R;

import org.greenrobot.eventbus.EventBus;

import app.resources.base.network.HttpRequest;
import base.framework.core.presenter.BasePresenter;
import app.resources.base.util.NetworkUtils;

/**
 * 弹出菜单
 */

public class FeedMenuPresenter extends BasePresenter {

    /**
     * Lowers the whole activity window to 60% alpha while the confirm popup is up. getContext must
     * return an Activity, or the cast fails.
     */
    private void dimBackground() {
        Activity activity = (Activity) getContext();
        WindowManager.LayoutParams layoutParams = activity.getWindow().getAttributes();
        layoutParams.alpha = 0.6f;
        activity.getWindow().setAttributes(layoutParams);
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    /**
     * Undoes dimBackground. Calling it when nothing was dimmed only resets alpha to 1 and clears
     * the dim flag.
     */
    private void restoreBackground() {
        Activity activity = (Activity) getContext();
        WindowManager.LayoutParams layoutParams = activity.getWindow().getAttributes();
        layoutParams.alpha = 1f;
        activity.getWindow().setAttributes(layoutParams);
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    @Override
    protected void bind(Model model) {
        final UgcFeedBean feed = (UgcFeedBean) model.getContent();
        if (getView().getId() == R.id.add_menu) {
            // The owner check compares the author id, as a string, with the logged-in user's id. A
            // logged-out user always gets the anonymous menu.
            if (AppPreferences.isLoggedIn() &&
                    TextUtils.equals(String.valueOf(feed.author.authorId), AppPreferences.getUserProfile().user.id)) {
                getView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PopupWindow popup = createMenuPopup(getContext(), feed.id, R.layout.popup_window_delete);
                        popup.getContentView().measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                        int[] location = new int[2];
                        getView().getLocationOnScreen(location);
                        // The popup's right edge sits popupwindow_xoff from the screen's right
                        // edge, and its top sits popupwindow_yoff below the button. With a 1080 px
                        // screen, a 300 px popup and a 20 px offset, x is 1080 - 300 - 20 = 760.
                        // The content is measured first because getMeasuredWidth is 0 until then.
                        location[0] = ScreenUtils.getScreenWidth(getContext()) - popup.getContentView().getMeasuredWidth() - getContext().getResources().getDimensionPixelOffset(R.dimen.popupwindow_xoff);
                        location[1] += getContext().getResources().getDimensionPixelOffset(R.dimen.popupwindow_yoff);
                        // TOP|LEFT gravity makes the coordinates absolute offsets from the
                        // screen's top-left corner.
                        popup.showAtLocation(getView(), Gravity.TOP | Gravity.LEFT, location[0], location[1]);
                        dismissAfterDelay(popup);
                    }
                });
            } else {
                getView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PopupWindow popup = createMenuPopup(getContext(), feed.id, R.layout.popup_window_anonymous_feed);
                        popup.getContentView().measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                        int[] location = new int[2];
                        getView().getLocationOnScreen(location);
                        location[0] = ScreenUtils.getScreenWidth(getContext()) - popup.getContentView().getMeasuredWidth() - getContext().getResources().getDimensionPixelOffset(R.dimen.popupwindow_xoff);
                        location[1] += getContext().getResources().getDimensionPixelOffset(R.dimen.popupwindow_yoff);
                        popup.showAtLocation(getView(), Gravity.TOP | Gravity.LEFT, location[0], location[1]);
                        dismissAfterDelay(popup);
                    }
                });
            }
        }
    }

    /**
     * Builds a popup from resId wrapped in a LinearLayout. Each of the three buttons is wired only
     * when its id exists in that layout, so one method serves both the owner and anonymous
     * layouts.
     */
    private PopupWindow createMenuPopup(Context context, final Long id, int resId) {
        final String idText = String.valueOf(id);
        final PopupWindow popup = new PopupWindow(context);
        LinearLayout parent = new LinearLayout(getContext());
        View layout = LayoutInflater.from(getContext()).inflate(resId, null);
        if (layout.findViewById(R.id.follow_button) != null) {
            TextView textView = layout.findViewById(R.id.follow_text);
            // The label reflects the local follow flag at the moment the popup is built.
            if (LikeFlagManager.getInstance().isFeedFollow(idText)) {
                textView.setText(R.string.menu_cancel_follow);
            } else {
                textView.setText(R.string.menu_follow_feed);
            }
            layout.findViewById(R.id.follow_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!NetworkUtils.isNetworkAvailable()) {
                        Toast.makeText(v.getContext(), R.string.toast_no_network, Toast.LENGTH_LONG).show();
                        return;
                    }
                    // The local flag is flipped right after the request is issued, without waiting
                    // for its result. An offline tap returns early and leaves the popup open.
                    if (LikeFlagManager.getInstance().isFeedFollow(idText)) {
                        ApiRequests.collectArticleType7(idText);
                        LikeFlagManager.getInstance().unmarkFeedFollow(idText);
                    } else {
                        ApiRequests.collectArticleType6(idText);
                        LikeFlagManager.getInstance().markFeedFollow(idText);
                    }
                    popup.dismiss();
                }
            });
        }
        if (layout.findViewById(R.id.report_button) != null) {
            layout.findViewById(R.id.report_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reports always use reason 0.
                    reportContent(0, idText);
                    popup.dismiss();
                }
            });
        }
        if (layout.findViewById(R.id.delete_button) != null) {
            layout.findViewById(R.id.delete_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PopupWindow confirmPopup = createConfirmPopup(getContext(), id);
                    confirmPopup.getContentView().measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                    int[] location = new int[2];
                    getView().getLocationOnScreen(location);
                    // Subtracting the popup size and halving the result centres the popup. A 1080
                    // px wide screen and a 600 px popup give x = (1080 - 600) / 2 = 240. The same
                    // halving of the height difference, measured from the bottom, centres it
                    // vertically.
                    location[0] = ScreenUtils.getScreenWidth(getContext()) - confirmPopup.getContentView().getMeasuredWidth();
                    location[1] = ScreenUtils.getScreenHeight(getContext()) - confirmPopup.getContentView().getMeasuredHeight();
                    confirmPopup.showAtLocation(getView(), Gravity.BOTTOM | Gravity.LEFT, location[0] / 2, location[1] / 2);
                    // The confirm popup also closes on its own after three seconds, and the timer
                    // then restores the background, so an unanswered prompt does not leave the
                    // window dimmed.
                    dismissAfterDelay(confirmPopup);
                    dimBackground();
                    popup.dismiss();
                }
            });
        }
        parent.addView(layout);

        popup.setContentView(parent);
        popup.setFocusable(true);
        popup.setTouchable(true);
        popup.setOutsideTouchable(true);
        popup.setBackgroundDrawable(new BitmapDrawable());
        return popup;
    }

    /**
     * Confirm and cancel both restore the background and dismiss the popup, and confirm sends the
     * delete only when logged in. When offline, confirm returns early and keeps the popup and the
     * dim until the timer ends.
     */
    private PopupWindow createConfirmPopup(Context context, final Long id) {
        final PopupWindow popup = new PopupWindow(context);
        LinearLayout parent = new LinearLayout(getContext());
        View layout = LayoutInflater.from(getContext()).inflate(R.layout.popup_window_confirm, null);
        layout.findViewById(R.id.confirm_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!NetworkUtils.isNetworkAvailable()) {
                    Toast.makeText(v.getContext(), R.string.toast_no_network, Toast.LENGTH_LONG).show();
                    return;
                }
                if (AppPreferences.isLoggedIn()) {
                    deleteFeed(AppPreferences.getUserProfile().user.id, id);
                }
                restoreBackground();
                popup.dismiss();
            }
        });
        layout.findViewById(R.id.cancel_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                restoreBackground();
                popup.dismiss();
            }
        });
        parent.addView(layout);

        popup.setContentView(parent);
        popup.setFocusable(true);
        popup.setTouchable(true);
        popup.setOutsideTouchable(true);
        popup.setBackgroundDrawable(new BitmapDrawable());
        return popup;
    }

    /**
     * Counts down 3000 ms with 10 ms ticks that do nothing. When it finishes, it restores the
     * background and dismisses the given popup.
     */
    private void dismissAfterDelay(final PopupWindow popup) {
        new CountDownTimer(3000, 10) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                restoreBackground();
                popup.dismiss();
            }
        }.start();
    }

    /**
     * Posts a content report with the reason as type and the feed id as subject. Code 0 means
     * success, and any other code shows the server's message. A null body or a transport error
     * shows the network error toast.
     */
    private void reportContent(Integer reason, String id) {
        HttpRequest<BaseModel> request = new HttpRequest<>();
        request.setMethod(Request.Method.POST);
        request.setUrl("https://api.app.example/huotui/api/tip/off/content/save");
        request.addParam("type", String.valueOf(reason));
        request.addParam("subject", id);
        request.setType(new TypeToken<BaseModel>() {}.getType());
        request.setListener(new Response.Listener<BaseModel>() {
            @Override
            public void onResponse(BaseModel model) {
                if (model != null && model.getCode() == 0) {
                    Toast.makeText(getContext(), R.string.toast_report_success, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getContext(), model == null ? getContext().getString(R.string.toast_network_error) : model.getMessage(), Toast.LENGTH_LONG).show();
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
     * Deletes the article for userId. On code 0 it posts RemoveFeedEvent with the id as a string
     * so listeners can drop the item; otherwise it shows the same error toasts as reportContent.
     */
    private void deleteFeed(String userId, final Long id) {
        HttpRequest<BaseModel> request = new HttpRequest<>();
        request.setMethod(Request.Method.POST);
        request.setUrl("https://api.app.example/huotui/api/ugc/article/v2/delete");
        request.addParam("userId", userId);
        request.addParam("articleId", String.valueOf(id));
        request.setType(new TypeToken<BaseModel>() {}.getType());
        request.setListener(new Response.Listener<BaseModel>() {
            @Override
            public void onResponse(BaseModel model) {
                if (model != null && model.getCode() == 0) {
                    EventBus.getDefault().post(new RemoveFeedEvent(String.valueOf(id)));
                    Toast.makeText(getContext(), R.string.toast_delete_success, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getContext(), model == null ? getContext().getString(R.string.toast_network_error) : model.getMessage(), Toast.LENGTH_LONG).show();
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
}
