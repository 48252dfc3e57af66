/*
 * Connects CreateProfileBasicFragment to its layout. The constructor looks up each view in source,
 * assigns the fragment's view fields and attaches debouncing click listeners that call the
 * matching click methods; unbind undoes all of it. The birthday and city fields and their
 * surrounding rows open the same pickers, so each picker has two entry points. unbind may run once
 * per binding, because a second call finds target cleared and throws.
 */
package com.alronor.android.fragment;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanvarix.android.R;

public class CreateProfileBasicFragment_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind, which uses it to detect a repeated unbind.
   */
  private CreateProfileBasicFragment target;

  /**
   * Each clicked view is kept only so unbind can detach its listener.
   */
  private View viewAvatarPanel;

  private View viewNickLine;

  private View viewGenderLine;

  private View viewSignatureLine;

  private View viewBirthdayLine;

  private View viewBirthday;

  private View viewCityLine;

  private View viewCity;

  private View viewFinishButton;

  public CreateProfileBasicFragment_ViewBinding(final CreateProfileBasicFragment target, View source) {
    this.target = target;

    View view;
    // Required lookups throw when an id is missing or has the wrong type, so the layout must
    // contain every id used here.
    target.avatar = Utils.findRequiredViewAsType(source, R.id.avatar, "field 'avatar'", ImageView.class);
    target.nickView = Utils.findRequiredViewAsType(source, R.id.nick, "field 'nickView'", EditText.class);
    target.genderIconView = Utils.findRequiredViewAsType(source, R.id.gender_icon, "field 'genderIconView'", ImageView.class);
    target.genderTextView = Utils.findRequiredViewAsType(source, R.id.gender_text, "field 'genderTextView'", TextView.class);
    target.signatureView = Utils.findRequiredViewAsType(source, R.id.signature, "field 'signatureView'", EditText.class);
    // The birthday field is both a bound field and a click target. Tapping it calls
    // clickBirthdayLine, the same as tapping the birthday row.
    view = Utils.findRequiredView(source, R.id.birthday, "field 'birthdayView' and method 'clickBirthdayLine'");
    target.birthdayView = Utils.castView(view, R.id.birthday, "field 'birthdayView'", EditText.class);
    viewBirthday = view;
    // Debouncing drops a second tap that arrives before the first is handled, so a quick double
    // tap doesn't open two pickers or start two submits.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickBirthdayLine();
      }
    });
    view = Utils.findRequiredView(source, R.id.city, "field 'cityView' and method 'clickCityLine'");
    target.cityView = Utils.castView(view, R.id.city, "field 'cityView'", EditText.class);
    viewCity = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickCityLine();
      }
    });
    // The finish button, like the row views after it, gets a listener but no fragment field.
    view = Utils.findRequiredView(source, R.id.finish_button, "method 'clickFinishButton'");
    viewFinishButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickFinishButton();
      }
    });
    view = Utils.findRequiredView(source, R.id.avatar_panel, "method 'clickAvatar'");
    viewAvatarPanel = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickAvatar();
      }
    });
    view = Utils.findRequiredView(source, R.id.nick_line, "method 'clickNickLine'");
    viewNickLine = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickNickLine();
      }
    });
    view = Utils.findRequiredView(source, R.id.gender_line, "method 'clickGenderLine'");
    viewGenderLine = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickGenderLine();
      }
    });
    view = Utils.findRequiredView(source, R.id.signature_line, "method 'clickSignatureLine'");
    viewSignatureLine = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickSignatureLine();
      }
    });
    view = Utils.findRequiredView(source, R.id.birthday_line, "method 'clickBirthdayLine'");
    viewBirthdayLine = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickBirthdayLine();
      }
    });
    view = Utils.findRequiredView(source, R.id.city_line, "method 'clickCityLine'");
    viewCityLine = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickCityLine();
      }
    });
  }

  @Override
  public void unbind() {
    CreateProfileBasicFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.avatar = null;
    target.nickView = null;
    target.genderIconView = null;
    target.genderTextView = null;
    target.signatureView = null;
    target.birthdayView = null;
    target.cityView = null;

    viewBirthday.setOnClickListener(null);
    viewBirthday = null;
    viewCity.setOnClickListener(null);
    viewCity = null;
    viewFinishButton.setOnClickListener(null);
    viewFinishButton = null;
    viewAvatarPanel.setOnClickListener(null);
    viewAvatarPanel = null;
    viewNickLine.setOnClickListener(null);
    viewNickLine = null;
    viewGenderLine.setOnClickListener(null);
    viewGenderLine = null;
    viewSignatureLine.setOnClickListener(null);
    viewSignatureLine = null;
    viewBirthdayLine.setOnClickListener(null);
    viewBirthdayLine = null;
    viewCityLine.setOnClickListener(null);
    viewCityLine = null;

    // Clearing target is what makes a later unbind throw instead of running again.
    this.target = null;
  }
}
