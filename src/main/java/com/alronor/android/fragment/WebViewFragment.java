/*
 * Hosts an in-app web page whose address comes from the "extra_url" argument. onViewCreated reads
 * the URL, finds the WebView and configures it, and the lazy-load base later calls loadData to
 * load it. The WebViewClient routes navigations: Alipay H5 payment URLs go to the Alipay PayTask,
 * and the recharge-success URI finishes the activity with RESULT_OK. Other http(s) URLs load in
 * place, and any other scheme is handed to an external app by intent. The chrome client drives the
 * progress bar and toolbar title, lifecycle callbacks pause, resume and release the WebView, and
 * back presses step through page history first.
 */
package com.alronor.android.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.alipay.sdk.app.H5PayCallback;
import com.alipay.sdk.app.PayTask;
import com.alipay.sdk.util.H5PayResultModel;
import com.alronor.android.dialog.ShareContentDialog;
import com.alronor.android.storage.ContentCache;
import com.alronor.base.activity.ToolbarActivity;
import com.alronor.base.fragment.LazyLoadFragment;
import com.lanvarix.android.R;

public class WebViewFragment extends LazyLoadFragment {
    /**
     * Set by the generated view binding; it may be null, which is why onProgressChanged checks it.
     */
    ProgressBar progressBar;
    /**
     * Found in onViewCreated and nulled by releaseWebView; the pause and resume helpers check for
     * null before using it.
     */
    WebView webView;

    /**
     * Also compared against page titles in updateTitle and passed to the share dialog.
     */
    private String url;

    /**
     * Child views are removed before destroy; nulling the field turns later pause and resume calls
     * into no-ops.
     */
    private void releaseWebView() {
        if (webView != null) {
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }
    }

    private void initWebSettings() {
        webView.getSettings().setJavaScriptEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        webView.getSettings().setSupportZoom(true);

        // LOAD_NO_CACHE makes every load go to the network instead of the HTTP cache.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        webView.getSettings().setDatabasePath("/data/data/" + getActivity().getPackageName() + "/databases/");

        webView.getSettings().setDomStorageEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        // A fixed mobile Chrome string with an app token replaces the default agent, so the server
        // sees the same agent on every device.
        webView.getSettings().setUserAgentString("Mozilla/5.0 (Linux; Android 5.0; SM-G900P Build/LRX21T) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/70.0.3538.110 Mobile Safari/537.36 Alronor");

        // Both clients must be in place before loadData calls loadUrl, so initWebSettings runs in
        // onViewCreated right after the WebView is found.
        webView.setWebViewClient(createWebViewClient());
        webView.setWebChromeClient(new WebChromeHandler());
    }

    private WebViewClient createWebViewClient() {
        return new WebViewClient() {
            @Override
            public void onLoadResource(WebView view, String url) {
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // The page can finish after the fragment is detached, and updateTitle casts
                // getActivity(), which needs an attached activity.
                if (isAdded()) {
                    updateTitle(view.getTitle());
                }
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Any reported load error only shows a toast; the page is neither reloaded nor
                // replaced.
                showToastRes(R.string.network_connection_error, true);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Cancelling stops the load of a page with a certificate error instead of
                // proceeding.
                handler.cancel();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // When detached, default handling is used because every branch below needs
                // getActivity().
                if (!isAdded()) {
                    return super.shouldOverrideUrlLoading(view, url);
                }

                // let Alipay intercept H5 payment urls
                PayTask alipay = new PayTask(getActivity());
                // A true result means the Alipay SDK took over the URL as an H5 payment; the
                // callback later reports the payment's return URL.
                final boolean isPayUrl = alipay.payInterceptorWithUrl(url, true, new H5PayCallback() {
                    @Override
                    public void onPayResult(final H5PayResultModel result) {
                        if (!isAdded()) {
                            return;
                        }
                        final String url = result.getReturnUrl();
                        if (!TextUtils.isEmpty(url)) {
                            // The follow-up is posted to the WebView so it runs on the view's
                            // thread, and the fragment is checked again because it may detach
                            // before the Runnable runs.
                            view.post(new Runnable() {
                                public void run() {
                                    if (!isAdded()) {
                                        return;
                                    }
                                    // The recharge-success URI ends the screen with RESULT_OK; any
                                    // other return URL is loaded in the WebView.
                                    if (url.startsWith("lanvarix://recharge/success")) {
                                        getActivity().setResult(Activity.RESULT_OK);
                                        getActivity().finish();
                                    } else {
                                        view.loadUrl(url);
                                    }
                                }
                            });
                        }
                    }
                });
                // Returning true keeps the WebView from loading the URL itself.
                if (isPayUrl) {
                    return true;
                }

                // This is the same success URI as in the pay callback, reached when the page
                // navigates to it directly.
                if (url.startsWith("lanvarix://recharge/success")) {
                    getActivity().setResult(Activity.RESULT_OK);
                    getActivity().finish();
                    return true;
                }

                // This prefix covers both http and https; default handling lets the WebView load
                // them in place.
                if (url.startsWith("http")) {
                    return super.shouldOverrideUrlLoading(view, url);
                }

                // WeChat pay URIs open with a plain VIEW intent. If startActivity throws, for
                // example when no app handles it, the error is logged and the URL is still
                // consumed.
                if (url.startsWith("weixin://wap/pay?")) {
                    try {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                        return true;
                    }
                    return true;
                } else if (isAlipayUrl(url)) {
                    try {
                        // intent: URIs are parsed into a full Intent. Adding BROWSABLE and
                        // clearing the component and selector limits the launch to activities that
                        // accept browsable links, rather than an explicit target named in the URI.
                        Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.setComponent(null);
                        if (Build.VERSION.SDK_INT >= 15) {
                            intent.setSelector(null);
                        }
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                        return true;
                    }
                    return true;
                } else {
                    // Any other scheme goes to whichever app handles it as a browsable VIEW
                    // intent. Every path in this block returns true, so the WebView itself never
                    // loads a non-http URL.
                    try {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                        return true;
                    }
                    return true;
                }
            }
        };
    }

