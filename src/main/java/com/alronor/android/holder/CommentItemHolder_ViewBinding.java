/*
 * ButterKnife binding for CommentItemHolder: the constructor looks up each view by id in source
 * and assigns it to the holder's public field, and findRequiredViewAsType throws when a view is
 * missing or has the wrong type. unbind nulls the same fields and clears its target, so it works
 * once.
 */
package com.alronor.android.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanvarix.android.R;

public class CommentItemHolder_ViewBinding implements Unbinder {
    private CommentItemHolder target;

    public CommentItemHolder_ViewBinding(CommentItemHolder target, View source) {
        this.target = target;

        target.feizao = Utils.findRequiredViewAsType(source, R.id.feizao, "field 'feizao'", ImageView.class);
        target.avatar = Utils.findRequiredViewAsType(source, R.id.comment_avatar, "field 'avatar'", ImageView.class);
        target.name = Utils.findRequiredViewAsType(source, R.id.comment_name, "field 'name'", TextView.class);
        target.contentContainer = Utils.findRequiredViewAsType(source, R.id.comment_content_container, "field 'contentContainer'", LinearLayout.class);
        target.likeButton = Utils.findRequiredViewAsType(source, R.id.comment_like_button, "field 'likeButton'", LinearLayout.class);
        target.likeIcon = Utils.findRequiredViewAsType(source, R.id.comment_like_icon, "field 'likeIcon'", ImageView.class);
        target.likeCount = Utils.findRequiredViewAsType(source, R.id.comment_like_count, "field 'likeCount'", TextView.class);
    }

    @Override
    public void unbind() {
        CommentItemHolder target = this.target;
        // A second unbind call finds the target already cleared and throws IllegalStateException.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.feizao = null;
        target.avatar = null;
        target.name = null;
        target.contentContainer = null;
        target.likeButton = null;
        target.likeIcon = null;
        target.likeCount = null;
    }
}
