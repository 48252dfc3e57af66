/*
 * Wraps one content item with its template type, which defaults to 0, and a HashMap of extras
 * keyed by int.
 */
package com.alronor.base.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * A list row: the item, the template type that picks its holder, and extras keyed by int
 * (1 first item, 2 last item, 3 position, 20 request id, ...).
 */
public class Model<T> implements Serializable {
    private T content;
    private int templateType;
    private Map<Integer, Object> extras = new HashMap<>();

    public Model(T content) {
        this.content = content;
    }

    public T getContent() {
        return content;
    }

    public int getTemplateType() {
        return templateType;
    }

    public void setTemplateType(int templateType) {
        this.templateType = templateType;
    }

    public void putExtra(int key, Object value) {
        // A repeated key replaces the earlier value.
        extras.put(key, value);
    }

    public Object getExtra(int key) {
        return extras.get(key);
    }

    public boolean getBooleanExtra(int key) {
        // Absent keys and non-Boolean values both read as false, so putExtra(1, "true") still
        // gives false for key 1.
        Object value = extras.get(key);
        return value instanceof Boolean && (Boolean) value;
    }
}
