package com.alronor.base.view;

/**
 * Scroll callbacks of MyScrollView: every position change, and each change of ScrollType.
 */
public interface ScrollChangeListener {

    void onScrollChanged(int scrollX, int scrollY, int oldScrollX, int oldScrollY);

    void onScrollTypeChanged(ScrollType scrollType);
}
