/*
 * Number helpers for display: rounding up, and shortening large counts.
 */
package com.alronor.android.util;

public class NumberUtils {
    /**
     * 向上取整
     */
    public static int ceilToInt(double d) {
        return (int) Math.ceil(d);
    }

    /**
     * 格式化数据
     * 按规则格式化数字字符串。如果不超过四位，不添加单位。大于四位添加单位，如：5.1W。
     */
    public static String formatCount(int count) {
        // Counts from 10000 up are shown in units of 10000 with one decimal: 51000 gives "5.1W",
        // while 9999 stays "9999".
        final String countText;
        if (count < 10000) {
            countText = String.valueOf(count);
        } else {
            float countW = count / 10000f;
            countText = String.format("%1$.1fW", countW);
        }
        return countText;
    }
}
