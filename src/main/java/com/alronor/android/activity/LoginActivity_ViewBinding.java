/*
 * Connects the login layout's WeChat and phone buttons to LoginActivity's click methods and
 * removes those links again on unbind.
 */
package com.alronor.android.activity;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanvarix.android.R;

public class LoginActivity_ViewBinding implements Unbinder {
    private LoginActivity target;

    private View wechatLoginButton;
    private View phoneLoginButton;

    public LoginActivity_ViewBinding(final LoginActivity target, View source) {
        this.target = target;

        View view;
        // findRequiredView throws if the id is absent from source, naming the bound method in its
        // error text.
        view = Utils.findRequiredView(source, R.id.wechat_login_button, "method 'clickWechatLogin'");
        wechatLoginButton = view;
        // DebouncingOnClickListener drops taps that follow too closely on an accepted one, so a
        // fast double tap starts one login flow.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickWechatLogin();
            }
        });
        view = Utils.findRequiredView(source, R.id.phone_login_button, "method 'clickPhoneLogin'");
        phoneLoginButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickPhoneLogin();
            }
        });
    }

    @Override
    public void unbind() {
        // A second unbind throws, since target is cleared the first time.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        target = null;

        // Removing the listeners drops the views' references to the activity.
        wechatLoginButton.setOnClickListener(null);
        wechatLoginButton = null;
        phoneLoginButton.setOnClickListener(null);
        phoneLoginButton = null;
    }
}
