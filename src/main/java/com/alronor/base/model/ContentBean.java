/*
 * Public fields only; until set, content is null and last is false.
 */
package com.alronor.base.model;

import java.io.Serializable;
import java.util.List;

/**
 * One page of a list answer: data:{content:[...], last, ...}. last is true on the final page.
 */
public class ContentBean<T> implements Serializable {
    public List<T> content;
    public boolean last;
}
