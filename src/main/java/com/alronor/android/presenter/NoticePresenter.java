/*
 * Binds a notification row: the whole item view is the tap target, and the avatar, name, action
 * text and time each take their value from the same notice.
 */
package com.alronor.android.presenter;

import android.text.TextUtils;
import android.view.View;

import com.alronor.android.bean.NotifyBean;
import com.alronor.android.n.Navigator;
import com.alronor.android.util.GlideUtils;
import com.alronor.android.util.TimeUtils;
import com.alronor.base.model.Model;
import com.lanvarix.android.R;

import base.framework.core.presenter.BasePresenter;

/**
 * 通知列表项：发送者头像、名字、通知内容、时间；点击打开通知指向的页面。
 */
public class NoticePresenter extends BasePresenter {
    @Override
    protected void bind(Model model) {
        final NotifyBean notice = (NotifyBean) model.getContent();
        if (getView() == getItemView()) {
            getView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no url the tap does nothing.
                    if (TextUtils.isEmpty(notice.url)) {
                        return;
                    }
                    // Any url starting with http, so https as well, opens as a web page; every
                    // other url goes to the app's own router as a uri.
                    if (notice.url.startsWith("http")) {
                        Navigator.openWebUrl(getContext(), notice.url);
                    } else {
                        Navigator.openUri(getContext(), notice.url);
                    }
                }
            });
        } else if (getView().getId() == R.id.avatar) {
            GlideUtils.loadCircleImage(getContext(), notice.portrait, getImageView());
        } else if (getView().getId() == R.id.name) {
            getTextView().setText(notice.name);
        } else if (getView().getId() == R.id.action) {
            // Content wins, and an empty content falls back to the title.
            getTextView().setText(TextUtils.isEmpty(notice.content) ? notice.title : notice.content);
        } else if (getView().getId() == R.id.time) {
            getTextView().setText(TimeUtils.formatTime(notice.createTime));
        }
    }
}
