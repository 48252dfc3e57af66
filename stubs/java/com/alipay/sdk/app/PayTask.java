package com.alipay.sdk.app;

import android.app.Activity;

/**
 * Stand-in for the Alipay SDK's PayTask (the SDK is not served here). There is no Alipay on this
 * host, so nothing is ever paid: payInterceptorWithUrl takes over no page (returns false) and so
 * never reports a result; the web view goes on loading the page itself.
 */
public class PayTask {
    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    public boolean payInterceptorWithUrl(String url, boolean showPayLoading, H5PayCallback callback) {
        return false;
    }
}
