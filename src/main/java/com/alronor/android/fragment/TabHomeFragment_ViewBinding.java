/*
 * Binds the home fragment's tab bar. The constructor finds the four tab containers, the discovery
 * markers, the badge views and the publish button in the source layout, and assigns them to the
 * fragment's package-visible fields. It also attaches debounced listeners that call the matching
 * click methods. The clickable views are kept privately as well, so unbind can strip their
 * listeners. unbind clears everything once and throws if called again.
 */
package com.alronor.android.fragment;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanvarix.android.R;

public class TabHomeFragment_ViewBinding implements Unbinder {
  /**
   * Null after unbind; that null is how a repeated unbind is detected.
   */
  private TabHomeFragment target;

  /**
   * Kept beside target.tabIndex so unbind can still remove the listener after the fragment's field
   * has been cleared.
   */
  private View tabIndex;

  private View tabDiscovery;

  private View tabMessage;

  private View tabMe;

  private View publishButton;

  public TabHomeFragment_ViewBinding(final TabHomeFragment target, View source) {
    this.target = target;

    View view;
    // Each lookup throws an error naming the field and method when the id is missing, so a layout
    // without these ids fails at bind time.
    view = Utils.findRequiredView(source, R.id.tab_index, "field 'tabIndex' and method 'clickIndex'");
    target.tabIndex = Utils.castView(view, R.id.tab_index, "field 'tabIndex'", ViewGroup.class);
    tabIndex = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickIndex();
      }
    });
    view = Utils.findRequiredView(source, R.id.tab_discovery, "field 'tabDiscovery' and method 'clickDiscovery'");
    target.tabDiscovery = Utils.castView(view, R.id.tab_discovery, "field 'tabDiscovery'", ViewGroup.class);
    tabDiscovery = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickDiscovery();
      }
    });
    // The markers are plain Views, so they need no cast.
    target.tabDiscoveryLeft = Utils.findRequiredView(source, R.id.tab_discovery_left, "field 'tabDiscoveryLeft'");
    target.tabDiscoveryRight = Utils.findRequiredView(source, R.id.tab_discovery_right, "field 'tabDiscoveryRight'");
    view = Utils.findRequiredView(source, R.id.tab_message, "field 'tabMessage' and method 'clickMessage'");
    target.tabMessage = Utils.castView(view, R.id.tab_message, "field 'tabMessage'", ViewGroup.class);
    tabMessage = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickMessage();
      }
    });
    view = Utils.findRequiredView(source, R.id.tab_me, "field 'tabMe' and method 'clickMe'");
    target.tabMe = Utils.castView(view, R.id.tab_me, "field 'tabMe'", ViewGroup.class);
    tabMe = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickMe();
      }
    });
    target.notifyDot = Utils.findRequiredViewAsType(source, R.id.notify_dot, "field 'notifyDot'", ImageView.class);
    target.replyCount = Utils.findRequiredViewAsType(source, R.id.reply_count, "field 'replyCount'", TextView.class);
    // The publish button has no fragment field; only its listener is bound, so publishButton holds
    // the only reference to it.
    view = Utils.findRequiredView(source, R.id.publish_button, "method 'clickPublish'");
    publishButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickPublish();
      }
    });
  }

  @Override
  public void unbind() {
    TabHomeFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After unbind, code in TabHomeFragment that touches these tab views will find them null.
    target.tabIndex = null;
    target.tabDiscovery = null;
    target.tabDiscoveryLeft = null;
    target.tabDiscoveryRight = null;
    target.tabMessage = null;
    target.tabMe = null;
    target.notifyDot = null;
    target.replyCount = null;

    // Removing the listeners stops the views from holding the fragment through the anonymous
    // classes.
    tabIndex.setOnClickListener(null);
    tabIndex = null;
    tabDiscovery.setOnClickListener(null);
    tabDiscovery = null;
    tabMessage.setOnClickListener(null);
    tabMessage = null;
    tabMe.setOnClickListener(null);
    tabMe = null;
    publishButton.setOnClickListener(null);
    publishButton = null;
  }
}
