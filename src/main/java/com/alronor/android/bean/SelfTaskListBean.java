/*
 * Groups the user's tasks into a newbie list and a daily list.
 */
package com.alronor.android.bean;

import java.util.List;

/**
 * My tasks.
 */
public class SelfTaskListBean {
    public List<UserTaskBean> newbieTask;
    public List<UserTaskBean> dailyTask;
}
