package com.alronor.android.storage;

/**
 * 微博配置。
 */
public class WeiboConfig {

    /**
     * 微博中的 app key。
     */
    public static String appKey = "YOUR_WEIBO_APP_KEY";

    /**
     * 应用的回调页。
     */
    public static String redirectUrl = "https://api.weibo.com/oauth2/default.html";

    /**
     * 应用申请的高级权限。
     */
    public static String scope = "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write";

}
