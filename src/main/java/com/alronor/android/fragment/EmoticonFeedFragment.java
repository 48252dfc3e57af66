/*
 * Feed of emoticon posts that reuses RecommendFeedFragment but swaps in its own endpoint, response
 * type and a plain DataLoader. The endpoint is the signed-in or the anonymous one, chosen by the
 * login state.
 */
package com.alronor.android.fragment;

import app.resources.core.network.DataLoader;
import com.google.gson.reflect.TypeToken;
import com.alronor.android.bean.UgcFeedBean;
import com.alronor.android.storage.AppPreferences;
import com.alronor.base.model.ContentBean;
import com.alronor.base.model.ContentModel;

import java.lang.reflect.Type;

/**
 * 表情图文列表（lanvarix://list/emoji_feed）。
 */
public class EmoticonFeedFragment extends RecommendFeedFragment {
    @Override
    protected String getPageUrl() {
        if (AppPreferences.isLoggedIn()) {
            return "https://api.feedapp.example/huotui/feed/article/emoticon/v3/list";
        } else {
            return "https://api.feedapp.example/huotui/anon/feed/article/emoticon/v3/list";
        }
    }

    @Override
    protected Type getResponseType() {
        return new TypeToken<ContentModel<ContentBean<UgcFeedBean>>>() {
        }.getType();
    }

    @Override
    protected DataLoader createDataLoader() {
        // The URL is read once here, so the loader keeps the endpoint of the login state at the
        // time it was built. This fragment serves as both the load callback and the parameter
        // provider.
        return new DataLoader<>(getPageUrl(),
                getResponseType(), this, this);
    }
}
