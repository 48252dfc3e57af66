/*
 * Adds a generic data payload to BaseModel's code and message.
 */
package com.alronor.base.model;

/**
 * An answer whose data is one object: {code, message, data}.
 */
public class ContentModel<T> extends BaseModel {
    private T data;

    public T getData() {
        return data;
    }
}
