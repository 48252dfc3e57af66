/*
 * Serializable holder that joins the user record with the session's token and salt strings.
 */
package com.alronor.android.bean;

import java.io.Serializable;

/**
 * Signed-in session: the user with its token and salt.
 */
public class UserProfileBean implements Serializable {
    public UserBean user;
    public String token;
    public String salt;
}
