/*
 * Title, description, link and icon that make up the invite page.
 */
package com.alronor.android.bean;

/**
 * Invite page data.
 */
public class InviteInfoBean {
    public String title;
    public String description;
    public String url;
    public String iconUrl;
}
