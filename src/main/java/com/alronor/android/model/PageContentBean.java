/*
 * Serializable holder of one page's items and whether further pages follow.
 */
package com.alronor.android.model;

import java.io.Serializable;
import java.util.List;

/**
 * One page of a feed list answer: data:{content:[...], hasMore, ...}.
 */
public class PageContentBean<T> implements Serializable {
    public List<T> content;
    public boolean hasMore;
}
