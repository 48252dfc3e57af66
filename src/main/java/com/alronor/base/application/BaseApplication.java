/*
 * Sets up AppContext when the process starts and lazily builds one shared Volley RequestQueue. The
 * queue's HurlStack passes every URL through rewriteBackendUrl before connecting. getRequestQueue
 * needs onCreate to have run first, because it builds the queue from AppContext.getContext().
 */
package com.alronor.base.application;

import android.app.Application;
import android.text.TextUtils;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;

import app.resources.context.AppContext;

/**
 * The application base: sets up AppContext and holds the one Volley queue every request uses.
 *
 * When the system property "lanvarix.backend" is set (e.g. http://127.0.0.1:8080), the
 * scheme://host[:port] of every request URL is replaced by it and the path and query are kept,
 * so all backend requests go to that server.
 */
public class BaseApplication extends Application {
    public static final String BACKEND_PROPERTY = "lanvarix.backend";

    /**
     * Created on the first getRequestQueue call and kept for the life of the process; the method
     * is synchronized so two threads can't build two queues.
     */
    private static RequestQueue requestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        AppContext.init(this);
    }

    public static synchronized RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(AppContext.getContext(), new HurlStack(new HurlStack.UrlRewriter() {
                @Override
                public String rewriteUrl(String originalUrl) {
                    return rewriteBackendUrl(originalUrl);
                }
            }));
        }
        return requestQueue;
    }

    /**
     * Read on every request, so the setting may change while the queue lives.
     */
    static String rewriteBackendUrl(String url) {
        String backend = System.getProperty(BACKEND_PROPERTY);
        if (TextUtils.isEmpty(backend) || url == null) {
            return url;
        }
        int schemeEnd = url.indexOf("://");
        if (schemeEnd < 0) {
            return url;
        }
        int restStart = url.length();
        for (int i = schemeEnd + 3; i < url.length(); i++) {
            char c = url.charAt(i);
            if (c == '/' || c == '?' || c == '#') {
                restStart = i;
                break;
            }
        }
        // One trailing slash is dropped so it doesn't double the slash that begins the kept path.
        if (backend.endsWith("/")) {
            backend = backend.substring(0, backend.length() - 1);
        }
        return backend + url.substring(restStart);
    }
}
