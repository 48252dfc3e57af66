/*
 * Starts and stops the in-process BackendServer for a test and stores a login. start and stop are
 * paired around each test, as in ShareTest's setUp and tearDown. Every logIn overload ends in the
 * four-argument one, which only saves a profile and the salt into AppPreferences and sends nothing
 * to the server.
 */
package com.alronor.android.testing;

import backend.BackendServer;

import com.alronor.android.bean.UserBean;
import com.alronor.android.bean.UserProfileBean;
import com.alronor.android.likes.LikeManager;
import com.alronor.android.storage.AppPreferences;
import com.alronor.base.application.BaseApplication;

/**
 * The backend stand-in for a test: started in-process on a free loopback port with every backend
 * request of the app pointed at it, and a seed user logged in by storing its profile.
 */
public final class Backend {
    private Backend() {
    }

    /**
     * Starts the stand-in and sets {@code lanvarix.backend} to its base URL. The home-feed cache is
     * process-wide and would still hold an earlier test's posts, so it starts empty as in a new process.
     */
    public static BackendServer start() {
        LikeManager.getInstance().clear();
        BackendServer server = BackendServer.start(0);
        // The property holds the base URL until stop clears it, so a test that skips stop leaves
        // later tests pointed at a stopped server.
        System.setProperty(BaseApplication.BACKEND_PROPERTY, server.baseUrl());
        return server;
    }

    /** Clears {@code lanvarix.backend} and stops the stand-in. */
    public static void stop(BackendServer server) {
        System.clearProperty(BaseApplication.BACKEND_PROPERTY);
        server.stop();
    }

    /** Logs in seed user Alice (10001) by storing her profile. */
    public static void logInAlice() {
        logIn("10001", "Alice", "tok-alice-0001", "salt-alice");
    }

    /** Logs in a seed user by storing its profile (no nickname). */
    public static void logIn(String uid, String token, String salt) {
        logIn(uid, null, token, salt);
    }

    /** Logs in a seed user by storing its profile, with the nickname the stand-in holds for it. */
    public static void logIn(BackendServer server, String uid, String token, String salt) {
        // Throws NullPointerException if the server's store has no user with this uid.
        logIn(uid, server.store().users.get(uid).nickname, token, salt);
    }

    /** Logs in a seed user by storing its profile. */
    public static void logIn(String uid, String nickname, String token, String salt) {
        UserProfileBean profile = new UserProfileBean();
        profile.user = new UserBean();
        profile.user.id = uid;
        profile.user.nickname = nickname;
        profile.token = token;
        profile.salt = salt;
        AppPreferences.saveUserProfile(profile);
        // The salt is stored both inside the profile and on its own through setSalt.
        AppPreferences.setSalt(salt);
    }
}
