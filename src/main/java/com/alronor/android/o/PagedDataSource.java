/*
 * Offsets every page number of the base DataLoader by a start page read from SharedPreferences on
 * refresh, and writes the next page back after each load. refresh has to run first, because it is
 * the only place that sets startPage.
 */
package com.alronor.android.o;

import android.content.Context;
import android.content.SharedPreferences;

import app.resources.context.AppContext;
import app.resources.core.network.DataLoader;

import java.lang.reflect.Type;
import java.util.Map;

/**
 * A recommendation stream read page by page, which goes on where it stopped: the next unread page
 * is kept under the given key, so each refresh (and the next start of the app) brings the page
 * after the last one read. After the last page it starts again from the first.
 */
public class PagedDataSource<T> extends DataLoader<T> {
    private final String pageKey;
    /**
     * The stored page the current run of pages started from.
     */
    private int startPage;

    public PagedDataSource(String pageUrl, Type responseType, LoadCallback<T> callback,
                           ParamsProvider paramsProvider, String pageKey) {
        super(pageUrl, responseType, callback, paramsProvider);
        this.pageKey = pageKey;
    }

    private SharedPreferences preferences() {
        return AppContext.getContext().getSharedPreferences("paging", Context.MODE_PRIVATE);
    }

    @Override
    public void refresh() {
        startPage = preferences().getInt(pageKey, 0);
        super.refresh();
    }

    @Override
    protected Map<String, String> buildPageParams(int page) {
        return super.buildPageParams(startPage + page);
    }

    @Override
    protected void onPageLoaded(int loadedPage) {
        super.onPageLoaded(loadedPage);
        // Example: with 3 stored, refresh sets startPage to 3. Page 0 then loads as page 3 and
        // stores 4, and page 1 loads as 4 and stores 5. Once hasMore() reports false, the stored
        // value goes back to 0.
        preferences().edit().putInt(pageKey, hasMore() ? startPage + loadedPage + 1 : 0).apply();
    }
}
