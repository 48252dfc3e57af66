/*
 * Serves as one host for ten list screens, each picked by the path of the launching intent's URI.
 * onCreate styles the status bar, wires the toolbar back button, clears the title, then
 * showFragmentFromIntent walks an if-else chain of fixed URIs; the first one that ends with the
 * URI path creates its fragment, hides the toolbar divider and sets a title where it has one.
 * Arguments get the comments feed_id plus all intent extras, and the fragment replaces the content
 * of frame_container.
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

import com.alronor.android.fragment.ArticleCommentFragment;
import com.alronor.android.fragment.AnonymousFeedFragment;
import com.alronor.android.fragment.CashoutRecordFragment;
import com.alronor.android.fragment.CommentReplyFragment;
import com.alronor.android.fragment.DanmakuTopicTabFragment;
import com.alronor.android.fragment.EmoticonFeedFragment;
import com.alronor.android.fragment.FansListFragment;
import com.alronor.android.fragment.FollowListFragment;
import com.alronor.android.fragment.InviteListFragment;
import com.alronor.android.fragment.MyLikedTabFragment;
import com.alronor.base.activity.ToolbarActivity;
import com.alronor.base.fragment.BaseFragment;
import com.lanvarix.android.R;

public class ListActivity extends ToolbarActivity {

    /**
     * Stays null when no branch matches, in which case nothing is placed in the container.
     */
    private BaseFragment fragment;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_list;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setImmersiveStatusBar();

        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbar.setNavigationOnClickListener(new OnViewClickListener() {
            @Override
            public void onViewClick(View v) {
                // isFinishable is called on the fragment, but onBackPressed follows whatever it
                // returns.
                if (ListActivity.this.fragment != null) ListActivity.this.fragment.isFinishable();
                onBackPressed();
            }
        });
        setupToolbar();
        setTitle("");

        showFragmentFromIntent(getIntent());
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

    private void showFragmentFromIntent(Intent intent) {
        if (intent == null || intent.getData() == null) return;

        Uri uri = intent.getData();
        String uriPath = uri.getPath();
        Bundle args = new Bundle();
        // Read before the branches and merged into args after them, so extras override the
        // comments feed_id when keys collide.
        Bundle extras = intent.getExtras();

        if ("lanvarix://list/replies".endsWith(uriPath)) {
            fragment = new CommentReplyFragment();
            // Replies and comments take their titles through getString and setTitleText; follows
            // and followers set none, so the empty title from onCreate stays.
            setTitleText(getString(R.string.title_reply_list));
            this.setToolbarLineVisible(false);
        } else if ("lanvarix://list/comments".endsWith(uriPath)) {
            fragment = new ArticleCommentFragment();
            setTitleText(getString(R.string.title_comment_list));
            // Only the comments list reads a query parameter; an empty or missing feed_id adds
            // nothing.
            String feedId = intent.getData().getQueryParameter("feed_id");
            if (!TextUtils.isEmpty(feedId)) args.putString("extra_feed_id", feedId);
            this.setToolbarLineVisible(false);
        } else if ("lanvarix://list/follows".endsWith(uriPath)) {
            fragment = new FollowListFragment();
            this.setToolbarLineVisible(false);
        } else if ("lanvarix://list/followers".endsWith(uriPath)) {
            fragment = new FansListFragment();
            this.setToolbarLineVisible(false);
        } else if ("lanvarix://list/my_liked".endsWith(uriPath)) {
            fragment = new MyLikedTabFragment();
            this.setToolbarLineVisible(false);
            setTitleRes(R.string.title_my_liked);
        } else if ("lanvarix://list/my_invited".endsWith(uriPath)) {
            fragment = new InviteListFragment();
            this.setToolbarLineVisible(false);
            setTitleRes(R.string.title_my_invited);
        } else if ("lanvarix://list/cashout_record".endsWith(uriPath)) {
            fragment = new CashoutRecordFragment();
            this.setToolbarLineVisible(false);
            setTitleRes(R.string.title_cashout_record);
        } else if ("lanvarix://list/danmaku_feed".endsWith(uriPath)) {
            fragment = new DanmakuTopicTabFragment();
            this.setToolbarLineVisible(false);
            setTitleRes(R.string.title_danmaku_video);
        } else if ("lanvarix://list/emoji_feed".endsWith(uriPath)) {
            fragment = new EmoticonFeedFragment();
            this.setToolbarLineVisible(false);
            setTitleRes(R.string.title_emoji_feed);
        } else if ("lanvarix://list/anonymous_feed".endsWith(uriPath)) {
            fragment = new AnonymousFeedFragment();
            this.setToolbarLineVisible(false);
            setTitleRes(R.string.title_anonymous);
        }

        if (fragment != null) {
            if (extras != null) args.putAll(extras);

            fragment.setArguments(args);

            // commitAllowingStateLoss commits even after the activity state has been saved,
            // instead of throwing.
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.frame_container, fragment)
                    .commitAllowingStateLoss();
        }
    }
}
