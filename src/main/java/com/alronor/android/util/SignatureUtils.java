/*
 * Signs request parameters: a sorted copy puts them in key order, they are joined with the salt
 * appended directly, and the MD5 digest comes back as 32 lower-case hex characters.
 */
package com.alronor.android.util;

import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;

/**
 * Request signature.
 */
public class SignatureUtils {

    /**
     * MD5 (lower-case hex) of the parameters sorted by name and joined as "k1=v1&k2=v2...", with
     * the salt appended. A null value counts as "".
     */
    public static String sign(Map<String, String> params, String salt) throws Exception {
        StringBuilder text = new StringBuilder();
        // The sorted copy makes the result independent of the caller's map order; {b=2, a=1}
        // always joins as a=1&b=2, followed by the salt.
        for (Map.Entry<String, String> entry : new TreeMap<>(params).entrySet()) {
            if (text.length() > 0) {
                text.append('&');
            }
            text.append(entry.getKey()).append('=').append(entry.getValue() == null ? "" : entry.getValue());
        }
        text.append(salt);
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.toString().getBytes("UTF-8"));
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) {
            // b & 0xff turns the signed byte into 0 to 255, so %02x always prints two digits; -1
            // prints as ff.
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }
}
