package com.alronor.android.testing;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Opening a lanvarix:// link as a user would: which activity the manifest routes it to, and that activity started with it. */
public final class Screens {
    private Screens() {
    }

    /** The class name of the activity the manifest routes this intent to. */
    public static String host(Intent intent) {
        return RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(intent, 0).activityInfo.name;
    }

    /** Starts (up to resumed) the host activity with a VIEW intent for this link. */
    public static <A extends Activity> ActivityController<A> open(Class<A> type, String uri) {
        return Robolectric.buildActivity(type, new Intent(Intent.ACTION_VIEW, Uri.parse(uri))).setup();
    }
}
