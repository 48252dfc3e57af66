/*
 * Binds ScreenMediaFragment's pager and indicator text fields, and sends back_button taps through
 * a debounced listener to clickBackButton. unbind nulls those fields, detaches the listener, and
 * throws if it is called a second time.
 */
package com.alronor.android.fragment;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanvarix.android.R;

public class ScreenMediaFragment_ViewBinding implements Unbinder {
  private ScreenMediaFragment target;

  private View backButton;

  public ScreenMediaFragment_ViewBinding(final ScreenMediaFragment target, View source) {
    this.target = target;

    View view;
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'viewPager'", ViewPager.class);
    target.indicator = Utils.findRequiredViewAsType(source, R.id.indicator, "field 'indicator'", TextView.class);
    view = Utils.findRequiredView(source, R.id.back_button, "method 'clickBackButton'");
    backButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickBackButton();
      }
    });
  }

  @Override
  public void unbind() {
    ScreenMediaFragment target = this.target;
    // A null target means unbind has already run, and it fails here rather than calling
    // setOnClickListener on the null backButton field.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.viewPager = null;
    target.indicator = null;

    backButton.setOnClickListener(null);
    // The back button never had a fragment field, so clearing it from this binding drops the last
    // reference held here.
    backButton = null;
  }
}
