/*
 * Keeps small pieces of app and session state in the default SharedPreferences of the app context.
 * Public getters and setters go through private typed read and write helpers that fetch the
 * preferences on every call; only the update-time pair calls SharedPreferences directly, with the
 * same effect. Object values are stored as Gson JSON strings, and an empty string means no value.
 * clearUserSession resets the profile, the salt and the related stores together.
 */
package com.alronor.android.storage;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.alronor.android.bean.FirstFeedBean;
import com.alronor.android.bean.UserProfileBean;
import com.alronor.android.imageupload.FavImageStore;
import com.alronor.base.event.UpdatePageUrlEvent;
import com.umeng.analytics.MobclickAgent;

import org.greenrobot.eventbus.EventBus;

import app.resources.context.AppContext;

/**
 * 应用偏好获取。
 */
public class AppPreferences {

    /**
     * 获取最后一次消息通知的 ID。
     * @return 最后一次通知的 ID。
     */
    public static long getLastMessageNotifyId() {
        // Returns 0 when no ID has been stored yet, so callers cannot tell a missing value from a
        // stored zero.
        return readLong("KEY_LAST_MESSAGE_NOTIFY_ID", 0);
    }

    /**
     * 获取消息通知数量。
     * @return 通知数量。
     */
    public static int getMessageNotifyCount() {
        return readInt("KEY_MESSAGE_NOTIFY_COUNT", 0);
    }

    /**
     * 获取通知数量。
     * @return 通知数量。
     */
    public static int getNotificationCount() {
        return readInt("KEY_NOTIFICATION_COUNT", 0);
    }

    /**
     * 获取保存的 salt。
     * @return salt。
     */
    public static String getSalt() {
        // Defaults to an empty string rather than null, which matches what clearUserSession writes
        // through setSalt.
        return readString("KEY_SALT", "");
    }

    /**
     * 获取当前登录用户信息。
     * @return 当前登录用户信息。
     */
    public static UserProfileBean getUserProfile() {
        // clearUserSession writes an empty string here, so a cleared entry is treated like a
        // missing key and yields null.
        String userProfileJson = readString("KEY_USER_PROFILE", "");
        UserProfileBean userProfile = null;

        if(!TextUtils.isEmpty(userProfileJson)) {
            Gson gson = new Gson();
            // Malformed or incompatible JSON is printed and swallowed, so callers get null and
            // cannot tell a corrupt entry from a logged-out state.
            try{
                userProfile = gson.fromJson(userProfileJson, UserProfileBean.class);
            }catch (Exception e) {
                e.printStackTrace();
            }
        }

        return userProfile;
    }

    /**
     * 用户是否已经登录。
     * @return true 是已经登录、false 是没有登录。
     */
    public static boolean isLoggedIn() {
        // 有用户信息且带有 token 即视为已登录。
        UserProfileBean userProfile = getUserProfile();
        // Each call re-reads and re-parses the stored JSON, so the result always reflects the
        // latest saveUserProfile or clearUserSession.
        return userProfile != null && userProfile.user != null && !TextUtils.isEmpty(userProfile.token);
    }

    /**
     * 用户是否弹幕显示。
     * @return true 是显示、false 是设置不显示。
     */
    public static boolean isShowDanmu() {
        // Defaults to true, so danmu are shown until the user turns them off.
        return readBoolean("KEY_SHOW_DANMU", true);
    }

    /**
     * 保存最后一次消息通知的 ID。
     * @param id 最后一次通知的 ID。
     */
    public static void setLastMessageNotifyId(long id) {
        writeLong("KEY_LAST_MESSAGE_NOTIFY_ID", id);
    }

    /**
     * 保存消息通知数量。
     * @param count 通知的数量。
     */
    public static void setMessageNotifyCount(int count) {
        writeInt("KEY_MESSAGE_NOTIFY_COUNT", count);
    }

    /**
     * 保存通知数量。
     * @param count 通知的数量。
     */
    public static void setNotificationCount(int count) {
        writeInt("KEY_NOTIFICATION_COUNT", count);
    }

    /**
     * 保存当前登录用户信息。
     * @param userProfile 当前登录用户简档。
     */
    public static void saveUserProfile(UserProfileBean userProfile) {
        // A null profile is ignored rather than clearing the stored one; logging out goes through
        // clearUserSession.
        if(userProfile != null) {
            Gson gson = new Gson();
            String userProfileJson = gson.toJson(userProfile);
            writeString("KEY_USER_PROFILE", userProfileJson);

            // 统计用户。
            if(userProfile.user != null) {
                // The analytics sign-in uses the nested user's id and happens only when that user
                // is present; the JSON has been written either way.
                MobclickAgent.onProfileSignIn("WEIXIN", String.valueOf(userProfile.user.id));
            }
        }
    }

    /**
     * 保存是否启用弹幕显示标记。
     * @param showDanmu true 是显示、false 是设置不显示。
     */
    public static void setShowDanmu(boolean showDanmu) {
        writeBoolean("KEY_SHOW_DANMU", showDanmu);
    }

