/*
 * Shows a bottom sheet for picking a gender coded as an int, 1 for the male button and 0 for the
 * female one. The constructor takes the current value and a listener. show binds the layout, marks
 * the matching button selected and displays the dialog, and the click methods wired by the view
 * binding report the choice and dismiss.
 */
package com.alronor.android.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import app.resources.view.ViewInflater;

import butterknife.ButterKnife;

import com.lanvarix.android.R;

public class ChooseGenderDialog {

    private Context context;
    private GenderListener listener;
    private int gender;
    private Dialog dialog;

    LinearLayout maleButton;
    LinearLayout femaleButton;

    public interface GenderListener {
        void onGenderSelected(int gender);
    }

    public ChooseGenderDialog(Context context, int gender, GenderListener listener) {
        this.context = context;
        this.gender = gender;
        this.listener = listener;
    }

    public void show() {
        dialog = new Dialog(context, R.style.dialog_common);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);

        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        View dialogView = ViewInflater.inflate(context, R.layout.dialog_choose_gender);
        ButterKnife.bind(this, dialogView);
        // Any value other than 1 or 0 leaves both buttons unselected; for example, passing -1
        // shows no preselection.
        if (this.gender == 1) {
            maleButton.setSelected(true);
        } else if (this.gender == 0) {
            femaleButton.setSelected(true);
        }
        window.setContentView(dialogView);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    void clickCancelButton() {
        dialog.dismiss();
    }

    /**
     * The listener is called before dismiss, and with a null listener the click only closes the
     * dialog; clickFemaleButton does the same with 0.
     */
    void clickMaleButton() {
        if (listener != null) {
            listener.onGenderSelected(1);
        }
        dialog.dismiss();
    }

    void clickFemaleButton() {
        if (listener != null) {
            listener.onGenderSelected(0);
        }
        dialog.dismiss();
    }
}
