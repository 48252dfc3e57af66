/*
 * ButterKnife binding for ReplyItemHolder: the constructor finds the reply avatar, name and
 * content container by id in source, and a missing or mistyped view throws. unbind nulls those
 * three fields and clears the target.
 */
package com.alronor.android.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanvarix.android.R;

public class ReplyItemHolder_ViewBinding implements Unbinder {
    private ReplyItemHolder target;

    public ReplyItemHolder_ViewBinding(ReplyItemHolder target, View source) {
        this.target = target;

        target.avatar = Utils.findRequiredViewAsType(source, R.id.reply_avatar, "field 'avatar'", ImageView.class);
        target.name = Utils.findRequiredViewAsType(source, R.id.reply_name, "field 'name'", TextView.class);
        target.contentContainer = Utils.findRequiredViewAsType(source, R.id.reply_content_container, "field 'contentContainer'", LinearLayout.class);
    }

    @Override
    public void unbind() {
        ReplyItemHolder target = this.target;
        // A second unbind call throws IllegalStateException because the target was cleared by the
        // first.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.avatar = null;
        target.name = null;
        target.contentContainer = null;
    }
}
