package com.alronor.android.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import app.resources.core.listener.OnViewClickListener;

import com.alronor.base.activity.ToolbarActivity;
import com.alronor.base.fragment.BaseFragment;
import com.lanvarix.android.R;

/**
 * Host of the lanvarix:// pages that have no activity of their own (user/*, user_guide/*, publish/*,
 * topic/choice, screen/medias, web, wallet/cashout, task/center, setting/*): maps the URI to its
 * fragment, with the query values and the extras as the fragment's arguments.
 */
public class PageActivity extends ToolbarActivity {

    private BaseFragment fragment;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_list;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbar.setNavigationOnClickListener(new OnViewClickListener() {
            @Override
            public void onViewClick(View v) {
                onBackPressed();
            }
        });
        setupToolbar();
        setTitle("");

        showFragmentFromIntent(getIntent());
    }

    @Override
    public void onBackPressed() {
        if (fragment == null || !fragment.isFinishable()) super.onBackPressed();
    }

    private void showFragmentFromIntent(Intent intent) {
        if (intent == null || intent.getData() == null) return;

        Uri uri = intent.getData();
        String page = uri.getHost() + uri.getPath();
        Bundle args = new Bundle();
        Bundle extras = intent.getExtras();

        // One case a page, named by host + path; query values become arguments of the same name.
        switch (page) {
            default:
                break;
        }

        if (fragment != null) {
            if (extras != null) args.putAll(extras);

            fragment.setArguments(args);

            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.frame_container, fragment)
                    .commitAllowingStateLoss();
        }
    }
}
