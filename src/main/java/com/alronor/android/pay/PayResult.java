/*
 * Reads the two values from the SDK's map once, in the constructor, and exposes them through
 * getters. With a null map both values stay null.
 */
package com.alronor.android.pay;

import android.text.TextUtils;

import java.util.Map;

/**
 * Result map of an Alipay call: resultStatus ("9000" = success) and result.
 */
public class PayResult {
    private String resultStatus;
    private String result;

    /**
     * @param rawResult      the map the Alipay SDK returns.
     * @param removeBrackets true to strip the braces the SDK may put around each value.
     */
    public PayResult(Map<String, String> rawResult, boolean removeBrackets) {
        if (rawResult == null) {
            return;
        }
        resultStatus = value(rawResult.get("resultStatus"), removeBrackets);
        result = value(rawResult.get("result"), removeBrackets);
    }

    private static String value(String str, boolean removeBrackets) {
        // At most one brace is removed at each end, and each end is checked on its own. So "{x}"
        // becomes "x", "{a" becomes "a" and "{{x}}" becomes "{x}"; null and empty values pass
        // through unchanged.
        if (removeBrackets && !TextUtils.isEmpty(str)) {
            if (str.startsWith("{")) {
                str = str.substring(1);
            }
            if (str.endsWith("}")) {
                str = str.substring(0, str.length() - 1);
            }
        }
        return str;
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
