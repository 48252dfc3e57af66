/*
 * Holds either a signed-in session in userInfoWithToken, or the WeChat open id and access token in
 * its place.
 */
package com.alronor.android.bean;

import java.io.Serializable;

/**
 * Answer of the WeChat login: a session, or the WeChat ids to register with.
 */
public class WeixinLoginBean implements Serializable {
    public UserProfileBean userInfoWithToken;
    public String wxOpenId;
    public String wxAccessToken;
}
