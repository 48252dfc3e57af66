/*
 * Shows a topic detail screen under a toolbar whose back icon finishes the activity. After styling
 * the status bar and clearing the title, showFragmentFromIntent creates a TopicDetailFragment when
 * the URI path matches, sets the topic detail title, and passes the topic id as a long together
 * with any intent extras, then places the fragment in frame_container.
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

import com.alronor.android.fragment.TopicDetailFragment;
import com.alronor.base.activity.ToolbarActivity;
import com.alronor.base.fragment.BaseFragment;
import com.lanvarix.android.R;

public class DetailTopicActivity extends ToolbarActivity {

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

    /**
     * 设置状态栏样式
     * <p>
     * 效果：状态栏为白色背景，文字为深色。
     */
    private void setImmersiveStatusBar() {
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

    private void showFragmentFromIntent(Intent intent) {
        if (intent == null || intent.getData() == null) return;

        Uri uri = intent.getData();
        String uriPath = uri.getPath();
        Bundle args = new Bundle();

        if ("lanvarix://detail/topic".endsWith(uriPath)) {
            fragment = new TopicDetailFragment();
            String topicId = intent.getData().getQueryParameter("topic_id");

            if (!TextUtils.isEmpty(topicId)) {
                // A non-numeric id such as abc throws NumberFormatException, which is printed and
                // skipped, so the fragment gets no extra_topic_id unless an intent extra supplies
                // it.
                try {
                    args.putLong("extra_topic_id", Long.parseLong(topicId));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Set here, after onCreate's setTitle(""), so this title is the one the toolbar ends
            // up showing.
            setTitleRes(R.string.topic_detail);
        }

        if (fragment != null) {
            Bundle extras = intent.getExtras();

            // Extras overwrite the parsed long when they carry the same key.
            if (extras != null) args.putAll(extras);

            fragment.setArguments(args);

            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.frame_container, fragment)
                    .commitAllowingStateLoss();
        }
    }
}
