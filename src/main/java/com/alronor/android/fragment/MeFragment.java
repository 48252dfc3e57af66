/*
 * Shows the user's profile page: name, avatar, wallet coin figures, and follow, fan, like and
 * invite counts, with entries that lead to detail, list, wallet, task and setting screens. Login
 * state from AppPreferences picks one of two displays, and logged-out users see placeholders while
 * most entries send them to the login link. Author counts come from a direct request. Profile and
 * wallet figures arrive through MAIN-thread event subscribers, which showLoggedInState also calls
 * directly with the stored profile. loadData, becoming visible, an UpdatePageUrlEvent, and returns
 * from the cashout or task screens each trigger a refresh.
 */
package com.alronor.android.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.alronor.android.bean.AuthorInfoBean;
import com.alronor.android.bean.InviteInfoBean;
import com.alronor.android.bean.UserProfileBean;
import com.alronor.android.bean.WalletCoinBean;
import com.alronor.android.dialog.ShareContentDialog;
import com.alronor.android.n.Navigator;
import com.alronor.android.o.ApiRequests;
import com.alronor.android.storage.AppPreferences;
import com.alronor.android.storage.ContentCache;
import com.alronor.android.util.BitmapUtils;
import com.alronor.android.util.GlideUtils;
import com.alronor.base.event.UpdatePageUrlEvent;
import com.alronor.base.fragment.LazyLoadFragment;
import com.alronor.base.model.ContentModel;
import com.lanvarix.android.R;

