/*
 * Routes Glide's URL loads through OkHttp and reports download progress per URL. A network
 * interceptor wraps each response body, so every read reports bytes so far and the content length
 * to a ProgressDispatcher. The dispatcher finds the listener registered under the request URL's
 * string form, which must match that string exactly. It posts throttled updates to the main
 * thread. Once the bytes read reach the content length, the listener is dropped, so each
 * registration covers one download.
 */
package com.alronor.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.module.AppGlideModule;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

/**
 * The annotation lets Glide's annotation processor find and apply this module.
 */
@GlideModule
public class MyAppGlideModule extends AppGlideModule {
    /**
     * A new instance is made for each response, but the listener and percent maps are static.
     * Registrations made through the static methods are therefore seen by every dispatcher, and
     * only the main-thread handler is per instance.
     */
    private static class ProgressDispatcher implements ProgressCallback {
        /**
         * Static, so the state outlives each dispatcher instance. Keys are weak: an entry can drop
         * out once nothing else holds the key string. Synchronized, as network threads and the main
         * thread use them at once.
         */
        private static final Map<String, Long> lastPercents = Collections.synchronizedMap(new WeakHashMap<String, Long>());
        private static final Map<String, ProgressListener> listeners = Collections.synchronizedMap(new WeakHashMap<String, ProgressListener>());
        /**
         * Bound to the main looper, so onProgress runs on the main thread and not on the network
         * thread.
         */
        private final Handler handler = new Handler(Looper.getMainLooper());

        static void addListener(String url, ProgressListener listener) {
            listeners.put(url, listener);
        }

        static void removeListener(String url) {
            listeners.remove(url);
            lastPercents.remove(url);
        }

        @Override
        public void update(HttpUrl url, long bytesRead, long contentLength) {
            String tag = url.toString();
            final ProgressListener progressListener = listeners.get(tag);
            if (progressListener == null) {
                return;
            }
            // The listener is removed before the last notification, which still goes out through
            // the local reference. An unknown length of -1 meets this test on the first read, so
            // such a download is dropped after its first chunk.
            if (contentLength <= bytesRead) {
                removeListener(tag);
            }
            if (shouldNotifyProgress(tag, bytesRead, contentLength, progressListener.getScale())) {
                this.handler.post(new Runnable() {
                    public void run() {
                        progressListener.onProgress(bytesRead, contentLength);
                    }
                });
            }
        }

        // Notifies only when the scaled percentage changes; start, end and unscaled updates always pass.
        private boolean shouldNotifyProgress(String tag, long bytesRead, long totalBytes, float scale) {
            // With 512 of 2048 bytes read and scale 5, the percent is 25 / 5 = 5. At 600 bytes it
            // is 29.3 / 5, cut to 5, so that update is skipped.
            if (scale == 0.0f || bytesRead == 0 || totalBytes == bytesRead) {
                return true;
            }
            long percent = (long) (((float) bytesRead) * 100.0f / ((float) totalBytes) / scale);
            Long lastPercent = lastPercents.get(tag);
            if (lastPercent != null && percent == lastPercent.longValue()) {
                return false;
            }
            lastPercents.put(tag, Long.valueOf(percent));
            return true;
        }
    }

    /**
     * Passes content type and length through from the wrapped body and counts bytes as the source
     * is read.
     */
    private static class ProgressResponseBody extends ResponseBody {
        private BufferedSource bufferedSource;
        private final HttpUrl url;
        private final ProgressCallback progressCallback;
        private final ResponseBody responseBody;

        ProgressResponseBody(HttpUrl url, ResponseBody responseBody, ProgressCallback progressCallback) {
            this.url = url;
            this.responseBody = responseBody;
            this.progressCallback = progressCallback;
        }

        public MediaType contentType() {
            return this.responseBody.contentType();
        }

        public long contentLength() {
            return this.responseBody.contentLength();
        }

        public BufferedSource source() {
            // Built once, so every caller of source() shares one counting wrapper and one running
            // total.
            if (this.bufferedSource == null) {
                this.bufferedSource = Okio.buffer(wrapSource(this.responseBody.source()));
            }
            return this.bufferedSource;
        }

        private Source wrapSource(Source source) {
            return new ForwardingSource(source) {
                long bytesRead = 0;

                @Override
                public long read(Buffer sink, long byteCount) throws IOException {
                    long bytesReadThisCall = super.read(sink, byteCount);
                    long contentLength = ProgressResponseBody.this.responseBody.contentLength();
                    // At end of stream the total is set to the content length, so the final update
                    // shows a complete download.
                    if (bytesReadThisCall == -1) {
                        this.bytesRead = contentLength;
                    } else {
                        this.bytesRead += bytesReadThisCall;
                    }
                    // Called on every read, including the end-of-stream read, on whichever thread
                    // is consuming the body.
                    ProgressResponseBody.this.progressCallback.update(ProgressResponseBody.this.url, this.bytesRead, contentLength);
                    return bytesReadThisCall;
                }
            };
        }
    }

    /**
     * getScale divides the percentage before the change test, so a larger scale gives fewer
     * updates. A scale of 0 passes every update.
     */
    public interface ProgressListener {
        float getScale();

        void onProgress(long bytesRead, long contentLength);
    }

    private interface ProgressCallback {
        void update(HttpUrl url, long bytesRead, long contentLength);
    }

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        super.registerComponents(context, glide, registry);

        Interceptor progressInterceptor = new Interceptor() {
            public Response intercept(Chain chain) throws IOException {
                Request request = chain.request();
                Response response = chain.proceed(request);
                // Built per response; it only reaches the shared static maps and its own handler.
                ProgressDispatcher progressCallback = new ProgressDispatcher();
                return response.newBuilder().body(new ProgressResponseBody(request.url(), response.body(), progressCallback)).build();
            }
        };
        // Replaces Glide's GlideUrl-to-InputStream loader, so every URL load Glide makes goes
        // through this client and its interceptor.
        registry.replace(GlideUrl.class, InputStream.class,
                new OkHttpUrlLoader.Factory(new OkHttpClient.Builder().addNetworkInterceptor(progressInterceptor).build()));
    }

    /**
     * The url must equal the requested HttpUrl's toString() for updates to reach the listener.
     */
    public static void addListener(String url, ProgressListener listener) {
        ProgressDispatcher.addListener(url, listener);
    }

    /**
     * Clears both the listener and its last reported percent.
     */
    public static void removeListener(String url) {
        ProgressDispatcher.removeListener(url);
    }
}
