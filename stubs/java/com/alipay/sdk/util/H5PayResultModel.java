package com.alipay.sdk.util;

/**
 * Stand-in for the Alipay SDK's H5 pay result: the page to return to after a payment.
 */
public class H5PayResultModel {
    private String returnUrl;

    public String getReturnUrl() {
        return returnUrl;
    }
}
