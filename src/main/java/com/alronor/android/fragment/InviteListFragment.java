/*
 * Paged list of members the current user has invited, fetched from one fixed endpoint with the
 * base fragment's default request parameters. Each PersonBean from the
 * ContentModel<ContentBean<PersonBean>> response becomes a Model tagged INVITE_PERSON_ITEM. That
 * tag separates these rows from the PERSON_ITEM rows the follower list builds from the same bean.
 */
package com.alronor.android.fragment;

import com.google.gson.reflect.TypeToken;
import com.alronor.android.adapter.TemplateAdapter;
import com.alronor.android.bean.PersonBean;
import com.alronor.android.model.TemplateType;
import com.alronor.base.fragment.BaseListFragment;
import com.alronor.base.model.ContentBean;
import com.alronor.base.model.ContentModel;
import com.alronor.base.model.Model;
import com.alronor.base.view.recycler.HeaderFooterAdapter;

import java.lang.reflect.Type;

/**
 * 邀请列表
 */
public class InviteListFragment extends BaseListFragment<PersonBean> {
    @Override
    protected HeaderFooterAdapter<Model<PersonBean>> createAdapter() {
        return new TemplateAdapter<>();
    }

    @Override
    protected Type getResponseType() {
        return new TypeToken<ContentModel<ContentBean<PersonBean>>>() {
        }.getType();
    }

    @Override
    protected Model<PersonBean> createModel(PersonBean personBean) {
        Model<PersonBean> model = new Model<>(personBean);
        model.setTemplateType(TemplateType.INVITE_PERSON_ITEM.getValue());
        return model;
    }

    @Override
    protected String getPageUrl() {
        return "https://api.service.example/huotui/api/user/member/invite/list";
    }
}
