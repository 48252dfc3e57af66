/*
 * Binds the discovery tab's sliding tab container into the fragment and attaches debouncing click
 * listeners that call the fragment's four shortcut methods. The four buttons are not fragment
 * fields, so this object holds them itself until unbind detaches their listeners. unbind throws if
 * it is called a second time.
 */
package com.alronor.android.fragment;

import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanvarix.android.R;

public class DiscoveryTabFragment_ViewBinding implements Unbinder {
  private DiscoveryTabFragment target;

  private View focusCardButton;

  private View danmakuVideoButton;

  private View emojiFeedButton;

  private View anonymousFeedButton;

  public DiscoveryTabFragment_ViewBinding(final DiscoveryTabFragment target, View source) {
    this.target = target;

    View view;
    target.slidingTabContainer = Utils.findRequiredViewAsType(source, R.id.sliding_tab_container, "field 'slidingTabContainer'", FrameLayout.class);
    // Only a method is bound here, so the view is looked up but never cast or stored on the
    // fragment, and the description names just the method for the error thrown when the id is
    // absent.
    view = Utils.findRequiredView(source, R.id.focus_card_button, "method 'clickFocusCardButton'");
    focusCardButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.clickFocusCardButton();
      }
    });
    view = Utils.findRequiredView(source, R.id.danmaku_video_button, "method 'clickDanmakuVideoButton'");
    danmakuVideoButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.clickDanmakuVideoButton();
      }
    });
    view = Utils.findRequiredView(source, R.id.emoji_feed_button, "method 'clickEmojiFeedButton'");
    emojiFeedButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.clickEmojiFeedButton();
      }
    });
    view = Utils.findRequiredView(source, R.id.anonymous_feed_button, "method 'clickAnonymousFeedButton'");
    anonymousFeedButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.clickAnonymousFeedButton();
      }
    });
  }

  @Override
  public void unbind() {
    DiscoveryTabFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling target first turns any later unbind into the IllegalStateException above.
    this.target = null;

    target.slidingTabContainer = null;

    // Setting each listener to null releases the anonymous listener, which holds the fragment as
    // target.
    focusCardButton.setOnClickListener(null);
    focusCardButton = null;
    danmakuVideoButton.setOnClickListener(null);
    danmakuVideoButton = null;
    emojiFeedButton.setOnClickListener(null);
    emojiFeedButton = null;
    anonymousFeedButton.setOnClickListener(null);
    anonymousFeedButton = null;
  }
}
