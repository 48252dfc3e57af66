/*
 * Keeps paging state between calls: page, hasMore, loading and a generation counter. refresh() and
 * loadMore() both go through load(), which bumps generation, marks loading, assembles the params
 * and sends a JsonObject request. The request's listeners ignore any answer from an older
 * generation. onAnswer() parses the JsonObject into responseType, takes the item list and the
 * more-flag from whichever model shape arrived, then updates hasMore and page before calling the
 * callback. The state is read and written by callers and by the request listeners without locking.
 */
package app.resources.core.network;

import com.alronor.android.model.PageContentBean;
import com.alronor.base.model.BaseModel;
import com.alronor.base.model.ContentBean;
import com.alronor.base.model.ContentModel;
import com.alronor.base.model.ListModel;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.resources.base.network.HttpRequest;

/**
 * Loads a list page by page through HttpRequest. Each request carries the provider's params plus
 * "page" (0-based) and "size". The answer, of the given Type (ContentModel of a ContentBean or a
 * PageContentBean, or a ListModel), reaches the callback as a ListModel of the page's items with
 * the answer's reqId.
 *
 * Error codes: a non-zero answer code is passed on; a failed transport or unreadable answer gives
 * ERROR_NETWORK; a loadMore() while a load runs or after the last page gives ERROR_IGNORED, which
 * callers treat as silent.
 */
public class DataLoader<T> {
    public static final int PAGE_SIZE = 10;
    public static final int ERROR_NETWORK = -1;
    public static final int ERROR_IGNORED = -2000000;

    private static final Gson GSON = new Gson();

    protected String pageUrl;
    protected final Type responseType;
    private final LoadCallback<T> callback;
    private final ParamsProvider paramsProvider;
    /**
     * The page the next loadMore() asks for.
     */
    protected int page;
    /**
     * Requests are tagged with it, so the queue's cancelAll(tag) drops them.
     */
    protected Object tag;
    /**
     * Starts true so the first loadMore() is allowed before any answer; every successful answer
     * overwrites it.
     */
    private boolean hasMore = true;
    /**
     * Set by every load() and cleared only when the newest generation's answer or error arrives.
     */
    private boolean loading;
    /**
     * Incremented on every load(); a listener whose captured value differs has been superseded and
     * does nothing.
     */
    private int generation;

    public interface LoadCallback<T> {
        void onDataLoaded(ListModel<T> model, boolean append);

        void onLoadError(int errorCode);
    }

    public interface ParamsProvider {
        Map<String, String> getRequestParams(boolean refresh);
    }

    public DataLoader(String pageUrl, Type responseType, LoadCallback<T> callback, ParamsProvider paramsProvider) {
        this.pageUrl = pageUrl;
        this.responseType = responseType;
        this.callback = callback;
        this.paramsProvider = paramsProvider;
        // Default tag, the callback itself; subclasses may replace it after construction, as
        // PageLoader does.
        this.tag = callback;
    }

    public void setPageUrl(String pageUrl) {
        this.pageUrl = pageUrl;
    }

    /**
     * Sets the page the next loadMore() asks for; refresh() always asks for page 0 and then moves
     * page to 1.
     */
    public void setPage(int page) {
        this.page = page;
    }

    public boolean hasMore() {
        return hasMore;
    }

    /**
     * Loads the first page; its items replace the list. An answer still due for an earlier load is
     * dropped.
     */
    public void refresh() {
        load(0, false);
    }

    public void loadMore() {
        // Unlike refresh(), this call is guarded: an ignored call sends no request, changes no
        // state and still reaches onLoadError.
        if (loading || !hasMore) {
            callback.onLoadError(ERROR_IGNORED);
            return;
        }
        load(page, true);
    }

    /**
     * Protected, so subclasses can change the paging keys; these are added after the provider's
     * params, so "page" and "size" here replace provider keys of the same name.
     */
    protected Map<String, String> buildPageParams(int page) {
        Map<String, String> params = new HashMap<>();
        params.put("page", String.valueOf(page));
        params.put("size", String.valueOf(PAGE_SIZE));
        return params;
    }

