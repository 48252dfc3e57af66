/*
 * Looks up the seven views a CommentContainerHolder needs by resource id and stores them in its
 * public fields, and clears them again in unbind(). Each lookup uses ButterKnife's required-view
 * helpers, so a missing id or a view of the wrong class fails right in the constructor instead of
 * later as a null field.
 */
package com.alronor.android.presenter;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanvarix.android.R;

public class UgcFeedPresenter$CommentContainerHolder_ViewBinding implements Unbinder {
    private UgcFeedPresenter.CommentContainerHolder target;

    /**
     * Called from ButterKnife.bind inside the CommentContainerHolder constructor, before that
     * constructor wraps option1–option4 and comment1 in their sub-holders.
     */
    public UgcFeedPresenter$CommentContainerHolder_ViewBinding(UgcFeedPresenter.CommentContainerHolder target, View source) {
        this.target = target;

        target.option1 = Utils.findRequiredViewAsType(source, R.id.option_1, "field 'option1'", RelativeLayout.class);
        target.option2 = Utils.findRequiredViewAsType(source, R.id.option_2, "field 'option2'", RelativeLayout.class);
        target.option3 = Utils.findRequiredViewAsType(source, R.id.option_3, "field 'option3'", RelativeLayout.class);
        target.option4 = Utils.findRequiredViewAsType(source, R.id.option_4, "field 'option4'", RelativeLayout.class);
        target.comment1 = Utils.findRequiredViewAsType(source, R.id.comment_1, "field 'comment1'", RelativeLayout.class);
        target.moreCommentButton = Utils.findRequiredViewAsType(source, R.id.more_comment_button, "field 'moreCommentButton'", LinearLayout.class);
        target.moreCommentText = Utils.findRequiredViewAsType(source, R.id.more_comment_text, "field 'moreCommentText'", TextView.class);
    }

    @Override
    public void unbind() {
        UgcFeedPresenter.CommentContainerHolder target = this.target;
        // unbind() works only once per binding; a second call finds target already null and
        // throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Clearing every field drops the holder's references to the views.
        target.option1 = null;
        target.option2 = null;
        target.option3 = null;
        target.option4 = null;
        target.comment1 = null;
        target.moreCommentButton = null;
        target.moreCommentText = null;
    }
}
