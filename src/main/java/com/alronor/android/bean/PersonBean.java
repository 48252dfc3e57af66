/*
 * Serializable user entry for person lists: id, nickname, portrait, unique key, follow state and
 * user type.
 */
package com.alronor.android.bean;

import java.io.Serializable;

/**
 * A user in follow, fans and invite lists.
 */
public class PersonBean implements Serializable {
    public long userId;
    public String userNickname;
    public String userPortrait;
    public String userUniqueKey;
    /** 1 followed, 0 not. */
    public int isFollow;
    public int userType;
}
