/*
 * Shows a list of topic names, loaded once each time the view is created, and hands the picked
 * name back to the calling activity. onViewCreated sets up an empty ArrayAdapter and its click
 * handler before loadTopics fills it, so taps only reach rows that exist. The POST answer is
 * parsed as a ListModel of topics, and only the names are kept. A failure, a non-zero code or a
 * detached fragment each ends the callback early.
 */
package com.alronor.android.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.alronor.android.bean.TopicBean;
import com.alronor.base.fragment.BaseFragment;
import com.alronor.base.model.ListModel;
import com.lanvarix.android.R;

import app.resources.base.network.HttpRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * Topic chooser behind lanvarix://topic/choice: lists every topic, and a tap hands the topic's
 * name back to the caller as "extra_topic_name".
 */
public class TopicChoiceFragment extends BaseFragment {

    private ListView topicListView;
    private ArrayAdapter<String> topicAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_topic_choice;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The list starts empty and is later replaced through clear and addAll, so it has to be a
        // growable ArrayList.
        topicAdapter = new ArrayAdapter<>(getContext(), R.layout.list_item_topic_choice,
                new ArrayList<String>());
        topicListView = view.findViewById(R.id.topic_list);
        topicListView.setAdapter(topicAdapter);
        topicListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                Intent intent = new Intent();
                intent.putExtra("extra_topic_name", topicAdapter.getItem(position));
                // The result is set before finish so that the caller receives it when the activity
                // closes.
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
            }
        });

        loadTopics();
    }

    private void loadTopics() {
        HttpRequest<ListModel<TopicBean>> request = new HttpRequest<>();
        request.setMethod(Request.Method.POST);
        request.setUrl("https://api.service.example/huotui/anon/topic/list");
        request.setType(new TypeToken<ListModel<TopicBean>>() { }.getType());
        request.setListener(new Response.Listener<ListModel<TopicBean>>() {
            @Override
            public void onResponse(ListModel<TopicBean> response) {
                // The answer can arrive after the fragment has left its activity. In that case
                // there is nothing to update and no context for a toast.
                if (!isAdded()) {
                    return;
                }
                // A non-zero code is handled like a network failure: a toast is shown and the list
                // is left as it was.
                if (response == null || response.getCode() != 0) {
                    showToastRes(R.string.toast_network_error, true);
                    return;
                }
                List<String> names = new ArrayList<>();
                // A null data list counts as no topics, so the adapter is cleared to an empty
                // list.
                if (response.getData() != null) {
                    for (TopicBean topic : response.getData()) {
                        names.add(topic.topicName);
                    }
                }
                topicAdapter.clear();
                topicAdapter.addAll(names);
            }
        });
        request.setErrorListener(new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The same attachment check as on the success path, done before the toast is
                // shown.
                if (isAdded()) {
                    showToastRes(R.string.toast_network_error, true);
                }
            }
        });
        request.setTag(this);
        request.send();
    }
}