    protected void onPageLoaded(int loadedPage) {
        // After page 0 loads, page becomes 1 and the next loadMore() asks for 1; loading page 3
        // sets it to 4.
        page = loadedPage + 1;
    }

    private void load(final int loadPage, final boolean append) {
        // Captured by both listeners. For example, a refresh() during a loadMore() raises
        // generation from 1 to 2, so the loadMore answer, still carrying 1, is dropped.
        final int current = ++generation;
        loading = true;
        HttpRequest<JsonObject> request = new HttpRequest<>();
        request.setMethod(Request.Method.POST);
        request.setUrl(pageUrl);
        // !append is true only for refresh(); a null map adds nothing beyond the paging params.
        Map<String, String> params = paramsProvider.getRequestParams(!append);
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                request.addParam(entry.getKey(), entry.getValue());
            }
        }
        for (Map.Entry<String, String> entry : buildPageParams(loadPage).entrySet()) {
            request.addParam(entry.getKey(), entry.getValue());
        }
        // Requested as a raw JsonObject, so onAnswer can read reqId from the tree and then parse
        // into responseType itself.
        request.setType(JsonObject.class);
        request.setTag(tag);
        request.setListener(new Response.Listener<JsonObject>() {
            @Override
            public void onResponse(JsonObject response) {
                // A stale answer leaves loading alone, because a newer load is still running.
                if (current != generation) {
                    return;
                }
                // Cleared before onAnswer, so a callback that calls loadMore() right away is not
                // rejected as busy.
                loading = false;
                onAnswer(response, loadPage, append);
            }
        });
        request.setErrorListener(new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (current != generation) {
                    return;
                }
                loading = false;
                // Any transport, HTTP-status or parse failure from HttpRequest maps to
                // ERROR_NETWORK; page and hasMore stay as they were, so a repeated loadMore() asks
                // for the same page.
                callback.onLoadError(ERROR_NETWORK);
            }
        });
        request.send();
    }

    @SuppressWarnings("unchecked")
    private void onAnswer(JsonObject json, int loadPage, boolean append) {
        Object answer;
        try {
            // Parsed again from the tree; a mismatch with responseType throws a
            // JsonSyntaxException, which is a RuntimeException.
            answer = GSON.fromJson(json, responseType);
        } catch (RuntimeException e) {
            callback.onLoadError(ERROR_NETWORK);
            return;
        }
        // Also rejects a null result and any type not derived from BaseModel.
        if (!(answer instanceof BaseModel)) {
            callback.onLoadError(ERROR_NETWORK);
            return;
        }
        // A non-zero code leaves page and hasMore as they were.
        if (((BaseModel) answer).getCode() != 0) {
            callback.onLoadError(((BaseModel) answer).getCode());
            return;
        }
        List items = null;
        boolean more = false;
        if (answer instanceof ListModel) {
            items = ((ListModel) answer).getData();
            // A plain ListModel has no end flag, so a full page means there may be more: 10 items
            // gives true and 9 gives false, so a last page of exactly 10 is followed by one more
            // request that returns empty.
            more = items != null && items.size() >= PAGE_SIZE;
        } else if (answer instanceof ContentModel) {
            Object data = ((ContentModel) answer).getData();
            // ContentModel data of any other type leaves items null and more false, giving an
            // empty list and ending paging.
            if (data instanceof ContentBean) {
                items = ((ContentBean) data).content;
                more = !((ContentBean) data).last;
            } else if (data instanceof PageContentBean) {
                items = ((PageContentBean) data).content;
                more = ((PageContentBean) data).hasMore;
            }
        }
        ListModel<T> model = new ListModel<>();
        if (items != null) {
            for (Object item : items) {
                model.addItem((T) item);
            }
        }
        JsonElement reqId = json.get("reqId");
        // An absent or JSON-null reqId leaves the model's reqId unset.
        if (reqId != null && !reqId.isJsonNull()) {
            model.setReqId(reqId.getAsString());
        }
        // hasMore and page change before the callback, so the callback sees the new state; a
        // refresh that gets an empty page sets hasMore false and page 1.
        hasMore = more;
        onPageLoaded(loadPage);
        callback.onDataLoaded(model, append);
    }
}
