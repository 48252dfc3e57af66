package com.sina.weibo.sdk.api;

/**
 * Stand-in for the Weibo SDK's WeiboMultiMessage: holds the media object to share.
 */
public class WeiboMultiMessage {
    public Object mediaObject;
}
