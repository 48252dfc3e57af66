/*
 * Builds a two-choice bottom sheet in builder style. The setters resolve string resources through
 * the context and return this for chaining. show inflates and binds the layout, fills the title,
 * confirm and cancel labels and displays the sheet, and the click methods wired by the view
 * binding dismiss it and then run the matching callback. The setters must run before show, which
 * reads the strings only once.
 */
package com.alronor.android.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import app.resources.view.ViewInflater;

import butterknife.ButterKnife;

import com.alronor.android.ActionCallback;
import com.lanvarix.android.R;

public class ConfirmDialog {

    TextView titleView;
    TextView confirmView;
    TextView cancelView;

    private String confirmText;
    private String cancelText;
    private String titleText;
    private ActionCallback cancelCallback;
    private ActionCallback confirmCallback;
    private Context context;
    private Dialog dialog;

    public ConfirmDialog(Context context)
    {
        this.context = context;
    }

    public ConfirmDialog setConfirmCallback(ActionCallback callback)
    {
        this.confirmCallback = callback;
        return this;
    }

    public ConfirmDialog setConfirmText(int strId)
    {
        this.confirmText = context.getString(strId);
        return this;
    }

    public ConfirmDialog setTitle(int strId)
    {
        this.titleText = context.getString(strId);
        return this;
    }

    public ConfirmDialog setCancelText(int strId)
    {
        this.cancelText = context.getString(strId);
        return this;
    }

    public void show()
    {
        dialog = new Dialog(context, R.style.dialog_common);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);

        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        View dialogView = ViewInflater.inflate(context, R.layout.dialog_confirm);
        ButterKnife.bind(this, dialogView);

        // A label that was never set stays null, and TextUtils.isEmpty turns it into an empty
        // string, so the view shows blank text.
        titleView.setText(TextUtils.isEmpty(titleText) ? "" : titleText);
        confirmView.setText(TextUtils.isEmpty(confirmText) ? "" : confirmText);
        cancelView.setText(TextUtils.isEmpty(cancelText) ? "" : cancelText);

        window.setContentView(dialogView);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.show();
    }

    /**
     * dismiss runs before the callback, so anything the callback opens appears after this dialog
     * is closing; the null checks let a click with no dialog or no callback pass without error.
     */
    void clickCancel()
    {
        if (dialog != null) {
            dialog.dismiss();
        }
        if (cancelCallback != null) {
            cancelCallback.call();
        }
    }

    void clickConfirm()
    {
        if (dialog != null) {
            dialog.dismiss();
        }
        if (confirmCallback != null) {
            confirmCallback.call();
        }
    }
}
