/*
 * Wires a ChooseGenderDialog to its layout. The male and female LinearLayouts are stored in the
 * dialog's fields and route clicks to clickMaleButton and clickFemaleButton, while the cancel
 * button is kept only here and routes to clickCancelButton. unbind clears the dialog's fields,
 * detaches all three listeners and can run once.
 */
package com.alronor.android.dialog;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanvarix.android.R;

public class ChooseGenderDialog_ViewBinding implements Unbinder {
    private ChooseGenderDialog target;

    /**
     * These hold the clicked views themselves so unbind can detach their listeners, including the
     * cancel button, which has no field on the dialog.
     */
    private View maleButtonView;
    private View femaleButtonView;
    private View cancelButtonView;

    public ChooseGenderDialog_ViewBinding(final ChooseGenderDialog target, View source) {
        this.target = target;

        View view;
        // findRequiredView throws IllegalStateException if the id is absent, and castView throws
        // the same way if the view is not a LinearLayout.
        view = Utils.findRequiredView(source, R.id.male_button, "field 'maleButton' and method 'clickMaleButton'");
        target.maleButton = Utils.castView(view, R.id.male_button, "field 'maleButton'", LinearLayout.class);
        maleButtonView = view;
        // DebouncingOnClickListener ignores a click that arrives before the previous one's
        // re-enable has run, so a fast double tap cannot call clickMaleButton twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickMaleButton();
            }
        });
        view = Utils.findRequiredView(source, R.id.female_button, "field 'femaleButton' and method 'clickFemaleButton'");
        target.femaleButton = Utils.castView(view, R.id.female_button, "field 'femaleButton'", LinearLayout.class);
        femaleButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickFemaleButton();
            }
        });
        view = Utils.findRequiredView(source, R.id.cancel_button, "method 'clickCancelButton'");
        cancelButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickCancelButton();
            }
        });
    }

    @Override
    public void unbind() {
        ChooseGenderDialog target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.maleButton = null;
        target.femaleButton = null;

        maleButtonView.setOnClickListener(null);
        maleButtonView = null;
        femaleButtonView.setOnClickListener(null);
        femaleButtonView = null;
        cancelButtonView.setOnClickListener(null);
        cancelButtonView = null;
    }
}
