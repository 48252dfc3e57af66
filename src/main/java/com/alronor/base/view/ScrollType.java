package com.alronor.base.view;

/**
 * What moves a MyScrollView: nothing, the finger, or a fling after the finger left.
 */
public enum ScrollType {
    IDLE,
    TOUCH_SCROLL,
    FLING
}
