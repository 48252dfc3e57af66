/*
 * Binds the settings fragment's views. The constructor looks up each required view in the source
 * layout, stores the clear-cache panel and title on the fragment, and attaches a debounced click
 * listener to five panels that call the fragment's click methods. The views that carry listeners
 * are kept in private fields so unbind can detach them later. unbind can run only once, after the
 * constructor.
 */
package com.alronor.android.fragment;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanvarix.android.R;

public class SettingMainFragment_ViewBinding implements Unbinder {
  /**
   * Cleared in unbind; a null value marks the binding as already released.
   */
  private SettingMainFragment target;

  /**
   * Held only so unbind can remove the listener; profile, account, feedback and quite serve the
   * same purpose.
   */
  private View clearCache;

  private View profile;

  private View account;

  private View feedback;

  private View quite;

  public SettingMainFragment_ViewBinding(final SettingMainFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws when the id is missing from the layout, and the description string
    // names the field and method in that error message.
    view = Utils.findRequiredView(source, R.id.clear_cache_panel, "field 'clearCachePanel' and method 'clickClearCache'");
    target.clearCachePanel = Utils.castView(view, R.id.clear_cache_panel, "field 'clearCachePanel'", RelativeLayout.class);
    clearCache = view;
    // DebouncingOnClickListener drops further clicks until it resets, so a fast double tap calls
    // clickClearCache once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickClearCache();
      }
    });
    target.clearCacheTitle = Utils.findRequiredViewAsType(source, R.id.clear_cache_title, "field 'clearCacheTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.profile_panel, "method 'clickProfile'");
    profile = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickProfile();
      }
    });
    view = Utils.findRequiredView(source, R.id.account_panel, "method 'clickAccount'");
    account = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickAccount();
      }
    });
    view = Utils.findRequiredView(source, R.id.feedback_panel, "method 'clickFeedback'");
    feedback = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickFeedback();
      }
    });
    view = Utils.findRequiredView(source, R.id.quite_acount, "method 'clickQuit'");
    quite = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickQuit();
      }
    });
  }

  @Override
  public void unbind() {
    SettingMainFragment target = this.target;
    // A second unbind arrives here with target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.clearCachePanel = null;
    target.clearCacheTitle = null;

    // Removing the listeners drops the anonymous classes' references to the fragment, so the views
    // no longer keep it reachable.
    clearCache.setOnClickListener(null);
    clearCache = null;
    profile.setOnClickListener(null);
    profile = null;
    account.setOnClickListener(null);
    account = null;
    feedback.setOnClickListener(null);
    feedback = null;
    quite.setOnClickListener(null);
    quite = null;
  }
}