    private void pauseWebView() {
        if (webView != null) {
            webView.onPause();
            // pauseTimers pauses JavaScript timers for every WebView in the process, not only this
            // one; resumeWebView undoes the two calls in reverse order.
            webView.pauseTimers();
        }
    }

    private void resumeWebView() {
        if (webView != null) {
            webView.resumeTimers();
            webView.onResume();
        }
    }

    private void share() {
        // The share uses the current page title but the starting URL, not any page the user has
        // navigated to since.
        ShareContentDialog dialog = new ShareContentDialog(getContext(), webView.getTitle(), "", url, null, null);
        dialog.show();

        ContentCache.setShareSource(1111);
    }

    /**
     * 根据标题调整页面标题
     */
    private void updateTitle(String title) {
        // Titles equal to the URL or contained in it are ignored, so only a real page title
        // replaces the toolbar text. For example, with url "host/help" the title "help" is
        // ignored.
        if (title != null && !TextUtils.equals(title, url)
                && !url.contains(title)) {
            ((ToolbarActivity) getActivity()).setTitleText(title);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_webview;
    }

    @Override
    public boolean isFinishable() {
        // Back presses step through WebView history first; returning true marks the press as
        // consumed, and only on the first page does the base class decide.
        if (webView.canGoBack()) {
            webView.goBack();
            return true;
        } else {
            return super.isFinishable();
        }
    }

    @Override
    public void loadData() {
        // Needs webView and url, which onViewCreated sets before the lazy-load base calls this.
        webView.loadUrl(url);
    }

    public boolean isAlipayUrl(String url) {
        // On API levels above 23, the two words may also appear apart anywhere in the URL. For
        // example, "x/platformapi/y?startapp" matches there but not on lower levels.
        if (url.contains("platformapi/startapp")) {
            return true;
        }

        if (Build.VERSION.SDK_INT > 23) {
            if (url.contains("platformapi")
                    && url.contains("startapp")) {
                return true;
            }
        }

        return false;
    }

    @Override
    public void onDestroy() {
        // The WebView is released before the base onDestroy runs.
        releaseWebView();

        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.share) {
            share();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void onPause() {
        // The WebView pauses before the base onPause and resumes after the base onResume.
        pauseWebView();

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        resumeWebView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The URL is read here, before loadData can run, so loadUrl has a value.
        url = getStringArg("extra_url");

        webView = view.findViewById(R.id.webview);
        initWebSettings();

        // Enables the share item handled in onOptionsItemSelected; the menu resource is set on the
        // host, which this cast requires to be a ToolbarActivity.
        setHasOptionsMenu(true);
        ((ToolbarActivity) getActivity()).setMenuResId(R.menu.webview_menu);
    }

    private class WebChromeHandler extends WebChromeClient {

        @Override
        public View getVideoLoadingProgressView() {
            View loadingView = super.getVideoLoadingProgressView();
            // An empty FrameLayout stands in when the default returns null, so a view is always
            // returned while a video loads.
            if (loadingView == null) {
                loadingView = new FrameLayout(getActivity());
            }

            return loadingView;
        }

        @Override
        public void onHideCustomView() {
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);

            if (progressBar == null) {
                return;
            }

            // At 100 the bar is hidden; any lower value shows it at that value, for example 45
            // shows 45.
            if (newProgress == 100) {
                progressBar.setVisibility(View.GONE);
            } else {
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(newProgress);
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            if (!isAdded()) {
                return;
            }
            updateTitle(title);
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {

        }

        @Override
        public void onShowCustomView(View view, int requestedOrientation,
                                     CustomViewCallback callback) {
            // The orientation variant forwards to the two-argument version and drops the requested
            // orientation; neither shows anything.
            onShowCustomView(view, callback);
        }

        @Override
        public Bitmap getDefaultVideoPoster() {
            return null;
        }

    }
}
