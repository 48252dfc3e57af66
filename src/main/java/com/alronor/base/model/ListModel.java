/*
 * Extends BaseModel with a list payload and a request id that, unlike the rest, can be set after
 * parsing.
 */
package com.alronor.base.model;

import java.util.ArrayList;
import java.util.List;

/**
 * An answer whose data is a list: {code, message, data:[...], reqId}. The list loaders also hand
 * each loaded page to their callbacks in this form.
 */
public class ListModel<T> extends BaseModel {
    private List<T> data;
    private String reqId;

    public ListModel() {
    }

    public List<T> getData() {
        return data;
    }

    public String getReqId() {
        return reqId;
    }

    public void setReqId(String reqId) {
        this.reqId = reqId;
    }

    public void addItem(T item) {
        // The list is created on the first addItem, so an instance that never got items returns
        // null from getData, not an empty list.
        if (data == null) {
            data = new ArrayList<>();
        }
        data.add(item);
    }
}
