/*
 * Connects CashoutFragment to its inflated layout. The constructor looks up each required view in
 * source, stores it in the fragment's package-visible fields, and attaches click listeners that
 * call the fragment's click methods. Clickable views are also kept here so that unbind can detach
 * their listeners. unbind clears the fragment's view fields and every listener, and can run only
 * once; a second call throws IllegalStateException.
 */
package com.alronor.android.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanvarix.android.R;

public class CashoutFragment_ViewBinding implements Unbinder {

    /**
     * The fragment being bound. unbind sets this to null, which is how a repeated unbind is
     * detected.
     */
    private CashoutFragment target;

    /**
     * Views that received click listeners, held only so unbind can remove those listeners. The
     * back, second back, finish, record and cashout buttons have no field in the fragment.
     */
    private View bindButtonView;
    private View cashoutGrid1View;
    private View cashoutGrid2View;
    private View cashoutGrid3View;
    private View cashoutGrid4View;
    private View backButtonView;
    private View backButton2View;
    private View finishButtonView;
    private View recordButtonView;
    private View cashoutButtonView;

    public CashoutFragment_ViewBinding(final CashoutFragment target, View source) {
        this.target = target;

        // findRequiredViewAsType throws an exception naming the quoted field if the id is missing
        // from the layout or the view has a different type, so a layout change that drops one of
        // these ids breaks binding.
        target.topBg = Utils.findRequiredViewAsType(source, R.id.top_bg, "field 'topBg'", ImageView.class);
        target.bubbleCount = Utils.findRequiredViewAsType(source, R.id.bubble_count, "field 'bubbleCount'", TextView.class);
        target.bubbleMoney = Utils.findRequiredViewAsType(source, R.id.bubble_money, "field 'bubbleMoney'", TextView.class);
        target.loginDays = Utils.findRequiredViewAsType(source, R.id.login_days, "field 'loginDays'", TextView.class);

        // A view that is both a field and a click target is looked up once with findRequiredView
        // and then cast, so one lookup serves both the field and the listener.
        View view = Utils.findRequiredView(source, R.id.bind_button, "field 'bindButton' and method 'clickBindButton'");
        target.bindButton = Utils.castView(view, R.id.bind_button, "field 'bindButton'", TextView.class);
        bindButtonView = view;
        // DebouncingOnClickListener drops clicks that arrive in quick succession, so a double tap
        // triggers the fragment method only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.clickBindButton();
            }
        });

        // Each amount tile routes to its own clickGridN, which selects that tile and sets its
        // fixed amount.
        view = Utils.findRequiredView(source, R.id.cashout_grid_1, "field 'cashoutGrid1' and method 'clickGrid1'");
        target.cashoutGrid1 = Utils.castView(view, R.id.cashout_grid_1, "field 'cashoutGrid1'", RelativeLayout.class);
        cashoutGrid1View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.clickGrid1();
            }
        });

        view = Utils.findRequiredView(source, R.id.cashout_grid_2, "field 'cashoutGrid2' and method 'clickGrid2'");
        target.cashoutGrid2 = Utils.castView(view, R.id.cashout_grid_2, "field 'cashoutGrid2'", RelativeLayout.class);
        cashoutGrid2View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.clickGrid2();
            }
        });

        view = Utils.findRequiredView(source, R.id.cashout_grid_3, "field 'cashoutGrid3' and method 'clickGrid3'");
        target.cashoutGrid3 = Utils.castView(view, R.id.cashout_grid_3, "field 'cashoutGrid3'", RelativeLayout.class);
        cashoutGrid3View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.clickGrid3();
            }
        });

        view = Utils.findRequiredView(source, R.id.cashout_grid_4, "field 'cashoutGrid4' and method 'clickGrid4'");
        target.cashoutGrid4 = Utils.castView(view, R.id.cashout_grid_4, "field 'cashoutGrid4'", RelativeLayout.class);
        cashoutGrid4View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.clickGrid4();
            }
        });

        // Display-only views get a field but no listener, so unbind needs no reference to them
        // beyond clearing the fragment's field.
        target.loginTips = Utils.findRequiredViewAsType(source, R.id.login_tips, "field 'loginTips'", TextView.class);
        target.successPanel = Utils.findRequiredViewAsType(source, R.id.success_panel, "field 'successPanel'", RelativeLayout.class);
        target.cashoutAmount = Utils.findRequiredViewAsType(source, R.id.cashout_amount, "field 'cashoutAmount'", TextView.class);

        // back_button, back_button2 and finish_button are three separate views that all call
        // clickBackButton, which finishes the host activity.
        view = Utils.findRequiredView(source, R.id.back_button, "method 'clickBackButton'");
        backButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.clickBackButton();
            }
        });

        view = Utils.findRequiredView(source, R.id.back_button2, "method 'clickBackButton'");
        backButton2View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.clickBackButton();
            }
        });

        view = Utils.findRequiredView(source, R.id.finish_button, "method 'clickBackButton'");
        finishButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.clickBackButton();
            }
        });

        view = Utils.findRequiredView(source, R.id.record_button, "method 'clickRecordButton'");
        recordButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.clickRecordButton();
            }
        });

        // The submit button calls clickCashoutButton, which sends a withdrawal for the amount of
        // the currently selected tile.
        view = Utils.findRequiredView(source, R.id.cashout_button, "method 'clickCashoutButton'");
        cashoutButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.clickCashoutButton();
            }
        });
    }

    @Override
    public void unbind() {
        // Copying target into a local and nulling the field first makes a second unbind fail fast
        // instead of clearing the fields twice.
        CashoutFragment target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }

        this.target = null;

        // Nulling the fragment's view fields releases the views it held; fragment code that runs
        // after this must not touch them.
        target.topBg = null;
        target.bubbleCount = null;
        target.bubbleMoney = null;
        target.loginDays = null;
        target.bindButton = null;
        target.cashoutGrid1 = null;
        target.cashoutGrid2 = null;
        target.cashoutGrid3 = null;
        target.cashoutGrid4 = null;
        target.loginTips = null;
        target.successPanel = null;
        target.cashoutAmount = null;

        // Each listener is removed before its reference is dropped, so the views no longer hold
        // callbacks into the fragment.
        bindButtonView.setOnClickListener(null);
        bindButtonView = null;
        cashoutGrid1View.setOnClickListener(null);
        cashoutGrid1View = null;
        cashoutGrid2View.setOnClickListener(null);
        cashoutGrid2View = null;
        cashoutGrid3View.setOnClickListener(null);
        cashoutGrid3View = null;
        cashoutGrid4View.setOnClickListener(null);
        cashoutGrid4View = null;
        backButtonView.setOnClickListener(null);
        backButtonView = null;
        backButton2View.setOnClickListener(null);
        backButton2View = null;
        finishButtonView.setOnClickListener(null);
        finishButtonView = null;
        recordButtonView.setOnClickListener(null);
        recordButtonView = null;
        cashoutButtonView.setOnClickListener(null);
        cashoutButtonView = null;
    }
}
