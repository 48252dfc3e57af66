/*
 * Shows a user's profile page, sending the id, type and optional key from the fragment arguments.
 * onViewCreated reads the arguments and starts a POST for the author info. A successful response
 * fills authorInfo, then updateView renders the header and follow button and setupTabs adds the
 * articles and comments tabs once. Follow, unfollow and report requests run from button and menu
 * clicks. Follow and unfollow patch authorInfo locally and broadcast a FollowChangedEvent on
 * EventBus. The subscriber methods reload the profile when such events concern this person or the
 * logged-in user's own page.
 */
package com.alronor.android.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.resources.base.network.HttpRequest;
import lib.common.base.tab.TabInfo;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alronor.android.bean.AuthorInfoBean;
import com.alronor.android.bean.ImageMetaBean;
import com.alronor.android.bean.MediaMetaBean;
import com.alronor.android.bean.UserProfileBean;
import com.alronor.android.event.FollowChangedEvent;
import com.alronor.android.n.Navigator;
import com.alronor.android.storage.AppPreferences;
import com.alronor.android.util.GlideUtils;
import com.alronor.android.util.ScreenUtils;
import com.alronor.android.util.ViewPositionHelper;
import com.alronor.base.activity.ToolbarActivity;
import com.alronor.base.fragment.TabFragment;
import com.alronor.base.model.BaseModel;
import com.alronor.base.model.ContentModel;
import com.lanvarix.android.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DetailPersonFragment extends TabFragment {

  /**
   * Shows the user's portrait, and also supplies the on-screen positions that clickAvatar hands to
   * the media viewer.
   */
  ImageView avatarView;

  //性别
  ImageView genderView;
  //年龄
  TextView ageView;
  //星座
  TextView constellationView;
  //地点
  TextView placeView;

  //信息面板View
  LinearLayout infoPanelView;
  //左按钮view
  TextView leftButtonView;
  //右按钮view
  TextView rightButtonView;

  /**
   * Shows the user's introduction text, or a fixed placeholder string when the introduction is
   * empty.
   */
  TextView briefView;

  /**
   * The id of the profile being shown. Comparing it with the logged-in user's id decides between
   * the own-profile layout (edit button, no report menu) and the other-user layout.
   */
  private String personId;

  /**
   * Sent as a string with every request and copied into each tab's arguments.
   */
  private int userType;

  /**
   * Optional: requests carry it only when it is non-empty, and the tabs receive an empty string in
   * place of null.
   */
  private String userKey;

  /**
   * Null until the first successful load. clickAvatar, clickLeftButton and updateFollowButton test
   * for null. updateView and the follow callbacks use it unchecked, because they only run after a
   * load has set it.
   */
  private AuthorInfoBean authorInfo;

  @Override
  protected int getLayoutId() {
    return R.layout.fragment_detail_person;
  }

  @Override
  protected boolean isPageTrackingEnabled() {
    return false;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // The arguments must be read before loadAuthorInfo, since the request sends personId, userType
    // and userKey.
    personId = getStringArg("extra_person_id");
    userType = getIntArg("extra_user_type");
    userKey = getStringArg("extra_user_key");
    loadAuthorInfo();
  }

  /**
   * Renders everything derived from authorInfo. It is called again after every reload and after
   * each follow change, so it must leave no stale text or visibility behind. It re-installs the
   * menu listener each time.
   */
  private void updateView() {
    ((ToolbarActivity)getActivity()).setTitleText(authorInfo.userNickname);

    // The report menu appears only for a logged-in viewer looking at someone else's profile;
    // logged-out viewers and the user's own page get no menu.
    if(AppPreferences.isLoggedIn() && !TextUtils.equals(personId, AppPreferences.getUserProfile().user.id)) {
      ((ToolbarActivity)getActivity()).setMenuResId(R.menu.toolbar_menu);
      ((ToolbarActivity)getActivity()).getToolbar().setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
          PopupWindow popupWindow = createReportPopup(getContext(), personId, authorInfo.userNickname);
          // The popup content is measured before showing, so that getMeasuredWidth below holds a
          // real value for right-aligning it.
          popupWindow.getContentView().measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
          int location[] = new int[2];
          ((ToolbarActivity)getActivity()).getToolbar().getLocationOnScreen(location);
          // x = screen width − popup width − horizontal offset. For example, 1080 − 300 − 20 =
          // 760, which places the popup's right edge 20px from the screen's right edge.
          location[0] = ScreenUtils.getScreenWidth(getContext()) - popupWindow.getContentView().getMeasuredWidth() - getContext().getResources().getDimensionPixelOffset(R.dimen.popupwindow_detail_xoff);
          // y is the toolbar's top on screen plus a vertical offset taken from resources.
          location[1] = location[1] + getContext().getResources().getDimensionPixelOffset(R.dimen.popupwindow_detail_yoff);
          popupWindow.showAtLocation(((ToolbarActivity)getActivity()).getToolbar(), Gravity.TOP | Gravity.LEFT, location[0], location[1]);
          dismissAfterDelay(popupWindow);
          return false;
        }
      });
    }

    GlideUtils.loadCircleImage(getContext(), authorInfo.userPortrait, avatarView);

    // TextUtils.isEmpty is true for both null and "", so either case shows the signature
    // placeholder.
    if(TextUtils.isEmpty(authorInfo.userIntroduction)) {
      briefView.setText(R.string.signature_empty);
    } else {
      briefView.setText(authorInfo.userIntroduction);
    }
    //更新关注按钮
    updateFollowButton();

    // An age of zero or below hides the whole info panel, including gender, zodiac and city, even
    // if those fields have values.
    if(authorInfo.age > 0) {
      infoPanelView.setVisibility(View.VISIBLE);
      //性别
      if(authorInfo.sex == 1) {
        genderView.setVisibility(View.VISIBLE);
        genderView.setSelected(false);
      } else if(authorInfo.sex == 0) {
        genderView.setVisibility(View.VISIBLE);
        genderView.setSelected(true);
      } else {
        genderView.setVisibility(View.GONE);
      }

      // 年龄
      ageView.setText(getString(R.string.age_format, authorInfo.age));
      // 星座
      constellationView.setText(!TextUtils.isEmpty(authorInfo.zodiac) ? authorInfo.zodiac : "");
      // 城市
      placeView.setText(!TextUtils.isEmpty(authorInfo.city) ? authorInfo.city : "");
    } else {
      infoPanelView.setVisibility(View.GONE);
    }
  }


  /**
   * On your own page, the left button becomes an unselected edit button. For another user it shows
   * "followed" (unselected) when followType is 1 and "follow" (selected) for any other value. The
   * right button is always hidden. If it is not your page and authorInfo is still null, nothing
   * changes.
   */
  private void updateFollowButton() {
    if(AppPreferences.isLoggedIn() && TextUtils.equals(personId, AppPreferences.getUserProfile().user.id)) {
      //更新左按钮
      leftButtonView.setSelected(false);
      leftButtonView.setVisibility(View.VISIBLE);
      leftButtonView.setText(R.string.edit_profile);
      rightButtonView.setVisibility(View.GONE);
    } else if(authorInfo != null) {
      leftButtonView.setVisibility(View.VISIBLE);
      rightButtonView.setVisibility(View.GONE);
      if(authorInfo.followType == 1) {
        leftButtonView.setSelected(false);
        leftButtonView.setText(R.string.followed);
      } else {
        leftButtonView.setSelected(true);
        leftButtonView.setText(R.string.follow);
      }
    }
  }

  /**
   * Opens the media viewer on a one-item list built from the portrait URL, serialized with Gson,
   * at index 0. It passes the avatar's screen positions and sets overridePendingTransition(0, 0)
   * so the activity switch has no default animation. Does nothing before the profile has loaded.
   */
  void clickAvatar() {
    if(authorInfo != null) {
      Bundle bundle = new Bundle();
      List<MediaMetaBean> medias = new ArrayList<>();
      ImageMetaBean imageMetaBean = new ImageMetaBean();
      imageMetaBean.imageUrl = authorInfo.userPortrait;
      medias.add(new MediaMetaBean(imageMetaBean));
      bundle.putString("extra_medias", new Gson().toJson(medias));
      bundle.putInt("extra_index", 0);
      bundle.putStringArrayList("extra_positions", ViewPositionHelper.getPositions(avatarView));
      Navigator.openUriWithExtras(getContext(), "lanvarix://screen/medias", bundle);
      getActivity().overridePendingTransition(0, 0);
    }
  }

  /**
   * A logged-out user is sent to login and the method returns early, so getUserProfile() is only
   * reached when logged in. On your own page this opens basic-profile editing with the current
   * profile. Otherwise followType 1 asks for confirmation before unfollowing, 0 follows at once,
   * and any other value does nothing.
   */
  void clickLeftButton() {
    if(!AppPreferences.isLoggedIn()) {
      Navigator.openUri(getContext(), "lanvarix://login");

      return;
    }
    if(TextUtils.equals(personId, AppPreferences.getUserProfile().user.id)) {
      Bundle bundle = new Bundle();
      bundle.putSerializable("extra_user_profile", AppPreferences.getUserProfile());
      Navigator.openUriWithExtras(getContext(), "lanvarix://user_guide/create_basic", bundle);
    } else if(authorInfo != null) {
      if(authorInfo.followType == 1) {
        new AlertDialog.Builder(getContext())
            .setMessage(R.string.alert_unfollow_title)
            .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                unfollowUser(personId);
              }
            })
            .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
              }
            })
            .show();
      } else if(authorInfo.followType == 0) {
        followUser(personId);
      }
    }
  }

  void clickRightButton() {

  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onMessageEvent(FollowChangedEvent event){
    // On your own page, any follow change may affect the shown data, so every event reloads it;
    // for another user, only an event about this same person does.
    if(AppPreferences.isLoggedIn() && TextUtils.equals(personId, AppPreferences.getUserProfile().user.id)) {
      loadAuthorInfo();
    } else if(TextUtils.equals(personId, event.userId)){
      loadAuthorInfo();
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onMessageEvent(UserProfileBean profile){
    // A profile update matters only when this page shows the logged-in user, so other users' pages
    // ignore it.
    if(AppPreferences.isLoggedIn() && TextUtils.equals(personId, AppPreferences.getUserProfile().user.id)) {
      loadAuthorInfo();
    }
  }

  /**
   * 加载作者信息
   */
  private void loadAuthorInfo() {
    // The endpoint depends on login state when the request is built. userKey is added only if
    // non-empty, at any point before send(). The TypeToken keeps the generic
    // ContentModel<AuthorInfoBean> type, which erasure would otherwise lose, so Gson can parse the
    // nested data.
    HttpRequest<ContentModel<AuthorInfoBean>> request = new HttpRequest<>();
    request.setMethod(Request.Method.POST);
    request.setUrl(AppPreferences.isLoggedIn() ? "https://api.service.example/huotui/api/author/info" : "https://api.service.example/huotui/anon/author/info");
    request.addParam("userId", personId);
    request.addParam("userType", String.valueOf(userType));
    request.setType(new TypeToken<ContentModel<AuthorInfoBean>>(){}.getType());
    request.setListener(new Response.Listener<ContentModel<AuthorInfoBean>>() {
      @Override public void onResponse(ContentModel<AuthorInfoBean> response) {
        // The response can arrive after the fragment has left its activity; returning here avoids
        // touching views and getContext() in that state.
        if(!isAdded()){
          return;
        }
        // Only code 0 with non-null data replaces authorInfo; any other response leaves the
        // previous state and view as they were.
        if(response != null && response.getCode() == 0 && response.getData() != null) {
          authorInfo = response.getData();

          updateView();
          // Tabs are set up after the view is updated; setupTabs ignores every load after the
          // first.
          setupTabs();
        }
      }
    });
    request.setErrorListener(new Response.ErrorListener() {
      @Override public void onErrorResponse(VolleyError error) {
      }
    });
    if(!TextUtils.isEmpty(userKey)){
      request.addParam("userKey", userKey);
    }
    request.send();
  }

  /**
   * 关注用户
   */
  private void followUser(final String userId){
    // Follows the given user. On code 0 it marks authorInfo as followed, adds one fan, re-renders
    // and broadcasts the change. A non-zero code shows the server's message, while a null response
    // or a transport error shows the network-error toast.
    HttpRequest<BaseModel> request = new HttpRequest<>();
    request.setMethod(Request.Method.POST);
    request.setUrl("https://api.service.example/huotui/api/author/follow");
    request.addParam("userId", userId);
    request.addParam("userType", String.valueOf(userType));
    request.setType(new TypeToken<BaseModel>(){}.getType());
    request.setListener(new Response.Listener<BaseModel>() {
      @Override public void onResponse(BaseModel response) {
        if(!isAdded()){
          return;
        }
        if (response != null && response.getCode() == 0) {
          authorInfo.followType = 1;
          authorInfo.fansCount += 1;

          updateView();

          // Every EventBus subscriber receives this, including this fragment's own onMessageEvent
          // if it is registered, which matches the userId and reloads from the server.
          EventBus.getDefault().post(new FollowChangedEvent(userId));

        } else {
          showToast(response == null ? getString(R.string.toast_network_error) : response.getMessage(), true);
        }
      }
    });
    request.setErrorListener(new Response.ErrorListener() {
      @Override public void onErrorResponse(VolleyError error) {
        showToastRes(R.string.toast_network_error, true);
      }
    });
    if(!TextUtils.isEmpty(userKey)){
      request.addParam("userKey", userKey);
    }
    request.send();
  }

  /**
   * 取消关注用户
   */
  private void unfollowUser(final String userId){
    // The mirror of followUser. On success it sets followType to 0 and removes one fan before
    // re-rendering and broadcasting.
    HttpRequest<BaseModel> request = new HttpRequest<>();
    request.setMethod(Request.Method.POST);
    request.setUrl("https://api.service.example/huotui/api/author/cancel/follow");
    request.addParam("userId", userId);
    request.addParam("userType", String.valueOf(userType));
    request.setType(new TypeToken<BaseModel>(){}.getType());
    request.setListener(new Response.Listener<BaseModel>() {
      @Override public void onResponse(BaseModel response) {
        if(!isAdded()){
          return;
        }
        if (response != null && response.getCode() == 0) {
          authorInfo.followType = 0;
          // The fan count is clamped at zero: a count of 0 gives max(−1, 0) = 0, never a negative
          // number.
          authorInfo.fansCount = Math.max(authorInfo.fansCount - 1, 0);

          updateView();

          EventBus.getDefault().post(new FollowChangedEvent(userId));
        } else {
          showToast(response == null ? getString(R.string.toast_network_error) : response.getMessage(), true);
        }
      }
    });
    request.setErrorListener(new Response.ErrorListener() {
      @Override public void onErrorResponse(VolleyError error) {
        showToastRes(R.string.toast_network_error, true);
      }
    });
    if(!TextUtils.isEmpty(userKey)){
      request.addParam("userKey", userKey);
    }
    request.send();
  }

  /**
   * The getTabCount() check means event-driven reloads keep the existing tabs rather than
   * rebuilding them; "feed" is the tab selected at first.
   */
  private void setupTabs() {
    if(getTabCount() == 0) {
      setTabs(buildTabs(), "feed");
    }
  }

  /**
   * Both tabs share the same Bundle instance, holding the person id, the type and userKey (or ""
   * when empty).
   */
  private List<TabInfo.Tab> buildTabs() {
    List<TabInfo.Tab> tabs = new ArrayList<>();

    Bundle arguments = new Bundle();
    arguments.putString("extra_person_id", personId);
    arguments.putInt("extra_user_type", userType);
    arguments.putString("extra_user_key", TextUtils.isEmpty(userKey) ? "" : userKey);
    tabs.add(new TabInfo.Tab(getString(R.string.history_tab_feed), "feed", AuthorArticlesFragment.class, arguments));

    tabs.add(new TabInfo.Tab(getString(R.string.history_tab_comment), "comment", MyCommentFragment.class, arguments));

    return tabs;
  }

  /**
   * 举报用户
   */
  private void reportUser(final String userId, final String userName){
    // Reports the user by id, type and name. Success only shows a confirmation toast and changes
    // no local state; failures show the same toasts as follow.
    HttpRequest<BaseModel> request = new HttpRequest<>();
    request.setMethod(Request.Method.POST);
    request.setUrl("https://api.service.example/huotui/api/tip/off/user/save");
    request.addParam("userId", userId);
    request.addParam("userType", String.valueOf(userType));
    request.addParam("userName", userName);
    request.setType(new TypeToken<BaseModel>(){}.getType());
    request.setListener(new Response.Listener<BaseModel>() {
      @Override public void onResponse(BaseModel response) {
        if(!isAdded()){
          return;
        }
        if (response != null && response.getCode() == 0) {
          showToastRes(R.string.toast_report_success, true);
        } else {
          showToast(response == null ? getString(R.string.toast_network_error) : response.getMessage(), true);
        }
      }
    });
    request.setErrorListener(new Response.ErrorListener() {
      @Override public void onErrorResponse(VolleyError error) {
        showToastRes(R.string.toast_network_error, true);
      }
    });
    if(!TextUtils.isEmpty(userKey)){
      request.addParam("userKey", userKey);
    }
    request.send();
  }

  /**
   * Builds the report popup by wrapping the inflated layout in a LinearLayout. Setting it
   * focusable and outside-touchable with a background drawable lets a tap outside close it.
   * Tapping the report item sends the report and closes the popup.
   */
  private PopupWindow createReportPopup(Context context, final String userId, final String userName) {
    final PopupWindow popupWindow = new PopupWindow(context);
    LinearLayout linearLayout = new LinearLayout(getContext());
    View reportView = LayoutInflater.from(getContext()).inflate(R.layout.popup_window_report_detail, null);
    reportView.findViewById(R.id.report).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        reportUser(userId, userName);
        popupWindow.dismiss();
      }
    });
    linearLayout.addView(reportView);
    popupWindow.setContentView(linearLayout);
    popupWindow.setFocusable(true);
    popupWindow.setTouchable(true);
    popupWindow.setOutsideTouchable(true);
    popupWindow.setBackgroundDrawable(new BitmapDrawable());
    return popupWindow;
  }

  /**
   * Closes the popup once a 3000 ms countdown ends; the 10 ms ticks do nothing. If the user has
   * already closed the popup, dismiss() on a window that is not showing has no effect.
   */
  private void dismissAfterDelay(final PopupWindow popupWindow){
    new CountDownTimer(3000L, 10){

      @Override
      public void onTick(long millisUntilFinished) {

      }

      @Override
      public void onFinish() {
        popupWindow.dismiss();
      }

    }.start();
  }

}
