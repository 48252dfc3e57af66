/*
 * Looks up the person-detail views by id in the given source view and stores them in the target
 * fragment's fields. Clicks on the avatar and the left and right buttons go to the fragment's
 * click methods through debouncing listeners. The constructor does all the binding at once. unbind
 * clears the fragment's fields, detaches the three listeners and drops the held views, and it
 * works only once, because a second call finds target null and throws.
 */
package com.alronor.android.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanvarix.android.R;

public class DetailPersonFragment_ViewBinding implements Unbinder {
  private DetailPersonFragment target;

  /**
   * The three clickable views are kept here, apart from the fragment's fields, so unbind can still
   * remove their listeners after the fragment's references are nulled.
   */
  private View avatarButton;

  private View leftButton;

  private View rightButton;

  public DetailPersonFragment_ViewBinding(final DetailPersonFragment target, View source) {
    this.target = target;

    View view;
    // A required lookup fails at bind time if the layout lacks the id, and the description names
    // both the field and the method, so the error says which binding needed the view.
    view = Utils.findRequiredView(source, R.id.avatar, "field 'avatarView' and method 'clickAvatar'");
    target.avatarView = Utils.castView(view, R.id.avatar, "field 'avatarView'", ImageView.class);
    avatarButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.clickAvatar();
      }
    });
    target.briefView = Utils.findRequiredViewAsType(source, R.id.brief, "field 'briefView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.left_button, "field 'leftButtonView' and method 'clickLeftButton'");
    target.leftButtonView = Utils.castView(view, R.id.left_button, "field 'leftButtonView'", TextView.class);
    leftButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.clickLeftButton();
      }
    });
    view = Utils.findRequiredView(source, R.id.right_button, "field 'rightButtonView' and method 'clickRightButton'");
    target.rightButtonView = Utils.castView(view, R.id.right_button, "field 'rightButtonView'", TextView.class);
    rightButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.clickRightButton();
      }
    });
    target.infoPanelView = Utils.findRequiredViewAsType(source, R.id.info_panel, "field 'infoPanelView'", LinearLayout.class);
    target.genderView = Utils.findRequiredViewAsType(source, R.id.gender, "field 'genderView'", ImageView.class);
    target.ageView = Utils.findRequiredViewAsType(source, R.id.age, "field 'ageView'", TextView.class);
    target.constellationView = Utils.findRequiredViewAsType(source, R.id.constellation, "field 'constellationView'", TextView.class);
    target.placeView = Utils.findRequiredViewAsType(source, R.id.place, "field 'placeView'", TextView.class);
  }

  @Override
  public void unbind() {
    DetailPersonFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before anything else makes any second call fail with the clear message
    // above.
    this.target = null;

    target.avatarView = null;
    target.briefView = null;
    target.leftButtonView = null;
    target.rightButtonView = null;
    target.infoPanelView = null;
    target.genderView = null;
    target.ageView = null;
    target.constellationView = null;
    target.placeView = null;

    avatarButton.setOnClickListener(null);
    avatarButton = null;
    leftButton.setOnClickListener(null);
    leftButton = null;
    rightButton.setOnClickListener(null);
    rightButton = null;
  }
}
