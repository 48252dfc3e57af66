/*
 * Binds the profile screen's views to a MeFragment and routes taps on its panels and buttons to
 * the fragment's click methods. The constructor looks up each view in the given root. It stores
 * ten display views straight into the fragment's fields, and keeps eleven clickable views in its
 * own fields so their listeners can be removed later. unbind must run after the constructor and at
 * most once. It clears the fragment's view fields and detaches every listener the constructor
 * attached.
 */
package com.alronor.android.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanvarix.android.R;

public class MeFragment_ViewBinding implements Unbinder {
  /**
   * Fragment whose fields are filled in; unbind sets this to null and uses that null to detect a
   * repeated call.
   */
  private MeFragment target;

  /**
   * Same view as target.cashoutPanelView. It is kept here because unbind nulls the fragment's copy
   * before it removes this view's listener.
   */
  private View cashoutPanelViewHolder;

  private View topPanel;

  private View followedButton;

  private View followerButton;

  private View likedButton;

  private View cashoutButton;

  private View inviteCountButton;

  private View inviteButton;

  private View taskPanel;

  private View settingPanel;

  private View aboutPanel;

  public MeFragment_ViewBinding(final MeFragment target, View source) {
    this.target = target;

    View view;
    // Each lookup throws if the id is missing from the layout or the view is not of the given
    // class; the quoted text names the field in that error message.
    target.avatarView = Utils.findRequiredViewAsType(source, R.id.avatar, "field 'avatarView'", ImageView.class);
    target.nameView = Utils.findRequiredViewAsType(source, R.id.name, "field 'nameView'", TextView.class);
    target.descriptionView = Utils.findRequiredViewAsType(source, R.id.description, "field 'descriptionView'", TextView.class);
    target.followedCountView = Utils.findRequiredViewAsType(source, R.id.followed_count, "field 'followedCountView'", TextView.class);
    target.followerCountView = Utils.findRequiredViewAsType(source, R.id.follower_count, "field 'followerCountView'", TextView.class);
    target.likedCountView = Utils.findRequiredViewAsType(source, R.id.liked_count, "field 'likedCountView'", TextView.class);
    // The cash-out panel is both a field and a click target, so it is found once as a plain View,
    // cast for the field, and the uncast reference kept for unbind.
    view = Utils.findRequiredView(source, R.id.cashout_panel, "field 'cashoutPanelView' and method 'clickCashout'");
    target.cashoutPanelView = Utils.castView(view, R.id.cashout_panel, "field 'cashoutPanelView'", RelativeLayout.class);
    cashoutPanelViewHolder = view;
    // DebouncingOnClickListener filters out rapid repeated taps before doClick runs, so a quick
    // burst does not call clickCashout several times.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickCashout();
      }
    });
    target.bubbleCountView = Utils.findRequiredViewAsType(source, R.id.bubble_count, "field 'bubbleCountView'", TextView.class);
    target.inviteCountView = Utils.findRequiredViewAsType(source, R.id.invite_count, "field 'inviteCountView'", TextView.class);
    target.bubbleMoneyView = Utils.findRequiredViewAsType(source, R.id.bubble_money, "field 'bubbleMoneyView'", TextView.class);
    // From here on, each view is only a click target: the fragment gets no field for it, and this
    // class keeps the view so unbind can detach the listener.
    view = Utils.findRequiredView(source, R.id.top_panel, "method 'clickTopPanel'");
    topPanel = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickTopPanel();
      }
    });
    view = Utils.findRequiredView(source, R.id.followed_button, "method 'clickFollowedButton'");
    followedButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickFollowedButton();
      }
    });
    view = Utils.findRequiredView(source, R.id.follower_button, "method 'clickFollowerButton'");
    followerButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickFollowerButton();
      }
    });
    view = Utils.findRequiredView(source, R.id.liked_button, "method 'clickLikedButton'");
    likedButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickLikedButton();
      }
    });
    // Both the cash-out panel and this button lead to the same clickCashout method.
    view = Utils.findRequiredView(source, R.id.cashout_button, "method 'clickCashout'");
    cashoutButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickCashout();
      }
    });
    view = Utils.findRequiredView(source, R.id.invite_count_button, "method 'clickInviteCount'");
    inviteCountButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickInviteCount();
      }
    });
    view = Utils.findRequiredView(source, R.id.invite_button, "method 'clickInviteButton'");
    inviteButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickInviteButton();
      }
    });
    view = Utils.findRequiredView(source, R.id.task_panel, "method 'clickTaskPanel'");
    taskPanel = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickTaskPanel();
      }
    });
    view = Utils.findRequiredView(source, R.id.setting_panel, "method 'clickSettingPanel'");
    settingPanel = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickSettingPanel();
      }
    });
    view = Utils.findRequiredView(source, R.id.about_panel, "method 'clickAboutPanel'");
    aboutPanel = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickAboutPanel();
      }
    });
  }

  @Override
  public void unbind() {
    // The local copy lets the field be nulled first, so a second unbind call hits the check below
    // and throws instead of clearing twice.
    MeFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After these assignments the fragment holds no references to views from this layout.
    target.avatarView = null;
    target.nameView = null;
    target.descriptionView = null;
    target.followedCountView = null;
    target.followerCountView = null;
    target.likedCountView = null;
    target.cashoutPanelView = null;
    target.bubbleCountView = null;
    target.inviteCountView = null;
    target.bubbleMoneyView = null;

    // Each listener holds the fragment, so leaving them on the views would keep the fragment
    // reachable from the view tree.
    cashoutPanelViewHolder.setOnClickListener(null);
    cashoutPanelViewHolder = null;
    topPanel.setOnClickListener(null);
    topPanel = null;
    followedButton.setOnClickListener(null);
    followedButton = null;
    followerButton.setOnClickListener(null);
    followerButton = null;
    likedButton.setOnClickListener(null);
    likedButton = null;
    cashoutButton.setOnClickListener(null);
    cashoutButton = null;
    inviteCountButton.setOnClickListener(null);
    inviteCountButton = null;
    inviteButton.setOnClickListener(null);
    inviteButton = null;
    taskPanel.setOnClickListener(null);
    taskPanel = null;
    settingPanel.setOnClickListener(null);
    settingPanel = null;
    aboutPanel.setOnClickListener(null);
    aboutPanel = null;
  }
}
