/*
 * Paged list of feed posts the user has liked. Each loaded page is filtered before the base class
 * sees it, dropping null entries and any without a toArticleInfo. Every remaining bean becomes a
 * MY_LIKED_FEED model whose content is the article info rather than the bean itself. Rows are
 * separated by a wide divider decoration.
 */
package com.alronor.android.fragment;

import android.support.v7.widget.RecyclerView;

import com.google.gson.reflect.TypeToken;
import com.alronor.android.adapter.TemplateAdapter;
import com.alronor.android.bean.MyLikedBean;
import com.alronor.android.model.TemplateType;
import com.alronor.base.fragment.BaseListFragment;
import com.alronor.base.model.ContentBean;
import com.alronor.base.model.ContentModel;
import com.alronor.base.model.ListModel;
import com.alronor.base.model.Model;
import com.alronor.base.view.recycler.WideDividerItemDecoration;
import com.alronor.base.view.recycler.HeaderFooterAdapter;

import java.lang.reflect.Type;

/**
 * 我的喜欢列表
 */
public class MyLikedFeedFragment extends BaseListFragment<MyLikedBean> {
    @Override
    protected HeaderFooterAdapter<Model<MyLikedBean>> createAdapter() {
        return new TemplateAdapter<>();
    }

    @Override
    protected RecyclerView.ItemDecoration createItemDecoration() {
        return new WideDividerItemDecoration();
    }

    @Override
    protected String getPageUrl() {
        return "https://api.service.example/huotui/like/self/normal/list";
    }

    @Override
    protected Type getResponseType() {
        return new TypeToken<ContentModel<ContentBean<MyLikedBean>>>() {
        }.getType();
    }

    @Override
    protected Model<MyLikedBean> createModel(MyLikedBean myLikedBean) {
        // The raw Model carries toArticleInfo as its content, so whatever renders MY_LIKED_FEED
        // rows receives the article object, not the MyLikedBean.
        Model model = new Model<>(myLikedBean.toArticleInfo);
        model.setTemplateType(TemplateType.MY_LIKED_FEED.getValue());
        return model;
    }

    @Override
    public void onDataLoaded(ListModel<MyLikedBean> pageModel, boolean isAdd) {
        // A new page is built and only reqId is carried across; other ListModel fields are not
        // copied. For example, three beans where the second lacks toArticleInfo reach super as a
        // page of two.
        ListModel<MyLikedBean> newPageModel = new ListModel<>();
        newPageModel.setReqId(pageModel.getReqId());
        // With null data, an empty page is still passed on with isAdd unchanged.
        if (pageModel.getData() != null) {
            for (int i = 0; i < pageModel.getData().size(); i++) {
                MyLikedBean myLikedBean = pageModel.getData().get(i);
                if (myLikedBean != null && myLikedBean.toArticleInfo != null) {
                    newPageModel.addItem(myLikedBean);
                }
            }
        }

        super.onDataLoaded(newPageModel, isAdd);
    }
}
