/*
 * Shows a feed detail screen picked from the launching intent's URI: onCreate sets a white status
 * bar, clears the title, then showFragmentFromIntent builds a DetailFeedFragment, fills its
 * arguments from the URI query and the intent extras, and places it in frame_container. The stored
 * fragment lets onBackPressed ask it first. Activity results and the three Weibo share callbacks
 * are all handed to the ShareManager singleton, so a share started from this screen reports back
 * through it.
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

import com.alronor.android.fragment.DetailFeedFragment;
import com.alronor.android.share.ShareManager;
import com.alronor.base.activity.BaseActivity;
import com.alronor.base.fragment.BaseFragment;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.lanvarix.android.R;

public class DetailFeedActivity extends BaseActivity implements WbShareCallback {

    /**
     * Null until showFragmentFromIntent matches the feed path; stays null when the intent has no
     * data or carries another path.
     */
    BaseFragment fragment;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ShareManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // 返回键先交给 Fragment 处理
        if (fragment == null || !fragment.isFinishable()) {
            // Default back handling runs only when there is no fragment or isFinishable returns
            // false; a true return keeps the activity open.
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setImmersiveStatusBar();

        setTitle("");

        showFragmentFromIntent(getIntent());
    }

    @Override
    public void onWbShareCancel() {
        ShareManager.getInstance().onWbShareCancel();
    }

    @Override
    public void onWbShareFail() {
        ShareManager.getInstance().onWbShareFail();
    }

    @Override
    public void onWbShareSuccess() {
        ShareManager.getInstance().onWbShareSuccess();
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

        if ("lanvarix://detail/feed".endsWith(uriPath)) {
            fragment = new DetailFeedFragment();
            String feedId = intent.getData().getQueryParameter("feed_id");

            if (!TextUtils.isEmpty(feedId)) args.putString("extra_feed_id", feedId);
        }

        if (fragment != null) {
            Bundle extras = intent.getExtras();

            // Extras are merged after the query value, so an extra_feed_id extra replaces the one
            // taken from the URI.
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
