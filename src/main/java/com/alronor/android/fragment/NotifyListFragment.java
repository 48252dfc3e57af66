/*
 * Shows the current user's notification list on top of the base paged-list fragment. The base
 * class fetches the page URL and parses the reply with the response type given here. It wraps each
 * NotifyBean through createModel so the template adapter renders it as a notify item, then calls
 * onListUpdated. After each update the first item's notice ID is saved to preferences. A
 * main-thread event subscription reloads the list when the stored unread count is positive and the
 * page is visible.
 */
package com.alronor.android.fragment;

import com.google.gson.reflect.TypeToken;
import com.alronor.android.adapter.TemplateAdapter;
import com.alronor.android.bean.NotifyBean;
import com.alronor.android.event.MessageDotChangeEvent;
import com.alronor.android.model.TemplateType;
import com.alronor.android.storage.AppPreferences;
import com.alronor.base.fragment.BaseListFragment;
import com.alronor.base.model.ContentBean;
import com.alronor.base.model.ContentModel;
import com.alronor.base.model.Model;
import com.alronor.base.view.recycler.HeaderFooterAdapter;

import java.lang.reflect.Type;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 消息通知列表
 */
public class NotifyListFragment extends BaseListFragment<NotifyBean> {

    @Override
    protected HeaderFooterAdapter<Model<NotifyBean>> createAdapter() {
        return new TemplateAdapter<>();
    }

    @Override
    protected Type getResponseType() {
        return new TypeToken<ContentModel<ContentBean<NotifyBean>>>(){}.getType();
    }

    @Override
    protected void onListUpdated() {
        // 记录最新的消息的ID
        if (adapter.getDataCount() > 0) {
            // Item 0 is taken as the newest notice, so its ID is what gets stored as the last
            // notify ID.
            AppPreferences.setLastMessageNotifyId(adapter.getItem(0).getContent().noticeId);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageDotChangeEvent event) {
        // A hidden page, or a zero unread count, leaves the list as it is; both conditions must
        // hold before a reload.
        if (AppPreferences.getMessageNotifyCount() > 0
                && getUserVisibleHint()) {
            loadData();
        }
    }

    @Override
    protected Model<NotifyBean> createModel(NotifyBean content) {
        Model<NotifyBean> model = new Model<NotifyBean>(content);
        // The template type selects the NOTIFY_ITEM layout for this model in the template adapter.
        model.setTemplateType(TemplateType.NOTIFY_ITEM.getValue());

        return model;
    }

    @Override
    protected String getPageUrl() {
        return "https://api.sample-app.example/huotui/api/notice/to/self/list";
    }
}