    /**
     * 获取收藏图片的位置。
     * @return 图片列表位置。
     */
    public static int getFavImagePos() {
        return readInt("KEY_FAV_IMAGE_POS", 0);
    }

    /**
     * 保存收藏图片的位置。
     * @param pos 图片列表位置。
     */
    public static void setFavImagePos(int pos) {
        writeInt("KEY_FAV_IMAGE_POS", pos);
    }

    /**
     * 获取最后一次显示更新的时间。
     * @return 时间戳。
     */
    public static long getLastShowUpdateTime() {
        // Reads the key directly rather than through readLong; the result is the same, 0 when the
        // key was never set.
        return getSharedPreferences().getLong("KEY_LAST_SHOW_UPDATE_TIME", 0);
    }

    /**
     * 保存最后一次显示更新的时间。
     * @param time 时间戳。
     */
    public static void setLastShowUpdateTime(long time) {
        getEditor().putLong("KEY_LAST_SHOW_UPDATE_TIME", time).apply();
    }

    /**
     * 获取回复通知数量。
     * @return 通知数量。
     */
    public static int getMessageReplyCount() {
        return readInt("KEY_MESSAGE_REPLY_COUNT", 0);
    }

    /**
     * 保存回复通知数量。
     * @param count 通知数量。
     */
    public static void setMessageReplyCount(int count) {
        writeInt("KEY_MESSAGE_REPLY_COUNT", count);
    }

    /**
     * 保存首条动态信息。
     * @param firstFeed 首条动态信息。
     */
    public static void saveFirstFeed(FirstFeedBean firstFeed) {
        // Null leaves the previous entry in place; clearFirstFeed is the way to remove it.
        if(firstFeed != null) {
            Gson gson = new Gson();
            String firstFeedJson = gson.toJson(firstFeed);
            writeString("KEY_FIRST_FEED", firstFeedJson);
        }
    }

    /**
     * 获取首条动态信息。
     * @return 首条动态信息。
     */
    public static FirstFeedBean getFirstFeed() {
        String firstFeedJson = readString("KEY_FIRST_FEED", "");
        FirstFeedBean firstFeed = null;

        if(!TextUtils.isEmpty(firstFeedJson)) {
            Gson gson = new Gson();
            try{
                firstFeed = gson.fromJson(firstFeedJson, FirstFeedBean.class);
            }catch (Exception e) {
                e.printStackTrace();
            }
        }

        return firstFeed;
    }

    /**
     * 清除首条动态信息。
     */
    public static void clearFirstFeed() {
        // Writes an empty string instead of removing the key, and getFirstFeed treats that as no
        // entry.
        writeString("KEY_FIRST_FEED", "");
    }

    /**
     * 清除当前登录用户信息。
     */
    public static void clearUserSession() {
        // The profile and salt are emptied in memory before the event is posted, so handlers of
        // UpdatePageUrlEvent already see the logged-out values.
        writeString("KEY_USER_PROFILE", "");
        // 清除 salt。
        setSalt("");
        // 取消统计用户。
        MobclickAgent.onProfileSignOff();
        FavImageStore.clear();

        // 通知页面更新 URL。
        EventBus.getDefault().post(new UpdatePageUrlEvent());
    }

    /**
     * 保存 salt。
     * @param salt salt。
     */
    public static void setSalt(String salt) {
        writeString("KEY_SALT", salt);
    }

    private static String readString(String key, String defaultValue) {
        return getSharedPreferences().getString(key, defaultValue);
    }

    private static void writeString(String key, String value) {
        // apply() updates the in-memory values at once and writes to disk in the background, so a
        // read right after a write sees the new value, but a crash before the flush can lose it.
        getEditor().putString(key, value).apply();
    }

    private static boolean readBoolean(String key, boolean defaultValue) {
        return getSharedPreferences().getBoolean(key, defaultValue);
    }

    private static void writeBoolean(String key, boolean value) {
        getEditor().putBoolean(key, value).apply();
    }

    private static int readInt(String key, int defaultValue) {
        // getInt throws ClassCastException if the key was stored with another type, so each key
        // must always keep a single type.
        return getSharedPreferences().getInt(key, defaultValue);
    }

    private static void writeInt(String key, int value) {
        getEditor().putInt(key, value).apply();
    }

    private static long readLong(String key, long defaultValue) {
        return getSharedPreferences().getLong(key, defaultValue);
    }

    private static void writeLong(String key, long value) {
        getEditor().putLong(key, value).apply();
    }

    private static SharedPreferences getSharedPreferences() {
        // Every accessor depends on AppContext.getContext() returning a usable context by the time
        // it runs.
        return PreferenceManager.getDefaultSharedPreferences(AppContext.getContext());
    }

    private static SharedPreferences.Editor getEditor() {
        // Each call returns a fresh editor, so every setter is a separate apply, and the writes in
        // clearUserSession are not one atomic change.
        return getSharedPreferences().edit();
    }
}
