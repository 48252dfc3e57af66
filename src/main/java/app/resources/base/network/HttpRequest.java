/*
 * A builder plus a private Volley Request subclass. Setters fill the builder's fields, and send()
 * copies the params, lets the installed RequestHandler rewrite them and queues a VolleyRequest.
 * The VolleyRequest parses on a Volley worker thread in parseNetworkResponse and records there
 * whether the answer's code equals SESSION_INVALID. deliverResponse reads that record later on the
 * main thread. The RequestHandler is one static shared by every request, so a request sent before
 * setRequestHandler goes out with only its own parameters.
 */
package app.resources.base.network;

import com.alronor.base.application.BaseApplication;
import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A backend call: the form parameters are POSTed through the shared Volley queue and the JSON
 * answer is parsed with Gson into the given Type.
 *
 * Every request passes its parameters through the RequestHandler the application installs (common
 * parameters and signature). The parameters are read when send() is called, so they may be added
 * after the listeners. The listener runs on the main thread; a transport error, an HTTP error
 * status or a body that does not parse goes to the ErrorListener. An answer with code
 * SESSION_INVALID is handed to RequestHandler.onSessionInvalid() before it reaches the listener.
 */
public class HttpRequest<T> {
    /**
     * The answer code the backend sends when the uid/token pair is not a live session.
     */
    public static final int SESSION_INVALID = 401;

    /**
     * One Gson instance serves all requests; Gson is thread-safe, so parses running at the same
     * time on Volley's worker threads may share it.
     */
    private static final Gson GSON = new Gson();
    private static RequestHandler requestHandler;

    private int method = Request.Method.POST;
    private String url;
    /**
     * Insertion order is kept; adding a key twice keeps its first position but takes the last
     * value.
     */
    private final Map<String, String> params = new LinkedHashMap<>();
    private Type type;
    private Object tag;
    private Response.Listener<T> listener;
    private Response.ErrorListener errorListener;

    public interface RequestHandler {
        Map<String, String> buildParams(Map<String, String> origin);

        void onSessionInvalid();
    }

    public static void setRequestHandler(RequestHandler handler) {
        requestHandler = handler;
    }

    public void setMethod(int method) {
        this.method = method;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void addParam(String key, String value) {
        params.put(key, value);
    }

    public void setType(Type type) {
        this.type = type;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public void setListener(Response.Listener<T> listener) {
        this.listener = listener;
    }

    public void setErrorListener(Response.ErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    public void send() {
        // A copy, so the handler works on a fresh map and this builder's params stay as added;
        // calling send() twice sends two requests built from the same params.
        Map<String, String> sent = new HashMap<>(params);
        if (requestHandler != null) {
            // The map the handler returns replaces the copy entirely, so whatever it returns is
            // exactly what gets posted.
            sent = requestHandler.buildParams(sent);
        }
        VolleyRequest<T> request = new VolleyRequest<>(method, url, sent, type, listener, errorListener);
        // An untagged request keeps Volley's null tag and so is never matched by a cancelAll(tag)
        // call.
        if (tag != null) {
            request.setTag(tag);
        }
        BaseApplication.getRequestQueue().add(request);
    }

    private static class VolleyRequest<T> extends Request<T> {
        private final Map<String, String> params;
        private final Type type;
        private final Response.Listener<T> listener;
        /**
         * Written in parseNetworkResponse and read in deliverResponse, which Volley calls in that
         * order for one request.
         */
        private boolean sessionInvalid;

        VolleyRequest(int method, String url, Map<String, String> params, Type type,
                      Response.Listener<T> listener, Response.ErrorListener errorListener) {
            super(method, url, errorListener);
            this.params = params;
            this.type = type;
            this.listener = listener;
            // With caching off, every send() reaches the network and no answer is served from
            // Volley's cache.
            setShouldCache(false);
        }

        @Override
        protected Map<String, String> getParams() throws AuthFailureError {
            return params;
        }

        @Override
        protected Response<T> parseNetworkResponse(NetworkResponse response) {
            try {
                // The charset comes from the Content-Type header, falling back to UTF-8 when the
                // header names none.
                String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
                JsonElement tree = new JsonParser().parse(json);
                // Checked on the raw tree before typed parsing, so it works even when type has no
                // code field; a code that is not a number makes getAsInt throw, and the answer
                // becomes a ParseError.
                sessionInvalid = tree.isJsonObject() && tree.getAsJsonObject().has("code")
                        && tree.getAsJsonObject().get("code").getAsInt() == SESSION_INVALID;
                T result = GSON.fromJson(tree, type);
                // A body of JSON null, or an empty body, maps to null, which counts as a parse
                // failure rather than a null success.
                if (result == null) {
                    return Response.error(new ParseError(response));
                }
                return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
            } catch (Exception e) {
                // Any failure in decoding, parsing or mapping ends here, so the ErrorListener
                // receives a ParseError wrapping the cause.
                return Response.error(new ParseError(e));
            }
        }

        @Override
        protected void deliverResponse(T response) {
            // The session hook runs before the listener, yet the answer is still delivered to the
            // listener as a success.
            if (sessionInvalid && requestHandler != null) {
                requestHandler.onSessionInvalid();
            }
            if (listener != null) {
                listener.onResponse(response);
            }
        }
    }
}
