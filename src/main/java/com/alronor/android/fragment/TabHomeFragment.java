/*
 * Hosts four tab pages (index, discovery, message, me) in one container and switches between them
 * by hiding the visible child and then showing or adding the chosen one. Tab clicks and navigateTo
 * both go through the click methods. These update the tab bar selection, create the child on first
 * use with this fragment's own arguments bundle, and record currentTab. Each child is tagged with
 * its class name, so onViewCreated and onActivityCreated can find it again after recreation
 * instead of adding a duplicate. Event-bus handlers keep the message badge in step with login
 * state and the stored counts.
 */
package com.alronor.android.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alronor.android.event.MessageDotChangeEvent;
import com.alronor.android.imageupload.FavImageStore;
import com.alronor.android.n.Navigator;
import com.alronor.android.storage.AppPreferences;
import com.alronor.base.event.UpdatePageUrlEvent;
import com.alronor.base.fragment.BaseFragment;
import com.lanvarix.android.R;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TabHomeFragment extends BaseFragment {
  /**
   * Bundle key holding the class name of the visible child, which is also that child's fragment
   * tag.
   */
  private static final String STATE_CURRENT_FRAGMENT = "STATE_CURRENT_FRAGMENT";

  private IndexTabFragment indexFragment;
  private DiscoveryTabFragment discoveryFragment;
  private MeFragment meFragment;
  private MessageTabFragment messageFragment;

  /**
   * The child most recently passed to showFragment. It is hidden when another child is shown, and
   * isFinishable and onSaveInstanceState read it.
   */
  private BaseFragment currentFragment;

  /**
   * Read from the "extra_path" argument in onViewCreated and used as the initial route when no
   * child is restored.
   */
  private String extraPath;

  ViewGroup tabIndex;
  ViewGroup tabDiscovery;
  View tabDiscoveryLeft;
  View tabDiscoveryRight;
  ViewGroup tabMessage;
  ViewGroup tabMe;

  ImageView notifyDot;
  TextView replyCount;

  /**
   * Set only after a switch completes, so it stays unchanged when clickMessage redirects to login.
   */
  private TabNavItem currentTab;

  /**
   * Clears every tab's selected state before selecting the given one. The two discovery markers
   * switch sides: the left one shows for the index tab, the right one for me and message, and
   * discovery leaves them as they are.
   */
  private void updateTabSelection(View view) {
    tabIndex.setSelected(false);
    tabDiscovery.setSelected(false);
    tabMessage.setSelected(false);
    tabMe.setSelected(false);

    view.setSelected(true);

    if (view == tabIndex) {
      tabDiscoveryLeft.setVisibility(View.VISIBLE);
      tabDiscoveryRight.setVisibility(View.INVISIBLE);
    } else if (view == tabMe || view == tabMessage) {
      tabDiscoveryLeft.setVisibility(View.INVISIBLE);
      tabDiscoveryRight.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Defers to the visible child, so that page decides whether this screen may close.
   */
  @Override
  public boolean isFinishable() {
    if (currentFragment != null) {
      return currentFragment.isFinishable();
    }

    return super.isFinishable();
  }

  public void navigateTo(String urlPath, String extra) {
    // A branch matches when the full route ends with urlPath; for example, "home/me" selects the
    // third branch. A path that matches no branch falls through to the index tab.
    if ("lanvarix://home/discovery".endsWith(urlPath)) {
      if (!TextUtils.isEmpty(extra)) {
        // Written into the shared arguments bundle before the switch, so a child created by the
        // click sees extra_tab through setArguments.
        getArguments().putString("extra_tab", extra);
      }
      clickDiscovery();

      if (!TextUtils.isEmpty(extra)) {
        // Also passed directly, which reaches a child that already existed before this call.
        discoveryFragment.selectTab(extra);
      }
    } else if ("lanvarix://home/message".endsWith(urlPath)) {
      if (!TextUtils.isEmpty(extra)) {
        getArguments().putString("extra_tab", extra);
      }
      clickMessage();

      // clickMessage may redirect to login without creating the message child, so the child can
      // still be null here.
      if (!TextUtils.isEmpty(extra) && messageFragment != null) {
        messageFragment.selectTab(extra);
      }
    } else if ("lanvarix://home/me".endsWith(urlPath)) {
      clickMe();
    } else {
      if (!TextUtils.isEmpty(extra)) {
        getArguments().putString("extra_tab", extra);
      }
      clickIndex();

      if (!TextUtils.isEmpty(extra)) {
        indexFragment.selectTab(extra);
      }
    }
  }

  @Override
  protected boolean isPageTrackingEnabled() {
    return false;
  }

  @Override
  protected int getLayoutId() {
    return R.layout.fragment_tab_home;
  }

  void clickIndex() {
    // Tapping the tab that is already active reloads its page instead of switching.
    if (currentTab == TabNavItem.INDEX) {
      if (indexFragment != null) {
        indexFragment.reloadCurrentPage();
      }
      return;
    }
    updateTabSelection(tabIndex);
    if (indexFragment == null) {
      indexFragment = new IndexTabFragment();
      // The child shares this fragment's arguments Bundle, so later extra_tab writes in navigateTo
      // are visible to it.
      indexFragment.setArguments(getArguments());
    }
    showFragment(indexFragment);
    currentTab = TabNavItem.INDEX;
  }

  void clickDiscovery() {
    if (currentTab == TabNavItem.DISCOVERY) {
      if (discoveryFragment != null) {
        discoveryFragment.reloadCurrentPage();
      }
      return;
    }
    updateTabSelection(tabDiscovery);
    if (discoveryFragment == null) {
      discoveryFragment = new DiscoveryTabFragment();
      discoveryFragment.setArguments(getArguments());
    }
    showFragment(discoveryFragment);
    currentTab = TabNavItem.DISCOVERY;
  }

  void clickMe() {
    if (currentTab == TabNavItem.ME) {
      return;
    }
    updateTabSelection(tabMe);
    if (meFragment == null) {
      meFragment = new MeFragment();
      meFragment.setArguments(getArguments());
    }
    showFragment(meFragment);
    currentTab = TabNavItem.ME;
  }

  void clickMessage() {
    // A logged-out user is sent to the login route, and the tab stays as it is.
    if (!AppPreferences.isLoggedIn()) {
      Navigator.openUri(getContext(), "lanvarix://login");
      return;
    }

    if (currentTab == TabNavItem.MESSAGE) {
      return;
    }
    updateTabSelection(tabMessage);
    if (messageFragment == null) {
      messageFragment = new MessageTabFragment();
      messageFragment.setArguments(getArguments());
    }
    showFragment(messageFragment);
    currentTab = TabNavItem.MESSAGE;
  }

  /**
   * Opens the publish form, or the login route when logged out; it never changes the current tab.
   */
  void clickPublish() {
    if (!AppPreferences.isLoggedIn()) {
      Navigator.openUri(getContext(), "lanvarix://login");
      return;
    }

    Navigator.openUri(getContext(), "lanvarix://publish/form");
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    // After recreation, the saved tag finds the child that the fragment manager kept; its tab is
    // reselected and the initial route is skipped. Otherwise extraPath decides the first tab.
    if (savedInstanceState != null) {
      String currentFragmentTag = savedInstanceState.getString(STATE_CURRENT_FRAGMENT);
      if (!TextUtils.isEmpty(currentFragmentTag)) {
        currentFragment =
            (BaseFragment) getFragmentManager().findFragmentByTag(currentFragmentTag);
        if (currentFragment != null) {
          updateTabIndicator(currentFragment);
          return;
        }
      }
    }
    navigateTo(extraPath, "");
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onMessageEvent(UpdatePageUrlEvent event) {
    // When logged in, the badge handler recomputes the badge from the stored counts; when logged
    // out, both badge views are hidden.
    if (AppPreferences.isLoggedIn()) {
      onMessageEvent(new MessageDotChangeEvent());
    } else {
      notifyDot.setVisibility(View.INVISIBLE);
      replyCount.setVisibility(View.INVISIBLE);
    }
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    if (currentFragment != null) {
      // Stores the class name, which matches the tag that showFragment uses when adding the child.
      outState.putString(STATE_CURRENT_FRAGMENT, currentFragment.getClass().getName());
    }
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    extraPath = getStringArg("extra_path");
    if (savedInstanceState != null) {
      FragmentManager fm = getFragmentManager();
      // Points the fields back at children the fragment manager restored, so showFragment shows
      // them instead of adding second copies under the same tag.
      indexFragment = (IndexTabFragment) fm.findFragmentByTag(IndexTabFragment.class.getName());
      discoveryFragment = (DiscoveryTabFragment) fm.findFragmentByTag(DiscoveryTabFragment.class.getName());
      messageFragment = (MessageTabFragment) fm.findFragmentByTag(MessageTabFragment.class.getName());
      meFragment = (MeFragment) fm.findFragmentByTag(MeFragment.class.getName());
    }

    // Sets the badge once when the view is created, before any bus event arrives.
    onMessageEvent(new UpdatePageUrlEvent());
    FavImageStore.fetchFavImages(null);
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onMessageEvent(MessageDotChangeEvent event) {
    // The reply count takes priority over the plain dot. With 3 replies the count view shows "3"
    // and the dot is hidden; with 0 replies but some notifications, only the dot shows.
    if (AppPreferences.getMessageReplyCount() > 0) {
      replyCount.setVisibility(View.VISIBLE);
      notifyDot.setVisibility(View.INVISIBLE);
      replyCount.setText(String.valueOf(AppPreferences.getMessageReplyCount()));
    } else if (AppPreferences.getMessageNotifyCount() > 0) {
      replyCount.setVisibility(View.INVISIBLE);
      notifyDot.setVisibility(View.VISIBLE);
    } else {
      replyCount.setVisibility(View.INVISIBLE);
      notifyDot.setVisibility(View.INVISIBLE);
    }
  }

  /**
   * Used only on restore; it sets selection and markers for the matching tab without clearing the
   * other tabs.
   */
  private void updateTabIndicator(Fragment fragment) {
    if (fragment == indexFragment) {
      tabIndex.setSelected(true);
      tabDiscoveryLeft.setVisibility(View.VISIBLE);
      tabDiscoveryRight.setVisibility(View.INVISIBLE);
    } else if (fragment == discoveryFragment) {
      tabDiscovery.setSelected(true);
    } else if (fragment == meFragment) {
      tabMe.setSelected(true);
      tabDiscoveryLeft.setVisibility(View.INVISIBLE);
      tabDiscoveryRight.setVisibility(View.VISIBLE);
    } else if (fragment == messageFragment) {
      tabMessage.setSelected(true);
      tabDiscoveryLeft.setVisibility(View.INVISIBLE);
      tabDiscoveryRight.setVisibility(View.VISIBLE);
    }
  }

  private void showFragment(BaseFragment fragment) {
    FragmentManager fragmentManager = getFragmentManager();
    FragmentTransaction ft = fragmentManager.beginTransaction();
    // The previous child is hidden in the same transaction so only one is visible, and its
    // user-visible hint is turned off to match.
    if (currentFragment != null) {
      ft.hide(currentFragment);
      currentFragment.setUserVisibleHint(false);
    }
    if (fragment.isAdded()) {
      ft.show(fragment).commit();
    } else {
      // On first display the child is added with its class name as tag, the same tag looked up on
      // restore.
      ft.add(R.id.fragment_container, fragment, fragment.getClass().getName()).commit();
    }
    // Set right after commit, which the fragment manager carries out later, so the hint changes
    // before the transaction actually runs.
    fragment.setUserVisibleHint(true);
    currentFragment = fragment;
  }

  public enum TabNavItem {
    INDEX,
    DISCOVERY,
    MESSAGE,
    ME
  }
}
