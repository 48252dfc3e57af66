/*
 * Only getters are declared, so an unfilled instance reports code 0, which reads as success, and a
 * null message.
 */
package com.alronor.base.model;

import java.io.Serializable;

/**
 * The answer envelope of every backend call: {code, message}. code 0 means success; any other
 * code carries the text to show in message.
 */
public class BaseModel implements Serializable {
    private int code;
    private String message;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
