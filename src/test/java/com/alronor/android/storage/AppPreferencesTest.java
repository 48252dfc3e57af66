/*
 * Checks AppPreferences' login state on top of AppContext. Being logged in needs a saved profile
 * with both a user and a token. Clearing the session removes the profile and the salt and posts
 * one UpdatePageUrlEvent on the default EventBus.
 */
package com.alronor.android.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.alronor.android.bean.UserBean;
import com.alronor.android.bean.UserProfileBean;
import com.alronor.base.event.UpdatePageUrlEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.resources.context.AppContext;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppPreferencesTest {

    /**
     * Counts UpdatePageUrlEvent posts; it is public and static so EventBus can call its subscriber
     * method.
     */
    public static class PageUrlListener {
        int updates;

        @Subscribe
        public void onMessageEvent(UpdatePageUrlEvent event) {
            updates++;
        }
    }

    @Before
    public void setUp() {
        // Each Robolectric test has a new application, so AppContext is pointed at it again before
        // every test.
        AppContext.init(RuntimeEnvironment.getApplication());
    }

    @Test
    public void savedSessionIsLoggedInUntilCleared() {
        UserBean user = new UserBean();
        user.id = "42";
        user.nickname = "Ann";
        UserProfileBean profile = new UserProfileBean();
        profile.user = user;
        profile.token = "tok-1";
        profile.salt = "salt-1";

        // Nothing is stored at the start, because each Robolectric test begins with fresh app
        // storage.
        assertFalse(AppPreferences.isLoggedIn());
        AppPreferences.saveUserProfile(profile);
        AppPreferences.setSalt(profile.salt);

        assertTrue(AppPreferences.isLoggedIn());
        assertEquals("42", AppPreferences.getUserProfile().user.id);
        assertEquals("tok-1", AppPreferences.getUserProfile().token);
        assertEquals("salt-1", AppPreferences.getSalt());

        PageUrlListener listener = new PageUrlListener();
        EventBus.getDefault().register(listener);
        // Registered only around the clear and unregistered in finally even if clearing throws, so
        // the count holds just that call's events.
        try {
            AppPreferences.clearUserSession();
        } finally {
            EventBus.getDefault().unregister(listener);
        }

        assertFalse(AppPreferences.isLoggedIn());
        assertNull(AppPreferences.getUserProfile());
        assertEquals("", AppPreferences.getSalt());
        // Exactly one event, so clearing must not post it twice.
        assertEquals(1, listener.updates);
    }

    @Test
    public void profileWithoutTokenIsNotLoggedIn() {
        UserBean user = new UserBean();
        user.id = "7";
        UserProfileBean profile = new UserProfileBean();
        profile.user = user;
        AppPreferences.saveUserProfile(profile);

        assertFalse(AppPreferences.isLoggedIn());

        // a profile without its user is saved too, and still not logged in
        profile.user = null;
        profile.token = "tok-2";
        AppPreferences.saveUserProfile(profile);
        // The token is still stored, which shows the save happened even though login also needs
        // the user.
        assertEquals("tok-2", AppPreferences.getUserProfile().token);
        assertFalse(AppPreferences.isLoggedIn());
    }
}
