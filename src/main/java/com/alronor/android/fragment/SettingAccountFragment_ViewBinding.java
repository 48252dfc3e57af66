/*
 * Binds SettingAccountFragment's bindStatus text field and sends taps on alipay_panel through a
 * debounced listener to clickAlipay. unbind clears the field and the listener, and throws if
 * called twice.
 */
package com.alronor.android.fragment;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanvarix.android.R;

public class SettingAccountFragment_ViewBinding implements Unbinder {
  private SettingAccountFragment target;

  private View alipayPanel;

  public SettingAccountFragment_ViewBinding(final SettingAccountFragment target, View source) {
    this.target = target;

    View view;
    target.bindStatus = Utils.findRequiredViewAsType(source, R.id.bind_status, "field 'bindStatus'", TextView.class);
    // The panel only takes clicks, so it is stored in this binding and not in the fragment.
    view = Utils.findRequiredView(source, R.id.alipay_panel, "method 'clickAlipay'");
    alipayPanel = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickAlipay();
      }
    });
  }

  @Override
  public void unbind() {
    SettingAccountFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes a second unbind fail at the check above.
    this.target = null;

    target.bindStatus = null;

    alipayPanel.setOnClickListener(null);
    alipayPanel = null;
  }
}
