/*
 * A feed list for one topic, in which each item uses the DANMAKU_VIDEO template. It reuses
 * RecommendFeedFragment for paging but changes the layout, the divider, the endpoints and the
 * request parameters. An extra_topic_id of 0 selects the recommended endpoint and sends no
 * topicId; any other value selects the per-topic endpoint and adds topicId. Login state picks the
 * normal or the anonymous endpoint in both cases.
 */
package com.alronor.android.fragment;

import android.support.v7.widget.RecyclerView;

import app.resources.core.network.DataLoader;

import com.google.gson.reflect.TypeToken;
import com.alronor.android.bean.UgcFeedBean;
import com.alronor.android.storage.AppPreferences;
import com.alronor.android.model.TemplateType;
import com.alronor.base.model.ContentBean;
import com.alronor.base.model.ContentModel;
import com.alronor.base.model.Model;
import com.alronor.base.view.recycler.ThinDividerItemDecoration;
import com.lanvarix.android.R;

import java.lang.reflect.Type;
import java.util.Map;

public class TopicDanmakuFragment extends RecommendFeedFragment {

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_list_danmaku_feed;
    }

    @Override
    protected RecyclerView.ItemDecoration createItemDecoration() {
        return new ThinDividerItemDecoration();
    }

    @Override
    protected DataLoader createDataLoader() {
        // The loader is built from this class's URL and response type, with the fragment itself
        // passed as both callback arguments.
        return new DataLoader<>(getPageUrl(), getResponseType(), this, this);
    }

    @Override
    protected Model<UgcFeedBean> createModel(UgcFeedBean f) {
        Model<UgcFeedBean> model = new Model<>(f);
        model.setTemplateType(TemplateType.DANMAKU_VIDEO.getValue());
        return model;
    }
    @Override
    public Map<String, String> getRequestParams(boolean isRefresh) {
        Map<String, String> params = super.getRequestParams(isRefresh);
        // Keeps the parent's parameters and adds topicId only for a non-zero id, matching the
        // endpoint choice in getPageUrl.
        if (getLongArg("extra_topic_id") != 0) {
            params.put("topicId", String.valueOf(getLongArg("extra_topic_id")));
        }
        return params;
    }

    @Override
    protected String getPageUrl() {
        // The URL is chosen on each call, so it follows the current login state.
        if (getLongArg("extra_topic_id") == 0) {
            if (AppPreferences.isLoggedIn()) {
                return "https://api.service.example/huotui/feed/article/barrage/v3/list/recom";
            } else {
                return "https://api.service.example/huotui/anon/feed/article/barrage/v3/list/recom";
            }
        } else {
            if (AppPreferences.isLoggedIn()) {
                return "https://api.service.example/huotui/feed/article/barrage/v3/list";
            } else {
                return "https://api.service.example/huotui/anon/feed/article/barrage/v3/list";
            }
        }
    }

    @Override
    protected Type getResponseType() {
        // Pages arrive as a ContentModel wrapping a ContentBean of feed items.
        return new TypeToken<ContentModel<ContentBean<UgcFeedBean>>>() {
        }.getType();
    }
}
