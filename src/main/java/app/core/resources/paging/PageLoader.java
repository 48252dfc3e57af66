/*
 * Adapts DataLoader to a second pair of interfaces. The constructor wraps the caller's
 * DataCallback and ParamsProvider in DataLoader's own LoadCallback and ParamsProvider, so every
 * result, error and params request passes straight through. reset() and loadNextPage() only
 * forward to refresh() and loadMore().
 */
package app.core.resources.paging;

import com.alronor.base.model.ListModel;

import java.lang.reflect.Type;
import java.util.Map;

import app.resources.core.network.DataLoader;

/**
 * DataLoader under the names BaseEmptyListFragment uses: reset() loads the first page,
 * loadNextPage() the next one.
 */
public class PageLoader<T> extends DataLoader<T> {

    public interface DataCallback<T> {
        void onDataLoaded(ListModel<T> model, boolean isLoadMore);

        void onLoadFailed(int errorCode);
    }

    public interface ParamsProvider {
        Map<String, String> getParams(boolean loadMore);
    }

    public PageLoader(String pageUrl, Type responseType, final DataCallback<T> callback, final ParamsProvider paramsProvider) {
        super(pageUrl, responseType, new LoadCallback<T>() {
            @Override
            public void onDataLoaded(ListModel<T> model, boolean append) {
                callback.onDataLoaded(model, append);
            }

            @Override
            public void onLoadError(int errorCode) {
                callback.onLoadFailed(errorCode);
            }
        }, new DataLoader.ParamsProvider() {
            @Override
            public Map<String, String> getRequestParams(boolean refresh) {
                // DataLoader asks with refresh, true for the first page, but this provider is
                // asked with loadMore, so the flag is inverted: a refresh call passes false here.
                return paramsProvider.getParams(!refresh);
            }
        });
        // Replaces the tag the superclass set to its own wrapper, so requests are tagged with the
        // caller's callback object instead.
        this.tag = callback;
    }

    public void reset() {
        refresh();
    }

    public void loadNextPage() {
        loadMore();
    }
}
