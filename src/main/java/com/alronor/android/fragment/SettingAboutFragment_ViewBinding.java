/*
 * Binds SettingAboutFragment's version text field and three tappable panels, each sent through a
 * debounced listener to its own click method. unbind clears the field, removes all three listeners
 * and throws if called twice.
 */
package com.alronor.android.fragment;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanvarix.android.R;

public class SettingAboutFragment_ViewBinding implements Unbinder {
  private SettingAboutFragment target;

  private View userAgreementPanel;

  private View privacyStatementPanel;

  private View disclaimerPanel;

  /**
   * Every id looked up here is required, so the layout must contain the version view and all three
   * panels or binding throws.
   */
  public SettingAboutFragment_ViewBinding(final SettingAboutFragment target, View source) {
    this.target = target;

    View view;
    target.versionView = Utils.findRequiredViewAsType(source, R.id.version, "field 'versionView'", TextView.class);
    // The panel views get no fragment field, only a local reference that unbind uses to detach
    // their listeners.
    view = Utils.findRequiredView(source, R.id.user_agreement_panel, "method 'clickUserAgreement'");
    userAgreementPanel = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickUserAgreement();
      }
    });
    view = Utils.findRequiredView(source, R.id.privacy_statement_panel, "method 'clickPrivacyStatement'");
    privacyStatementPanel = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickPrivacyStatement();
      }
    });
    // The panels are looked up one after another; a missing id ends the constructor with an
    // exception, and the panels after it stay unbound.
    view = Utils.findRequiredView(source, R.id.disclaimer_panel, "method 'clickDisclaimer'");
    disclaimerPanel = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickDisclaimer();
      }
    });
  }

  @Override
  public void unbind() {
    // Reading target into a local lets the method clear the field first and still reach the
    // fragment for nulling versionView.
    SettingAboutFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.versionView = null;

    // The listeners capture target, so each one is removed before the panel reference is dropped.
    userAgreementPanel.setOnClickListener(null);
    userAgreementPanel = null;
    privacyStatementPanel.setOnClickListener(null);
    privacyStatementPanel = null;
    disclaimerPanel.setOnClickListener(null);
    disclaimerPanel = null;
  }
}
