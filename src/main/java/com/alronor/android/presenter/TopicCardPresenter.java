/*
 * Binds the header card of a topic detail page from a TopicBean: cover, title, description and the
 * follow button's state.
 */
package com.alronor.android.presenter;

import com.alronor.android.bean.TopicBean;
import com.alronor.android.util.GlideUtils;
import com.alronor.base.model.Model;
import com.lanvarix.android.R;

import base.framework.core.presenter.BasePresenter;

/**
 * 话题详情头部卡片：封面、名字、描述、关注状态（关注的点击由话题详情页自己绑定）。
 */
public class TopicCardPresenter extends BasePresenter {
    @Override
    protected void bind(Model model) {
        TopicBean topic = (TopicBean) model.getContent();
        if (getView().getId() == R.id.cover) {
            GlideUtils.loadImage(getContext(), topic.coverUrl, getImageView());
        } else if (getView().getId() == R.id.title) {
            getTextView().setText(topic.topicName);
        } else if (getView().getId() == R.id.description) {
            getTextView().setText(topic.description);
        } else if (getView().getId() == R.id.follow_button) {
            // Only isFollow equal to 1 counts as following; any other value, such as 0, shows the
            // follow label and leaves the button selected.
            getTextView().setText(topic.isFollow == 1 ? R.string.followed : R.string.follow);
            getView().setSelected(topic.isFollow != 1);
        }
    }
}
