/*
 * Lets a listener step in whenever the dialog is asked to close. dismiss() is rerouted to the
 * listener, and while one is set, performDismiss() is the only way the dialog really closes.
 */
package com.alronor.android.view;

import android.app.Dialog;
import android.content.Context;

/**
 * A dialog whose closing goes through a listener first: dismiss() (back key, outside touch, or a
 * call) hands over to DismissListener.onDismiss(), which tidies up (e.g. hides the keyboard) and
 * then calls performDismiss() to really close. Without a listener dismiss() closes at once.
 */
public class DismissibleDialog extends Dialog {

    public interface DismissListener {
        void onDismiss();
    }

    private DismissListener dismissListener;

    public DismissibleDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public void setDismissListener(DismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    @Override
    public void dismiss() {
        // While a listener is set, the dialog stays open unless onDismiss itself calls
        // performDismiss.
        if (dismissListener != null) {
            dismissListener.onDismiss();
        } else {
            super.dismiss();
        }
    }

    /**
     * Closes the dialog without asking the listener.
     */
    public void performDismiss() {
        // Calls Dialog.dismiss directly, bypassing the override above, so the listener is not
        // called again.
        super.dismiss();
    }
}
