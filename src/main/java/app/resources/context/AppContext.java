/*
 * A static holder; getContext() returns null until init() has run.
 */
package app.resources.context;

import android.content.Context;

/**
 * The application Context, reachable from code that has no Context of its own. BaseApplication
 * sets it in onCreate.
 */
public class AppContext {
    private static Context context;

    public static void init(Context context) {
        // Keeps the application Context rather than the one passed in, so an Activity passed here
        // is not retained.
        AppContext.context = context.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
