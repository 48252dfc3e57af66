/*
 * Same rule as the thin divider, with a gap eight dp high computed at construction.
 */
package com.alronor.base.view.recycler;

/**
 * 卡片式列表行之间的宽间隔（8dp，浅灰底色）
 */
public class WideDividerItemDecoration extends ThinDividerItemDecoration {
    public WideDividerItemDecoration() {
        super(dpToPx(8), 0xFFF2F2F2);
    }
}
