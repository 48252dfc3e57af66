/*
 * Connects ToolbarActivity's five toolbar fields to their views by id, and clears them again. The
 * one-argument constructor searches the activity's decor view; the two-argument one searches any
 * given root. unbind nulls every field and refuses a second call.
 */
package com.alronor.base.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanvarix.android.R;

/**
 * Binds ToolbarActivity's views; ButterKnife finds it for every subclass without a binding of its
 * own.
 */
public class ToolbarActivity_ViewBinding implements Unbinder {
  private ToolbarActivity target;

  @UiThread
  public ToolbarActivity_ViewBinding(ToolbarActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ToolbarActivity_ViewBinding(ToolbarActivity target, View source) {
    this.target = target;

    // Each required lookup throws when its id is missing, so a subclass layout must contain all
    // five toolbar views.
    target.titleView = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'titleView'", TextView.class);
    target.toolbarLine = Utils.findRequiredView(source, R.id.toolbar_line, "field 'toolbarLine'");
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.toolbarContainer = Utils.findRequiredViewAsType(source, R.id.toolbar_container, "field 'toolbarContainer'", FrameLayout.class);
    target.toolbarMargin = Utils.findRequiredView(source, R.id.toolbar_margin, "field 'toolbarMargin'");
  }

  @Override
  @CallSuper
  public void unbind() {
    ToolbarActivity target = this.target;
    // target is cleared on the first unbind, so a second call ends up here and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleView = null;
    target.toolbarLine = null;
    target.toolbar = null;
    target.toolbarContainer = null;
    target.toolbarMargin = null;
  }
}
