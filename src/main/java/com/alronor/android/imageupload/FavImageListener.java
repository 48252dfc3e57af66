/*
 * Callback that hands the tapped tile's FavImageBean to its handler.
 */
package com.alronor.android.imageupload;

import com.alronor.android.bean.FavImageBean;

/**
 * A tap on a favourite-image tile (FavImageGridAdapter); the "add" tile comes with type "add".
 */
public interface FavImageListener {

    void onImageClick(FavImageBean image);
}
