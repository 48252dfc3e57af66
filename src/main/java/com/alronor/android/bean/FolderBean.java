/*
 * Serializable name of a media folder and the number of items in it.
 */
package com.alronor.android.bean;

import java.io.Serializable;

/**
 * A local media folder.
 */
public class FolderBean implements Serializable {
    public String folderName;
    public int count;
}
