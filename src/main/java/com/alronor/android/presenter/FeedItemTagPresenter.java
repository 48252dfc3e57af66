/*
 * Stores the feed id under tag_item_id on the bound view, only for models whose template type is
 * UGC_FEED; other models leave the tag untouched.
 */
package com.alronor.android.presenter;

import com.alronor.android.bean.FeedBean;
import com.alronor.android.model.TemplateType;
import com.alronor.base.model.Model;
import com.lanvarix.android.R;

import base.framework.core.presenter.BasePresenter;

/**
 * 给item打上id标签
 */

public class FeedItemTagPresenter extends BasePresenter {
    @Override
    protected void bind(Model model) {

        if (model.getTemplateType() == TemplateType.UGC_FEED.getValue()) {
            FeedBean feedBean = (FeedBean) model.getContent();
            getView().setTag(R.id.tag_item_id, feedBean.id);
        }

    }
}
