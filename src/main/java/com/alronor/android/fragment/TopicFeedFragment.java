/*
 * Post feed of one topic, built on RecommendFeedFragment with its own endpoints and a plain
 * DataLoader. Every page request carries the topic id taken from the fragment arguments.
 */
package com.alronor.android.fragment;

import app.resources.core.network.DataLoader;
import com.google.gson.reflect.TypeToken;
import com.alronor.android.bean.UgcFeedBean;
import com.alronor.android.storage.AppPreferences;
import com.alronor.base.model.ContentBean;
import com.alronor.base.model.ContentModel;

import java.lang.reflect.Type;
import java.util.Map;

/**
 * 话题下的图文列表：发现页的话题标签页，也是话题详情页的列表。参数 extra_topic_id（long）。
 */
public class TopicFeedFragment extends RecommendFeedFragment {
    @Override
    protected String getPageUrl() {
        if (AppPreferences.isLoggedIn()) {
            return "https://api.service.example/huotui/feed/article/topic/v3/list";
        } else {
            return "https://api.service.example/huotui/anon/feed/article/topic/v3/list";
        }
    }

    @Override
    protected Type getResponseType() {
        return new TypeToken<ContentModel<ContentBean<UgcFeedBean>>>() {
        }.getType();
    }

    @Override
    protected DataLoader createDataLoader() {
        // The URL is fixed when the loader is built. This fragment serves as both the load
        // callback and the parameter provider, which is how getRequestParams below reaches each
        // request.
        return new DataLoader<>(getPageUrl(),
                getResponseType(), this, this);
    }

    @Override
    public Map<String, String> getRequestParams(boolean refresh) {
        Map<String, String> params = super.getRequestParams(refresh);
        // The long argument is sent as decimal text, e.g. 42 becomes "42".
        params.put("topicId", String.valueOf(getLongArg("extra_topic_id")));
        return params;
    }
}
