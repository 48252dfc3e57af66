package com.alronor.android.bean;

import java.io.Serializable;

/**
 * System notice.
 */
public class NotifyBean implements Serializable {
    public long noticeId;
}
