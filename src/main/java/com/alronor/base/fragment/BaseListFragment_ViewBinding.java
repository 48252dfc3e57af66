/*
 * Writes the XRefreshView, the list, the status text and the status panel from the inflated view
 * into BaseListFragment's fields, and nulls them again on unbind.
 */
package com.alronor.base.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.andview.refreshview.XRefreshView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanvarix.android.R;

/**
 * Binds BaseListFragment's list views; ButterKnife finds it for every subclass without a binding of its own.
 */
public class BaseListFragment_ViewBinding implements Unbinder {
  private BaseListFragment target;

  @UiThread
  public BaseListFragment_ViewBinding(BaseListFragment target, View source) {
    this.target = target;

    // Each lookup throws when its id is absent or of another type, so a layout for this fragment
    // needs xrefresh_view, recylcler_view, list_status and list_status_panel.
    target.xRefreshView = Utils.findRequiredViewAsType(source, R.id.xrefresh_view, "field 'xRefreshView'", XRefreshView.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recylcler_view, "field 'recyclerView'", RecyclerView.class);
    target.listStatus = Utils.findRequiredViewAsType(source, R.id.list_status, "field 'listStatus'", TextView.class);
    target.listStatusPanel = Utils.findRequiredViewAsType(source, R.id.list_status_panel, "field 'listStatusPanel'", FrameLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BaseListFragment target = this.target;
    // Unbinding twice throws, because the first call already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields drops the fragment's hold on the destroyed views.
    target.xRefreshView = null;
    target.recyclerView = null;
    target.listStatus = null;
    target.listStatusPanel = null;
  }
}
