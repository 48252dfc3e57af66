/*
 * Reuses the recommend feed's list, reply and exposure handling for a separate anonymous article
 * feed. It picks a logged-in or anonymous endpoint and parses a plain content page with an
 * ordinary DataLoader. Each item is tagged with the anonymous-feed template, so the shared adapter
 * renders it with that layout.
 */
package com.alronor.android.fragment;

import app.resources.core.network.DataLoader;
import com.google.gson.reflect.TypeToken;
import com.alronor.android.bean.UgcFeedBean;
import com.alronor.android.model.TemplateType;
import com.alronor.android.storage.AppPreferences;
import com.alronor.base.model.ContentBean;
import com.alronor.base.model.ContentModel;
import com.alronor.base.model.Model;

import java.lang.reflect.Type;

public class AnonymousFeedFragment extends RecommendFeedFragment {
    @Override
    protected String getPageUrl() {
        // Login state is read on every call, and createDataLoader calls this when the loader is
        // built, so the loader keeps the endpoint chosen at that moment.
        if (AppPreferences.isLoggedIn()) {
            return "https://api.feedapp.example/huotui/feed/article/anonymous/v3/list";
        } else {
            return "https://api.feedapp.example/huotui/anon/feed/article/anonymous/v3/list";
        }
    }

    @Override
    protected Type getResponseType() {
        return new TypeToken<ContentModel<ContentBean<UgcFeedBean>>>() {
        }.getType();
    }

    @Override
    protected DataLoader createDataLoader() {
        // Unlike the parent's paged source, this loader is not given a page-key name.
        return new DataLoader<>(getPageUrl(),
                getResponseType(), this, this);
    }

    @Override
    protected Model<UgcFeedBean> createModel(UgcFeedBean data) {
        Model<UgcFeedBean> model = new Model<>(data);
        model.setTemplateType(TemplateType.ANONYMOUS_FEED.getValue());
        return model;
    }
}
