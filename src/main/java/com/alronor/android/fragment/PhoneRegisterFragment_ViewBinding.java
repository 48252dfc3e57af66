/*
 * Binds the phone login screen's two input fields and two buttons to a PhoneRegisterFragment. Taps
 * on the code button, next button and license link go to clickCode, clickNext and clickLicense.
 * unbind may be called once; it clears the fragment's four view fields and removes the three
 * listeners.
 */
package com.alronor.android.fragment;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanvarix.android.R;

public class PhoneRegisterFragment_ViewBinding implements Unbinder {
  private PhoneRegisterFragment target;

  private View codeButtonHolder;

  private View nextButtonHolder;

  private View licenseLink;

  public PhoneRegisterFragment_ViewBinding(final PhoneRegisterFragment target, View source) {
    this.target = target;

    View view;
    target.phone = Utils.findRequiredViewAsType(source, R.id.phone, "field 'phone'", EditText.class);
    target.code = Utils.findRequiredViewAsType(source, R.id.code, "field 'code'", EditText.class);
    // The code and next buttons are both fields and click targets, so each is found as a View,
    // cast for the field, and the uncast reference kept for unbind.
    view = Utils.findRequiredView(source, R.id.code_button, "field 'codeButton' and method 'clickCode'");
    target.codeButton = Utils.castView(view, R.id.code_button, "field 'codeButton'", TextView.class);
    codeButtonHolder = view;
    // Debouncing filters rapid repeated taps, which keeps one burst from sending several code
    // requests.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickCode();
      }
    });
    view = Utils.findRequiredView(source, R.id.next_button, "field 'nextButton' and method 'clickNext'");
    target.nextButton = Utils.castView(view, R.id.next_button, "field 'nextButton'", TextView.class);
    nextButtonHolder = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickNext();
      }
    });
    view = Utils.findRequiredView(source, R.id.license_link, "method 'clickLicense'");
    licenseLink = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickLicense();
      }
    });
  }

  @Override
  public void unbind() {
    // Nulling target before clearing lets a second call throw at the check instead of running
    // again.
    PhoneRegisterFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.phone = null;
    target.code = null;
    target.codeButton = null;
    target.nextButton = null;

    // Removing the listeners drops the references to the fragment that the views held through
    // them.
    codeButtonHolder.setOnClickListener(null);
    codeButtonHolder = null;
    nextButtonHolder.setOnClickListener(null);
    nextButtonHolder = null;
    licenseLink.setOnClickListener(null);
    licenseLink = null;
  }
}
