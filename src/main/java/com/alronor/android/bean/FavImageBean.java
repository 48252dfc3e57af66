/*
 * Pairs a saved image with its collect id; the one-argument constructor builds an entry that
 * carries only a type.
 */
package com.alronor.android.bean;

/**
 * A favourite image; type "add" marks the add tile.
 */
public class FavImageBean {
    public String type;
    public ImageMetaBean image;
    public long collectId;

    public FavImageBean() {
    }

    public FavImageBean(String type) {
        this.type = type;
    }
}
