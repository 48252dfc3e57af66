/*
 * Serializable user profile: id, nickname, avatar url, brief, birth, city, Alipay uid, sex and
 * account status.
 */
package com.alronor.android.bean;

import java.io.Serializable;

/**
 * User record.
 */
public class UserBean implements Serializable {
    public String id;
    public String nickname;
    public String imageUrl;
    public String brief;
    public String birth;
    public String city;
    public String alipayUid;
    public int sex;
    /** 0 normal, 10 new (profile not yet filled). */
    public int status;
}