import app.resources.base.network.HttpRequest;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MeFragment extends LazyLoadFragment {
  ImageView avatarView;
  TextView nameView;
  TextView descriptionView;
  RelativeLayout cashoutPanelView;
  TextView bubbleCountView;
  TextView bubbleMoneyView;
  TextView followedCountView;
  TextView followerCountView;
  TextView likedCountView;
  TextView inviteCountView;

  /**
   * Every profile view is reset to a placeholder and the cashout panel is hidden, so values left
   * from an earlier login do not stay on screen.
   */
  private void showLoggedOutState() {
    cashoutPanelView.setVisibility(View.GONE);
    nameView.setText(R.string.unlogined);
    descriptionView.setText(R.string.login_view_profile);
    avatarView.setImageResource(R.drawable.ic_default_avatar);

    followedCountView.setText(R.string.unlogin_count);
    followerCountView.setText(R.string.unlogin_count);
    likedCountView.setText(R.string.unlogin_count);
    inviteCountView.setText(R.string.unlogin_count);
  }

  private void showLoggedInState() {
    cashoutPanelView.setVisibility(View.VISIBLE);
    descriptionView.setText(R.string.view_and_edit_profile);

    // Passing the stored profile to the subscriber fills in the name and avatar right away, before
    // any refresh; a null profile or user leaves them unchanged.
    onMessageEvent(AppPreferences.getUserProfile());
  }

  private void loadAuthorInfo() {
    // Without a login there is no stored user id to send, so the request is skipped.
    if (!AppPreferences.isLoggedIn()) {
      return;
    }
    HttpRequest<ContentModel<AuthorInfoBean>> httpRequest = new HttpRequest<>();
    httpRequest.setMethod(Request.Method.POST);
    httpRequest.setUrl("https://api.service.example/huotui/api/author/info");
    httpRequest.addParam("userId", AppPreferences.getUserProfile().user.id);
    httpRequest.addParam("userType", "1");
    httpRequest.setType(new TypeToken<ContentModel<AuthorInfoBean>>() {}.getType());
    httpRequest.setListener(new Response.Listener<ContentModel<AuthorInfoBean>>() {
      @Override
      public void onResponse(ContentModel<AuthorInfoBean> contentModel) {
        // A null, failed or empty reply leaves the four counts as they were, and so does a network
        // error.
        if (contentModel == null || contentModel.getCode() != 0 || contentModel.getData() == null) {
          return;
        }
        followedCountView.setText(String.valueOf(contentModel.getData().followCount));
        followerCountView.setText(String.valueOf(contentModel.getData().fansCount));
        likedCountView.setText(String.valueOf(contentModel.getData().articleLikeCount));
        inviteCountView.setText(String.valueOf(contentModel.getData().inviteUserCount));
      }
    });
    httpRequest.setErrorListener(new Response.ErrorListener() {
      @Override
      public void onErrorResponse(VolleyError volleyError) {
        // Do nothing.
      }
    });
    httpRequest.send();
  }

  @Override
  public void loadData() {
    // When logged in, the stored profile is displayed before the three refresh requests go out, so
    // the page fills at once and updates as replies come; when logged out, only the placeholders
    // are set.
    if (AppPreferences.isLoggedIn()) {
      showLoggedInState();
      ApiRequests.refreshUserProfile();
      ApiRequests.fetchWalletCoinInfo();
      loadAuthorInfo();
    } else {
      showLoggedOutState();
    }
  }

  @Override
  public void setUserVisibleHint(boolean isVisibleToUser) {
    super.setUserVisibleHint(isVisibleToUser);
    // Each time the page becomes visible to a logged-in user, the wallet figures and counts are
    // requested again, but the profile is not refreshed here.
    if (isVisibleToUser && AppPreferences.isLoggedIn()) {
      ApiRequests.fetchWalletCoinInfo();
      loadAuthorInfo();
    }
  }

  @Override
  protected int getLayoutId() {
    return R.layout.fragment_me;
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onMessageEvent(WalletCoinBean walletCoinBean) {
    if (walletCoinBean == null) {
      return;
    }
    bubbleCountView.setText(String.valueOf(walletCoinBean.coin));
    // coin is shown as a plain number, and amount is passed through the coin_money_format string
    // resource.
    bubbleMoneyView.setText(getString(R.string.coin_money_format, walletCoinBean.amount));
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onMessageEvent(UpdatePageUrlEvent updatePageUrlEvent) {
    // An UpdatePageUrlEvent reruns loadData, which also switches between the logged-in and
    // logged-out displays if the login state has changed.
    loadData();
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onMessageEvent(UserProfileBean userProfileBean) {
    // Both checks matter because showLoggedInState passes whatever AppPreferences returns straight
    // into this method.
    if (userProfileBean != null && userProfileBean.user != null) {
      nameView.setText(userProfileBean.user.nickname);
      GlideUtils.loadCircleImage(getContext(), userProfileBean.user.imageUrl, avatarView);
    }
  }

  void clickTopPanel() {
    if (AppPreferences.isLoggedIn()) {
      Bundle bundle = new Bundle();
      // The current user's id is sent as a string, together with user type 1, the same type the
      // author info request sends.
      bundle.putString("extra_person_id", String.valueOf(AppPreferences.getUserProfile().user.id));
      bundle.putInt("extra_user_type", 1);
      Navigator.openUriWithExtras(getContext(), "lanvarix://detail/person", bundle);
    } else {
      Navigator.openUri(getContext(), "lanvarix://login");
    }
  }

  void clickCashout() {
    if (AppPreferences.isLoggedIn()) {
      // Request code 2 is matched in onActivityResult, which fetches the wallet figures again when
      // the cashout screen returns.
      Navigator.openUriForFragmentResult(this, "lanvarix://wallet/cashout", 2);
    } else {
      Navigator.openUri(getContext(), "lanvarix://login");
    }
  }

  void clickLikedButton() {
    if (!AppPreferences.isLoggedIn()) {
      Navigator.openUri(getContext(), "lanvarix://login");
      return;
    }
    Navigator.openUri(getContext(), "lanvarix://list/my_liked");
  }

  void clickFollowedButton() {
    if (!AppPreferences.isLoggedIn()) {
      Navigator.openUri(getContext(), "lanvarix://login");
      return;
    }
    // The follows list receives both the id and the nickname of the stored profile as extras.
    Bundle bundle = new Bundle();
    bundle.putString("extra_person_id", String.valueOf(AppPreferences.getUserProfile().user.id));
    bundle.putString("extra_person_name", AppPreferences.getUserProfile().user.nickname);
    Navigator.openUriWithExtras(getContext(), "lanvarix://list/follows", bundle);
  }

  void clickFollowerButton() {
    if (!AppPreferences.isLoggedIn()) {
      Navigator.openUri(getContext(), "lanvarix://login");
      return;
    }
    Bundle bundle = new Bundle();
    bundle.putString("extra_person_id", String.valueOf(AppPreferences.getUserProfile().user.id));
    bundle.putString("extra_person_name", AppPreferences.getUserProfile().user.nickname);
    Navigator.openUriWithExtras(getContext(), "lanvarix://list/followers", bundle);
  }

  void clickInviteButton() {
    if (!AppPreferences.isLoggedIn()) {
      Navigator.openUri(getContext(), "lanvarix://login");
      return;
    }
    showProgressDialog(getString(R.string.progress_wait));
    HttpRequest<ContentModel<InviteInfoBean>> httpRequest = new HttpRequest<>();
    httpRequest.setMethod(Request.Method.POST);
    httpRequest.setUrl("https://api.service.example/huotui/config/team/invite/info");
    httpRequest.setType(new TypeToken<ContentModel<InviteInfoBean>>() {}.getType());
    httpRequest.setListener(new Response.Listener<ContentModel<InviteInfoBean>>() {
      @Override
      public void onResponse(ContentModel<InviteInfoBean> contentModel) {
        if (!isAdded()) {
          return;
        }
        dismissProgressDialog();
        if (contentModel != null && contentModel.getCode() == 0 && contentModel.getData() != null) {
          ShareContentDialog dialog = new ShareContentDialog(getContext(),
            contentModel.getData().title, contentModel.getData().description,
            contentModel.getData().url, contentModel.getData().iconUrl,
            BitmapUtils.drawableToBitmap(getResources().getDrawable(R.drawable.ic_chigua)));
          dialog.show();
          // ContentCache is updated only when the dialog is actually shown, with an empty shared
          // feed id and share source 11.
          ContentCache.setSharedFeedId("");
          ContentCache.setShareSource(11);
        } else {
          // A reply with a non-zero code or no data shows the server's message, while a null reply
          // falls back to the network error string.
          showToast(contentModel != null ? contentModel.getMessage() : getString(R.string.toast_network_error), true);
        }
      }
    });
    httpRequest.setErrorListener(new Response.ErrorListener() {
      @Override
      public void onErrorResponse(VolleyError volleyError) {
        if (!isAdded()) {
          return;
        }
        dismissProgressDialog();
        showToastRes(R.string.toast_network_error, true);
      }
    });
    httpRequest.send();
  }

  void clickInviteCount() {
    if (!AppPreferences.isLoggedIn()) {
      Navigator.openUri(getContext(), "lanvarix://login");
      return;
    }
    Navigator.openUri(getContext(), "lanvarix://list/my_invited");
  }

  void clickTaskPanel() {
    if (AppPreferences.isLoggedIn()) {
      Navigator.openUriForFragmentResult(this, "lanvarix://task/center",
        3);
    } else {
      Navigator.openUri(getContext(), "lanvarix://login");
    }
  }

  void clickAboutPanel() {
    Navigator.openUri(getContext(), "lanvarix://setting/about");
  }

  void clickSettingPanel() {
    if (AppPreferences.isLoggedIn()) {
      Navigator.openUri(getContext(), "lanvarix://setting/main");
    } else {
      Navigator.openUri(getContext(), "lanvarix://login");
    }
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    if (AppPreferences.isLoggedIn()) {
      showLoggedInState();
    } else {
      showLoggedOutState();
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    // Results are matched by request code whatever the resultCode is: 2 from cashout fetches the
    // wallet again, and 3 from the task center refreshes both the profile and the wallet.
    if (requestCode == 2) {
      ApiRequests.fetchWalletCoinInfo();
    } else if (requestCode == 3) {
      ApiRequests.refreshUserProfile();
      ApiRequests.fetchWalletCoinInfo();
    }
  }
}
