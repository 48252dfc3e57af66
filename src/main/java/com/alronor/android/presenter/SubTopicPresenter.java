/*
 * Binds a topic list row: cover, name and description are set from the topic, and the
 * sub_topic_linearLayout row is the tap target that opens the topic detail page.
 */
package com.alronor.android.presenter;

import android.os.Bundle;
import android.view.View;

import com.alronor.android.bean.TopicBean;
import com.alronor.android.n.Navigator;
import com.alronor.android.util.GlideUtils;
import com.alronor.base.model.Model;
import com.lanvarix.android.R;

import base.framework.core.presenter.BasePresenter;

/**
 * 话题列表项：封面、名字、描述；点击打开话题详情。
 */
public class SubTopicPresenter extends BasePresenter {
    @Override
    protected void bind(Model model) {
        final TopicBean topic = (TopicBean) model.getContent();
        if (getView().getId() == R.id.topic) {
            // The cover image loads into the view with id topic.
            GlideUtils.loadImage(getContext(), topic.coverUrl, getImageView());
        } else if (getView().getId() == R.id.topic_name) {
            getTextView().setText(topic.topicName);
        } else if (getView().getId() == R.id.topic_desc) {
            getTextView().setText(topic.description);
        } else if (getView().getId() == R.id.sub_topic_linearLayout) {
            getView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle extras = new Bundle();
                    // The topic id goes as a long, unlike the string ids the person and comment
                    // pages receive.
                    extras.putLong("extra_topic_id", topic.topicId);
                    Navigator.openUriWithExtras(getContext(), "lanvarix://detail/topic", extras);
                }
            });
        }
    }
}
