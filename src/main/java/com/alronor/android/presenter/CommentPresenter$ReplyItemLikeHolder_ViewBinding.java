/*
 * Binds the six views of one reply row into a ReplyItemLikeHolder by resource id, and nulls them
 * on unbind so the holder stops referring to them. ButterKnife's required-view lookup throws,
 * naming the field, when an id is absent or its view has another class. The target is cleared
 * before the fields, so unbind works once and a second call throws.
 */
package com.alronor.android.presenter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanvarix.android.R;

public class CommentPresenter$ReplyItemLikeHolder_ViewBinding implements Unbinder {
  private CommentPresenter.ReplyItemLikeHolder target;

  public CommentPresenter$ReplyItemLikeHolder_ViewBinding(CommentPresenter.ReplyItemLikeHolder target,
      View source) {
    this.target = target;

    // All six ids are required, so any layout passed as source must contain every one of them.
    target.avatar = Utils.findRequiredViewAsType(source, R.id.reply_avatar, "field 'avatar'", ImageView.class);
    target.name = Utils.findRequiredViewAsType(source, R.id.reply_name, "field 'name'", TextView.class);
    target.replyContentContainer = Utils.findRequiredViewAsType(source, R.id.reply_content_container, "field 'replyContentContainer'", LinearLayout.class);
    target.replyLikeButton = Utils.findRequiredViewAsType(source, R.id.reply_like_button, "field 'replyLikeButton'", LinearLayout.class);
    target.replyLikeIcon = Utils.findRequiredViewAsType(source, R.id.reply_like_icon, "field 'replyLikeIcon'", ImageView.class);
    target.replyLikeCount = Utils.findRequiredViewAsType(source, R.id.reply_like_count, "field 'replyLikeCount'", TextView.class);
  }

  @Override
  public void unbind() {
    CommentPresenter.ReplyItemLikeHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.avatar = null;
    target.name = null;
    target.replyContentContainer = null;
    target.replyLikeButton = null;
    target.replyLikeIcon = null;
    target.replyLikeCount = null;
  }
}
