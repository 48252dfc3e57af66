/*
 * Serializable system notice: id, title, body, tap target, creation time, and the sender's id,
 * name and portrait.
 */
package com.alronor.android.bean;

import java.io.Serializable;

/**
 * System notice.
 */
public class NotifyBean implements Serializable {
    public long noticeId;
    public String title;
    public String content;
    /** Where a tap on the notice goes (a lanvarix:// uri or a web page); may be empty. */
    public String url;
    public long createTime;
    /** The sender: userId, name, portrait. */
    public String userId;
    public String name;
    public String portrait;
}
