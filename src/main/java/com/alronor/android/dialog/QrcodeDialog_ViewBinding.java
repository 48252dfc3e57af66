/*
 * Connects a QrcodeDialog to its layout: the qrcode ImageView goes into the dialog's field and a
 * cancel_button click calls clickClose, and unbind clears both and throws if run a second time.
 */
package com.alronor.android.dialog;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanvarix.android.R;

public class QrcodeDialog_ViewBinding implements Unbinder {
    private QrcodeDialog target;

    /**
     * Held only so unbind can detach the click listener; the dialog keeps no field for this
     * button.
     */
    private View cancelButtonView;

    public QrcodeDialog_ViewBinding(final QrcodeDialog target, View source) {
        this.target = target;

        View view;
        // Throws IllegalStateException if the layout has no R.id.qrcode or that view is not an
        // ImageView.
        target.qrcode = Utils.findRequiredViewAsType(source, R.id.qrcode, "field 'qrcode'", ImageView.class);
        view = Utils.findRequiredView(source, R.id.cancel_button, "method 'clickClose'");
        cancelButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickClose();
            }
        });
    }

    @Override
    public void unbind() {
        QrcodeDialog target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.qrcode = null;

        cancelButtonView.setOnClickListener(null);
        cancelButtonView = null;
    }
}
