/*
 * Header view driven through IHeaderCallBack. Each state call switches between the arrow and the
 * spinner and sets the tip text, and the arrow turns 180 degrees once release would refresh. The
 * finish state shows statusText if it is non-empty, otherwise the default text.
 */
package com.alronor.base.view.refresh;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.andview.refreshview.callback.IHeaderCallBack;
import com.lanvarix.android.R;

/**
 * 列表下拉刷新的头部：箭头（刷新时为转圈）和提示文字
 * <p>
 * 刷新完成时，如果设置了状态文字（setStatusText），显示它，否则显示“已刷新”。
 */
public class XRefreshHeader extends FrameLayout implements IHeaderCallBack {
    private ImageView arrow;
    private ProgressBar loading;
    private TextView tip;
    /**
     * Never cleared here, so a text once set shows after every later refresh until it is replaced.
     */
    private String statusText;

    public XRefreshHeader(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.xrefresh_header, this, true);
        arrow = findViewById(R.id.arrow);
        loading = findViewById(R.id.loading);
        tip = findViewById(R.id.tip);
    }

    /**
     * 设置刷新完成后显示的状态文字，空字符串表示使用默认文字
     */
    public void setStatusText(String text) {
        statusText = text;
    }

    public void onStateNormal() {
        arrow.setVisibility(View.VISIBLE);
        arrow.setRotation(0);
        loading.setVisibility(View.GONE);
        tip.setText(R.string.refresh_pull_down);
    }

    public void onStateReady() {
        arrow.setVisibility(View.VISIBLE);
        arrow.setRotation(180);
        loading.setVisibility(View.GONE);
        tip.setText(R.string.refresh_release);
    }

    public void onStateRefreshing() {
        arrow.setVisibility(View.GONE);
        loading.setVisibility(View.VISIBLE);
        tip.setText(R.string.refresh_refreshing);
    }

    /**
     * success is ignored, so a failed refresh shows the same text as a successful one.
     */
    public void onStateFinish(boolean success) {
        arrow.setVisibility(View.GONE);
        loading.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(statusText)) {
            tip.setText(statusText);
        } else {
            tip.setText(R.string.refresh_done);
        }
    }

    /**
     * Pull progress is ignored; the arrow turns only in the ready and normal states.
     */
    public void onHeaderMove(double headerMovePercent, int offsetY, int deltaY) {
    }

    public int getHeaderHeight() {
        // Read from the dimension resource on each call, not from the measured view.
        return getResources().getDimensionPixelSize(R.dimen.refresh_header_height);
    }
}
