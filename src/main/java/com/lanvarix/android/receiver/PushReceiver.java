/*
 * Turns push notification broadcasts into navigation and unread-count updates. An opened
 * notification always navigates to the home page, then to a "url" carried in the JSON extra when
 * one parses. A received notification whose url is the message page bumps the stored reply count,
 * tells listeners through the event bus and asks for a dot refresh. Every received notification,
 * with or without extras, also raises a stored notification count that feeds the launcher badge.
 */
package com.lanvarix.android.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.alronor.android.event.MessageDotChangeEvent;
import com.alronor.android.storage.AppPreferences;
import com.alronor.android.n.Navigator;
import com.alronor.android.o.ApiRequests;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import me.leolin.shortcutbadger.ShortcutBadger;

public class PushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {
            // Home is opened before the extras are read, so it still happens when extras are
            // missing or fail to parse.
            Navigator.openUri(context.getApplicationContext(), "lanvarix://home/index");
            Bundle bundle = intent.getExtras();
            if (bundle != null && bundle.containsKey("cn.jpush.android.EXTRA")) {
                try {
                    // Any failure to read or parse the extra lands in the catch below and skips
                    // only the url navigation.
                    JSONObject jsonObject = new JSONObject(bundle.getString("cn.jpush.android.EXTRA"));
                    if (jsonObject.has("url")) {
                        Navigator.openUri(context.getApplicationContext(), jsonObject.getString("url"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction())) {
            Bundle bundle = intent.getExtras();
            if (bundle != null && bundle.containsKey("cn.jpush.android.EXTRA")) {
                try {
                    JSONObject jsonObject = new JSONObject(bundle.getString("cn.jpush.android.EXTRA"));
                    // Only an exact match on the message page url counts as a reply; any other url
                    // is ignored here.
                    if (jsonObject.has("url") && TextUtils.equals(jsonObject.getString("url"), "lanvarix://home/message")) {
                        //收到消息通知，将消息小红点显示出来
                        AppPreferences.setMessageReplyCount(AppPreferences.getMessageReplyCount() + 1);
                        // Posted after the count is saved, so subscribers that read the preference
                        // see the new value.
                        EventBus.getDefault().post(new MessageDotChangeEvent());

                        ApiRequests.refreshMessageDot();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            //收到通知，将数量加1
            int count = AppPreferences.getNotificationCount();
            // Runs outside the try, so it counts every received notification; a stored 3 becomes 4
            // and the badge shows 4.
            count++;
            AppPreferences.setNotificationCount(count);

            //显示桌面数量
            if (ShortcutBadger.isBadgeCounterSupported(context.getApplicationContext())) {
                // On launchers without badge support the stored count still rises; nothing in this
                // receiver lowers it.
                ShortcutBadger.applyCount(context.getApplicationContext(), count);
            }
        }
    }
}
