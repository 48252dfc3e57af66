/*
 * Connects a CheckinSuccessDialog to its inflated layout: the constructor puts the result TextView
 * into the dialog's package-private field and routes confirm_button clicks to clickConfirm, and
 * unbind undoes both.
 */
package com.alronor.android.dialog;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanvarix.android.R;

public class CheckinSuccessDialog_ViewBinding implements Unbinder {
    private CheckinSuccessDialog target;

    private View confirmButtonView;

    public CheckinSuccessDialog_ViewBinding(final CheckinSuccessDialog target, View source) {
        this.target = target;

        View view;
        // findRequiredViewAsType throws IllegalStateException, naming the field, if the layout
        // lacks R.id.result or that view is not a TextView.
        target.result = Utils.findRequiredViewAsType(source, R.id.result, "field 'result'", TextView.class);
        view = Utils.findRequiredView(source, R.id.confirm_button, "method 'clickConfirm'");
        confirmButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickConfirm();
            }
        });
    }

    @Override
    public void unbind() {
        CheckinSuccessDialog target = this.target;
        // unbind works once; a second call throws because the first set target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.result = null;

        confirmButtonView.setOnClickListener(null);
        confirmButtonView = null;
    }
}
