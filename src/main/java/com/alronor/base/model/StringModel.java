/*
 * Adds a single string payload, null until set, to BaseModel's code and message.
 */
package com.alronor.base.model;

/**
 * An answer whose data is a string (a new id, a signature): {code, message, data}.
 */
public class StringModel extends BaseModel {
    private String data;

    public String getData() {
        return data;
    }
}
