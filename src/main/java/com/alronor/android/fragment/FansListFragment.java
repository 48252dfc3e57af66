/*
 * Shows a paged list of one person's followers, wrapping each PersonBean in a Model tagged
 * PERSON_ITEM for the shared TemplateAdapter. The base list fragment drives loading by asking for
 * request parameters, a page URL and a Gson response type. The extra_person_id argument names
 * whose followers are listed, login state picks the endpoint, and the toolbar title is set once
 * the view exists.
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

public class FansListFragment extends BaseListFragment<PersonBean> {
    @Override
    protected HeaderFooterAdapter<Model<PersonBean>> createAdapter() {
        return new TemplateAdapter<>();
    }

    @Override
    protected Model<PersonBean> createModel(PersonBean personBean) {
        Model<PersonBean> model = new Model<>(personBean);
        model.setTemplateType(TemplateType.PERSON_ITEM.getValue());
        return model;
    }

    @Override
    public Map<String, String> getRequestParams(boolean isRefresh) {
        // Starts from the base paging parameters; when extra_person_id is absent, no userId is
        // sent.
        Map<String, String> params = super.getRequestParams(isRefresh);
        if (hasArg("extra_person_id")) {
            params.put("userId", getStringArg("extra_person_id"));
        }

        return params;
    }

    /**
     * Login state is read on every call, so a page loaded after signing in goes to the
     * authenticated endpoint.
     */
    @Override
    protected String getPageUrl() {
        if (AppPreferences.isLoggedIn()) {
            return "https://api.service.example/huotui/api/author/fans/list";
        } else {
            return "https://api.service.example/huotui/anon/author/fans/list";
        }
    }

    @Override
    protected Type getResponseType() {
        // The anonymous subclass keeps the full generic type past erasure, so Gson can build
        // ContentModel<ContentBean<PersonBean>>.
        return new TypeToken<ContentModel<ContentBean<PersonBean>>>() {
        }.getType();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        String personId = getStringArg("extra_person_id");
        String personName = getStringArg("extra_person_name");
        // Only a logged-in viewer whose own profile id equals extra_person_id gets the fixed
        // title. A different id, or being logged out, formats extra_person_name into
        // follower_format instead. The cast requires the host activity to be a ToolbarActivity.
        if (AppPreferences.isLoggedIn() && TextUtils.equals(personId, AppPreferences.getUserProfile().user.id)) {
            ((ToolbarActivity) getActivity()).setTitleRes(R.string.my_follower);
        } else {
            ((ToolbarActivity) getActivity()).setTitleText(getString(R.string.follower_format, personName));
        }
    }
}
