/*
 * Builds a tab strip with one tab per topic from a topic list request; each tab hosts a
 * TopicDanmakuFragment for its topic. On view creation, cached topics are shown at once if there
 * are any, and the list is fetched again in both cases. A successful response overwrites the cache
 * and resets the tabs, with the extra_tab argument passed as the tab to select. A failed request
 * is ignored, leaving the cached tabs or no tabs.
 */
package com.alronor.android.fragment;

import android.os.Bundle;
import android.view.View;

import app.resources.base.network.HttpRequest;
import lib.common.base.tab.TabInfo;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.alronor.android.bean.TopicBean;
import com.alronor.android.storage.ContentCache;
import com.alronor.base.fragment.TabFragment;
import com.alronor.base.model.ListModel;
import com.lanvarix.android.R;

import java.util.ArrayList;
import java.util.List;

public class DanmakuTopicTabFragment extends TabFragment {

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_tab_damaku_feed;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        List<TopicBean> topics = ContentCache.getHotTopics();
        // Both branches fetch the list. The cache only decides whether tabs appear before the
        // response arrives.
        if (topics.size() == 0) {
            loadTopics();
        } else {
            List<TabInfo.Tab> tabItems = buildTabItems(topics);
            setTabs(tabItems, getStringArg("extra_tab"));
            loadTopics();
        }
    }

    private void loadTopics() {
        HttpRequest<ListModel<TopicBean>> request = new HttpRequest<>();
        request.setMethod(Request.Method.POST);
        request.setUrl("https://api.service.example/huotui/anon/topic/root/list/barrage");
        request.setType(new TypeToken<ListModel<TopicBean>>() {
        }.getType());
        request.setListener(new Response.Listener<ListModel<TopicBean>>() {
            @Override
            public void onResponse(ListModel<TopicBean> response) {
                if (!isAdded()) {
                    return;
                }
                if (response.getCode() == 0 &&
                        response.getData() != null) {
                    // The cache is updated before the tabs are rebuilt, so the next visit can show
                    // tabs without waiting.
                    ContentCache.setHotTopics(response.getData());
                    List<TabInfo.Tab> tabItems = buildTabItems(response.getData());
                    // Called again after any cached tabs were set, replacing them with the fresh
                    // list.
                    setTabs(tabItems, getStringArg("extra_tab"));
                }
            }
        });
        request.setErrorListener(new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        request.send();
    }
    /**
     * Each tab's tab id is the topic id as a string, and its fragment gets the topic as
     * extra_topic_id.
     */
    private List<TabInfo.Tab> buildTabItems(List<TopicBean> topics) {
        List<TabInfo.Tab> tabItems = new ArrayList<>();
        for (TopicBean topic : topics) {
            // Each tab gets its own Bundle holding a copy of this fragment's arguments, so the
            // topic ids do not overwrite each other and the other arguments reach every tab.
            Bundle arguments = new Bundle();
            if (getArguments() != null) {
                arguments.putAll(getArguments());
            }
            arguments.putLong("extra_topic_id", topic.topicId);
            tabItems.add(new TabInfo.Tab(topic.topicName, String.valueOf(topic.topicId), TopicDanmakuFragment.class, arguments));
        }
        return tabItems;
    }
}
