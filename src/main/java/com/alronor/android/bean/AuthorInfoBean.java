/*
 * Plain public fields with no logic; unset counts read 0 and unset strings read null, and sex and
 * followType hold only the codes noted, with nothing here checking them.
 */
package com.alronor.android.bean;

/**
 * Header of a person page.
 */
public class AuthorInfoBean {
    public String userNickname;
    public String userPortrait;
    public String userIntroduction;
    public String zodiac;
    public String city;
    public int age;
    /** 1 male, 0 female. */
    public int sex;
    /** 1 followed, 0 not. */
    public int followType;
    public int fansCount;
    public int followCount;
    public int articleLikeCount;
    public int inviteUserCount;
}
