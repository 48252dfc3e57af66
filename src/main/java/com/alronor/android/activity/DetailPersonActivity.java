/*
 * Shows a person detail screen under a toolbar whose back icon finishes the activity. onCreate
 * sets the status bar, wires the toolbar, clears the title, and then showFragmentFromIntent
 * creates a DetailPersonFragment when the intent URI path matches, passing the person_id query
 * value and any intent extras as its arguments and placing it in frame_container.
 */
package com.alronor.android.activity;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;

import app.resources.core.listener.OnViewClickListener;

import com.alronor.android.fragment.DetailPersonFragment;
import com.alronor.base.activity.ToolbarActivity;
import com.alronor.base.fragment.BaseFragment;
import com.lanvarix.android.R;

public class DetailPersonActivity extends ToolbarActivity {

    BaseFragment fragment;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_detail;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setImmersiveStatusBar();

        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbar.setNavigationOnClickListener(new OnViewClickListener() {
            @Override
            public void onViewClick(View v) {
                finish();
            }
        });
        setupToolbar();
        setTitle("");

        showFragmentFromIntent(getIntent());
    }

    @Override
    protected boolean shouldTintStatusBar() {
        return false;
    }

    private void showFragmentFromIntent(Intent intent) {
        if (intent == null || intent.getData() == null) return;

        Uri uri = intent.getData();
        String uriPath = uri.getPath();
        Bundle args = new Bundle();

        if ("lanvarix://detail/person".endsWith(uriPath)) {
            fragment = new DetailPersonFragment();
            String personId = intent.getData().getQueryParameter("person_id");

            if (!TextUtils.isEmpty(personId)) args.putString("extra_person_id", personId);
        }

        if (fragment != null) {
            Bundle extras = intent.getExtras();

            // Merged after the query value, so an extra_person_id extra takes precedence over the
            // URI's person_id.
            if (extras != null) args.putAll(extras);

            fragment.setArguments(args);

            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.frame_container, fragment)
                    .commitAllowingStateLoss();
        }
    }

    /**
     * 设置状态栏样式
     * <p>
     * 效果：状态栏为白色背景，文字为深色。
     */
    private void setImmersiveStatusBar() {
        // Below Lollipop nothing changes; the light status bar flag only takes effect from API 23,
        // so on API 21 and 22 just the white color applies.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // 稳定布局，状态栏使用深色文字
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                            View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            );
            // 白色状态栏
            window.setStatusBarColor(Color.WHITE);
        }
    }
}
