/*
 * Lists the people a given user follows, as person items in a template adapter. The user id comes
 * from the fragment arguments and is sent as userId with each page request. The endpoint switches
 * between logged-in and anonymous variants. Once the view exists, the toolbar shows the own-follow
 * title when the signed-in user views their own list, or otherwise a title formatted with the
 * passed name.
 */
package com.alronor.android.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.reflect.TypeToken;
import com.alronor.android.adapter.TemplateAdapter;
import com.alronor.android.bean.PersonBean;
import com.alronor.android.model.TemplateType;
import com.alronor.android.storage.AppPreferences;
import com.alronor.base.activity.ToolbarActivity;
import com.alronor.base.fragment.BaseListFragment;
import com.alronor.base.model.ContentBean;
import com.alronor.base.model.ContentModel;
import com.alronor.base.model.Model;
import com.alronor.base.view.recycler.HeaderFooterAdapter;
import com.lanvarix.android.R;

import java.lang.reflect.Type;
import java.util.Map;

/**
 * 关注列表。
 */
public class FollowListFragment extends BaseListFragment<PersonBean> {
    @Override
    protected HeaderFooterAdapter<Model<PersonBean>> createAdapter() {
        return new TemplateAdapter<>();
    }

    @Override
    protected String getPageUrl() {
        if (AppPreferences.isLoggedIn()) {
            return "https://api.feedapp.example/huotui/api/author/follow/list";
        } else {
            return "https://api.feedapp.example/huotui/anon/author/follow/list";
        }
    }

    @Override
    protected Type getResponseType() {
        return new TypeToken<ContentModel<ContentBean<PersonBean>>>() {
        }.getType();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        String personId = getStringArg("extra_person_id");
        String userName = getStringArg("extra_person_name");

        // The login test comes first, so the stored profile is read only when signed in.
        // TextUtils.equals makes a null person id simply fail to match, which falls through to the
        // named title. The cast below assumes the host activity is a ToolbarActivity.
        if (AppPreferences.isLoggedIn() && TextUtils.equals(personId, AppPreferences.getUserProfile().user.id)) {
            // 自己的关注列表
            ((ToolbarActivity) getActivity()).setTitleRes(R.string.my_follow);
        } else {
            ((ToolbarActivity) getActivity()).setTitleText(getString(R.string.follow_format, userName));
        }
    }

    @Override
    protected Model<PersonBean> createModel(PersonBean data) {
        Model<PersonBean> model = new Model<>(data);
        model.setTemplateType(TemplateType.PERSON_ITEM.getValue());
        return model;
    }

    @Override
    public Map<String, String> getRequestParams(boolean refresh) {
        Map<String, String> params = super.getRequestParams(refresh);

        // Without the argument no userId is sent, and the request carries only the base
        // parameters.
        if (hasArg("extra_person_id")) {
            params.put("userId", getStringArg("extra_person_id"));
        }

        return params;
    }
}
