/*
 * Fills a ReplyContentHolder's four view fields from a source view by resource id, and clears them
 * again on unbind so the holder stops referring to those views. Each lookup uses ButterKnife's
 * required-view helper, which throws with the quoted field name in its message when the id is
 * absent or the view has another class. Unbind can run only once.
 */
package com.alronor.android.presenter;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanvarix.android.R;

public class CommentPresenter$ReplyContentHolder_ViewBinding implements Unbinder {
  private CommentPresenter.ReplyContentHolder target;

  public CommentPresenter$ReplyContentHolder_ViewBinding(CommentPresenter.ReplyContentHolder target,
      View source) {
    this.target = target;

    target.reply1 = Utils.findRequiredViewAsType(source, R.id.reply_1, "field 'reply1'", RelativeLayout.class);
    target.reply2 = Utils.findRequiredViewAsType(source, R.id.reply_2, "field 'reply2'", RelativeLayout.class);
    target.moreReplyButton = Utils.findRequiredViewAsType(source, R.id.more_reply_button, "field 'moreReplyButton'", LinearLayout.class);
    target.moreReplyText = Utils.findRequiredViewAsType(source, R.id.more_reply_text, "field 'moreReplyText'", TextView.class);
  }

  @Override
  public void unbind() {
    CommentPresenter.ReplyContentHolder target = this.target;
    // The target field doubles as the bound flag: it is null after the first unbind, so a second
    // call throws instead of doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.reply1 = null;
    target.reply2 = null;
    target.moreReplyButton = null;
    target.moreReplyText = null;
  }
}
