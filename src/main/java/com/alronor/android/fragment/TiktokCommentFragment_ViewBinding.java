/*
 * Connects TiktokCommentFragment to its layout. The constructor looks up the required views in the
 * given root and assigns the fragment's package-private fields. It then wires the close and bottom
 * input buttons to clickCloseButton and clickBottomInput through debouncing click listeners.
 * unbind clears those fields and listeners and may run only once.
 */
package com.alronor.android.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanvarix.android.R;

public class TiktokCommentFragment_ViewBinding implements Unbinder {
    private TiktokCommentFragment target;

    private View closeButtonView;
    private View bottomInputView;

    /**
     * Each lookup throws if the id is missing or the view has the wrong type, naming the field or
     * method in the message.
     */
    public TiktokCommentFragment_ViewBinding(final TiktokCommentFragment target, View source) {
        this.target = target;

        View view;
        target.commentCountView = Utils.findRequiredViewAsType(source, R.id.comment_count, "field 'commentCountView'", TextView.class);
        target.commentTipView = Utils.findRequiredViewAsType(source, R.id.comment_tip, "field 'commentTipView'", TextView.class);
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
        view = Utils.findRequiredView(source, R.id.close_button, "method 'clickCloseButton'");
        closeButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickCloseButton();
            }
        });
        view = Utils.findRequiredView(source, R.id.bottom_input, "method 'clickBottomInput'");
        bottomInputView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickBottomInput();
            }
        });
    }

    @Override
    public void unbind() {
        TiktokCommentFragment target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // target is nulled first, so a second unbind fails with IllegalStateException instead of
        // clearing twice.
        this.target = null;

        target.commentCountView = null;
        target.commentTipView = null;
        target.recyclerView = null;

        // Removing the listeners stops the buttons from calling into the fragment.
        closeButtonView.setOnClickListener(null);
        closeButtonView = null;
        bottomInputView.setOnClickListener(null);
        bottomInputView = null;
    }
}
