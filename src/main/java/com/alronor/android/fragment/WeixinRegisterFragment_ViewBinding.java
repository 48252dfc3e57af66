/*
 * Wires WeixinRegisterFragment's layout to its fields and click handlers. The two EditTexts and
 * two buttons are looked up by ID and cast. Clicks on the code button, next button and license
 * link call clickCode, clickNext and clickLicense through debouncing listeners. The views that
 * carry listeners are kept so unbind can remove them; unbind clears everything once, and calling
 * it again throws.
 */
package com.alronor.android.fragment;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanvarix.android.R;

public class WeixinRegisterFragment_ViewBinding implements Unbinder {
  private WeixinRegisterFragment target;

  /**
   * Kept only so unbind can detach its click listener; the same holds for the two fields below.
   */
  private View codeButtonView;

  private View nextButtonView;

  private View licenseView;

  public WeixinRegisterFragment_ViewBinding(final WeixinRegisterFragment target, View source) {
    this.target = target;

    target.phone = Utils.findRequiredViewAsType(source, R.id.phone, "field 'phone'", EditText.class);
    target.code = Utils.findRequiredViewAsType(source, R.id.code, "field 'code'", EditText.class);
    View view;
    // findRequiredView throws if the ID is missing from the layout, so every bound view must exist
    // in it.
    view = Utils.findRequiredView(source, R.id.code_button, "field 'codeButton' and method 'clickCode'");
    target.codeButton = Utils.castView(view, R.id.code_button, "field 'codeButton'", TextView.class);
    codeButtonView = view;
    // DebouncingOnClickListener drops rapid repeat clicks, which limits duplicate requests from a
    // double tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickCode();
      }
    });
    view = Utils.findRequiredView(source, R.id.next_button, "field 'nextButton' and method 'clickNext'");
    target.nextButton = Utils.castView(view, R.id.next_button, "field 'nextButton'", TextView.class);
    nextButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickNext();
      }
    });
    // The license link is bound only for its click and has no field in the fragment.
    view = Utils.findRequiredView(source, R.id.license_link, "method 'clickLicense'");
    licenseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickLicense();
      }
    });
  }

  @Override
  public void unbind() {
    WeixinRegisterFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.phone = null;
    target.code = null;
    target.codeButton = null;
    target.nextButton = null;

    // Listeners are cleared so these views no longer reference the fragment after unbind.
    codeButtonView.setOnClickListener(null);
    codeButtonView = null;
    nextButtonView.setOnClickListener(null);
    nextButtonView = null;
    licenseView.setOnClickListener(null);
    licenseView = null;
  }
}
