/*
 * Connects a ConfirmDialog to its layout: it stores the title, confirm and cancel TextViews in the
 * dialog's fields, sends confirm clicks to clickConfirm and cancel clicks to clickCancel, and
 * unbind clears those fields and listeners. The ids use the full com.lanvarix.android.R path
 * because R is not imported here.
 */
package com.alronor.android.dialog;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class ConfirmDialog_ViewBinding implements Unbinder {
    private ConfirmDialog target;

    private View confirmButtonView;
    private View cancelButtonView;

    public ConfirmDialog_ViewBinding(final ConfirmDialog target, View source) {
        this.target = target;

        View view;
        target.titleView = Utils.findRequiredViewAsType(source, com.lanvarix.android.R.id.title, "field 'titleView'", TextView.class);
        // The confirm view is both a field and a click source, so it is looked up once and cast;
        // confirmButtonView keeps the same view for unbind.
        view = Utils.findRequiredView(source, com.lanvarix.android.R.id.confirm, "field 'confirmView' and method 'clickConfirm'");
        target.confirmView = Utils.castView(view, com.lanvarix.android.R.id.confirm, "field 'confirmView'", TextView.class);
        confirmButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickConfirm();
            }
        });
        view = Utils.findRequiredView(source, com.lanvarix.android.R.id.cancel, "field 'cancelView' and method 'clickCancel'");
        target.cancelView = Utils.castView(view, com.lanvarix.android.R.id.cancel, "field 'cancelView'", TextView.class);
        cancelButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickCancel();
            }
        });
    }

    @Override
    public void unbind() {
        ConfirmDialog target = this.target;
        // unbind works once; calling it again throws because target is already null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.titleView = null;
        target.confirmView = null;
        target.cancelView = null;

        confirmButtonView.setOnClickListener(null);
        confirmButtonView = null;
        cancelButtonView.setOnClickListener(null);
        cancelButtonView = null;
    }
}
