/*
 * Shows a centered, wrap-content dialog that reports a check-in result. The constructor stores the
 * context and result bean. show builds and displays the dialog and fills the bound result text,
 * and a confirm click, wired by the view binding, dismisses it. show must run before clickConfirm,
 * because dialog is null until then.
 */
package com.alronor.android.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import app.resources.view.ViewInflater;

import butterknife.ButterKnife;

import com.alronor.android.bean.CheckinResultBean;
import com.lanvarix.android.R;

public class CheckinSuccessDialog {

    private Context     context;
    private Dialog      dialog;
    private CheckinResultBean resultBean;

    TextView      result;

    public CheckinSuccessDialog(Context context, CheckinResultBean result)
    {
        this.context = context;
        this.resultBean = result;
    }

    public void show()
    {
        dialog = new Dialog(context, R.style.dialog_common);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        View dialogView = ViewInflater.inflate(context, R.layout.dialog_checkin_success);
        ButterKnife.bind(this, dialogView);
        window.setContentView(dialogView);
        window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        // This overrides the earlier true, so outside touches do not close the dialog, while
        // setCancelable(true) still lets the back key close it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        // The text is set after show; result_format receives coinAward then continuousSign as its
        // two format arguments, and fromHtml lets the string resource carry markup.
        this.result.setText(
                Html.fromHtml(context.getString(R.string.result_format, resultBean.coinAward, resultBean.continuousSign)));
    }

    void clickConfirm() {
        dialog.dismiss();
    }
}
