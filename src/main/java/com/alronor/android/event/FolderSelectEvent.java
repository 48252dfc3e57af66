/*
 * Carries the picked folder in a public field set by the constructor.
 */
package com.alronor.android.event;

import com.alronor.android.bean.FolderBean;

/**
 * Event holding the media folder picked.
 */
public class FolderSelectEvent {

    public FolderBean folderBean;

    public FolderSelectEvent(FolderBean folderBean) {
        this.folderBean = folderBean;
    }
}
