package com.alronor.android.presenter;

import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanvarix.android.R;

/**
 * Fills the four option layouts of a CommentContainerHolder from its root view and clears them
 * again on unbind. findRequiredViewAsType fails at once if an id is missing or the view is not a
 * RelativeLayout.
 */
public class CommentListHeaderPresenter$CommentContainerHolder_ViewBinding implements Unbinder {
  private CommentListHeaderPresenter.CommentContainerHolder target;

  public CommentListHeaderPresenter$CommentContainerHolder_ViewBinding(CommentListHeaderPresenter.CommentContainerHolder target,
      View source) {
    this.target = target;

    target.option1 = Utils.findRequiredViewAsType(source, R.id.option_1, "field 'option1'", RelativeLayout.class);
    target.option2 = Utils.findRequiredViewAsType(source, R.id.option_2, "field 'option2'", RelativeLayout.class);
    target.option3 = Utils.findRequiredViewAsType(source, R.id.option_3, "field 'option3'", RelativeLayout.class);
    target.option4 = Utils.findRequiredViewAsType(source, R.id.option_4, "field 'option4'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    CommentListHeaderPresenter.CommentContainerHolder target = this.target;
    // The first call nulls target, so a second unbind throws and each binding can be released only
    // once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.option1 = null;
    target.option2 = null;
    target.option3 = null;
    target.option4 = null;
  }
}
