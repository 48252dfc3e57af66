/*
 * Holds one danmaku for DanmuView. The image constructor leaves text and fontColor null, and the
 * text constructor leaves image null. DanmuView draws an item as an image exactly when image is
 * non-null, so the choice of constructor decides how the item is drawn.
 */
package com.alronor.android.danmu;

import com.alronor.android.bean.BarrageBean;
import com.alronor.android.bean.ImageMetaBean;

/**
 * One danmaku as DanmuView shows it: a coloured text or an image, and the video time (ms) at which
 * it enters the screen. barrage is the server's record (id, liked flag).
 */
public class DanmuItem {
    public BarrageBean barrage;
    public ImageMetaBean image;
    public String text;
    public String fontColor;
    public long time;

    public DanmuItem(BarrageBean barrage, ImageMetaBean image, long time) {
        this.barrage = barrage;
        this.image = image;
        this.time = time;
    }

    public DanmuItem(BarrageBean barrage, String text, String fontColor, long time) {
        this.barrage = barrage;
        this.text = text;
        this.fontColor = fontColor;
        this.time = time;
    }
}
