/*
 * Paged list of the comments one user has posted. The base list fragment requests getPageUrl with
 * getRequestParams, parses each answer into CommentBean items and wraps each one in a COMMENT_ITEM
 * model for the TemplateAdapter. The person is picked by the fragment arguments, which become
 * request parameters. The endpoint depends on whether the viewer is logged in.
 */
package com.alronor.android.fragment;

import android.support.v7.widget.RecyclerView;

import com.google.gson.reflect.TypeToken;
import com.alronor.android.adapter.TemplateAdapter;
import com.alronor.android.bean.CommentBean;
import com.alronor.android.model.TemplateType;
import com.alronor.android.storage.AppPreferences;
import com.alronor.base.fragment.BaseListFragment;
import com.alronor.base.model.ContentBean;
import com.alronor.base.model.ContentModel;
import com.alronor.base.model.Model;
import com.alronor.base.view.recycler.WideDividerItemDecoration;
import com.alronor.base.view.recycler.HeaderFooterAdapter;
import com.lanvarix.android.R;

import java.lang.reflect.Type;
import java.util.Map;

/**
 * 个人主页的评论页：此人发表过的评论。
 */
public class MyCommentFragment extends BaseListFragment<CommentBean> {
    @Override
    protected HeaderFooterAdapter<Model<CommentBean>> createAdapter() {
        return new TemplateAdapter<>();
    }

    @Override
    protected String getPageUrl() {
        // The login state is checked on each call, so the endpoint follows whatever the state is
        // when the base class asks for the URL.
        if (AppPreferences.isLoggedIn()) {
            return "https://api.service.example/huotui/api/author/comment/list";
        } else {
            return "https://api.service.example/huotui/anon/author/comment/list";
        }
    }

    @Override
    protected Type getResponseType() {
        return new TypeToken<ContentModel<ContentBean<CommentBean>>>() {
        }.getType();
    }

    @Override
    protected Model<CommentBean> createModel(CommentBean comment) {
        Model<CommentBean> model = new Model<>(comment);
        model.setTemplateType(TemplateType.COMMENT_ITEM.getValue());
        return model;
    }

    @Override
    protected RecyclerView.ItemDecoration createItemDecoration() {
        return new WideDividerItemDecoration();
    }

    @Override
    protected String getEmptyText() {
        return getString(R.string.comment_empty);
    }

    @Override
    protected String getNoMoreText() {
        return getString(R.string.comment_no_more);
    }

    @Override
    public Map<String, String> getRequestParams(boolean refresh) {
        // Starts from the base parameters and adds only the person arguments that were actually
        // passed. A missing argument sends no parameter at all rather than an empty one.
        Map<String, String> params = super.getRequestParams(refresh);

        if (hasArg("extra_person_id")) {
            params.put("userId", getStringArg("extra_person_id"));
        }

        if (hasArg("extra_user_type")) {
            // The user type arrives as an int argument and is sent as its decimal text, e.g. 2
            // becomes "2".
            params.put("userType", String.valueOf(getIntArg("extra_user_type")));
        }

        if (hasArg("extra_user_key")) {
            params.put("userKey", getStringArg("extra_user_key"));
        }

        return params;
    }
}
