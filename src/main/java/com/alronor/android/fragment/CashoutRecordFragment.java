/*
 * Fills a paged list with cash-out records. The base list fragment fetches the page URL, and Gson
 * parses each answer with the response type. Every record is then wrapped in a Model with a
 * template type, and the list is shown through a TemplateAdapter.
 */
package com.alronor.android.fragment;

import com.google.gson.reflect.TypeToken;
import com.alronor.android.adapter.TemplateAdapter;
import com.alronor.android.bean.CashoutRecordBean;
import com.alronor.android.model.TemplateType;
import com.alronor.base.fragment.BaseListFragment;
import com.alronor.base.model.ContentBean;
import com.alronor.base.model.ContentModel;
import com.alronor.base.model.Model;
import com.alronor.base.view.recycler.HeaderFooterAdapter;

import java.lang.reflect.Type;

/**
 * 提现记录: the user's cash-out applications, newest first, one CASHOUT_RECORD row each.
 */
public class CashoutRecordFragment extends BaseListFragment<CashoutRecordBean> {
    @Override
    protected HeaderFooterAdapter<Model<CashoutRecordBean>> createAdapter() {
        return new TemplateAdapter<>();
    }

    @Override
    protected Type getResponseType() {
        // The anonymous TypeToken subclass keeps the nested generic type at runtime, so Gson can
        // parse the envelope down to the CashoutRecordBean items.
        return new TypeToken<ContentModel<ContentBean<CashoutRecordBean>>>() {
        }.getType();
    }

    @Override
    protected Model<CashoutRecordBean> createModel(CashoutRecordBean record) {
        Model<CashoutRecordBean> model = new Model<>(record);
        // Every record gets the same CASHOUT_RECORD template type, so this list only ever holds
        // one kind of row.
        model.setTemplateType(TemplateType.CASHOUT_RECORD.getValue());
        return model;
    }

    @Override
    protected String getPageUrl() {
        return "https://api.service.example/app/wallet/withdraw/record/list";
    }
}
