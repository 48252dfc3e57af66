/*
 * Boots the whole app under Robolectric against a local BackendServer. The backend starts first so
 * the activity's first requests have somewhere to go, and a finally block stops it whatever
 * happens. In between, the launcher activity is resolved from the package manager and run through
 * setup. The main looper is idled repeatedly so network answers can land, then the decor view is
 * measured, laid out and drawn into a bitmap. The bitmap is saved as PNG, and collectTexts walks
 * the view tree for every visible text.
 */
package com.alronor.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import backend.BackendServer;

import com.alronor.android.testing.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The start command (README "Start"): `mvn -B test -Dtest=StartApp`. Starts the backend stand-in,
 * points `lanvarix.backend` at it, launches the manifest's launcher activity under Robolectric,
 * writes the first screen to target/start-screen.png (under -Dbuild.dir when given) and prints the
 * texts it shows. Not a test: its name keeps it out of a plain `mvn test`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class StartApp {
    /**
     * 480 by 800 pixels match the w480dp-h800dp-mdpi qualifier, because mdpi maps one dp to one
     * pixel.
     */
    private static final int WIDTH = 480;
    private static final int HEIGHT = 800;

    @Test
    public void start() throws Exception {
        BackendServer server = Backend.start();
        System.out.println("backend stand-in: " + server.baseUrl());
        try {
            // Limiting the intent to this package keeps resolution to the app's own manifest.
            Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(RuntimeEnvironment.getApplication().getPackageName());
            ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launcher, 0);
            if (info == null) {
                throw new AssertionError("the manifest has no launcher activity");
            }
            System.out.println("launcher activity: " + info.activityInfo.name);
            // Setting the component makes the intent explicit, naming exactly the activity that
            // was resolved.
            launcher.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));

            // The activity class is loaded by its resolved name, so a change of launcher in the
            // manifest needs no change here; asSubclass throws ClassCastException if that class is
            // not an Activity.
            ActivityController<?> controller = Robolectric.buildActivity(
                    Class.forName(info.activityInfo.name).asSubclass(Activity.class), launcher).setup();
            // Let the first answers of the stand-in land.
            for (int i = 0; i < 100; i++) {
                // 100 rounds of 20 ms give background network work about two seconds. Each idle()
                // runs whatever callbacks it has posted to the main looper in the meantime.
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }

            View screen = controller.get().getWindow().getDecorView();
            // Measuring and laying out by hand with EXACTLY specs makes the view fill the whole
            // bitmap, whatever size the window had.
            screen.measure(View.MeasureSpec.makeMeasureSpec(WIDTH, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(HEIGHT, View.MeasureSpec.EXACTLY));
            screen.layout(0, 0, WIDTH, HEIGHT);
            Bitmap bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            File file = new File(System.getProperty("build.dir", "target"), "start-screen.png");
            // mkdirs creates the directory when it is missing; its boolean result is ignored, so
            // an existing directory is fine.
            file.getParentFile().mkdirs();
            OutputStream out = new FileOutputStream(file);
            try {
                // PNG is lossless, so the quality value 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } finally {
                out.close();
            }
            System.out.println("screenshot: " + file.getAbsolutePath());

            List<String> texts = new ArrayList<>();
            collectTexts(screen, texts);
            System.out.println("texts on the first screen:");
            for (String text : texts) {
                System.out.println("  " + text);
            }
            // Runs the activity through the rest of its lifecycle before the finally block stops
            // the backend.
            controller.pause().stop().destroy();
        } finally {
            Backend.stop(server);
        }
    }

    /** Texts of the text views that have a visible part on the screen. */
    private static void collectTexts(View view, List<String> texts) {
        // isShown requires the view and all its ancestors to be VISIBLE. getGlobalVisibleRect is
        // false when no part of the view lies on screen. Either way the whole subtree is skipped,
        // children included.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // Texts that are empty or only whitespace are dropped; kept texts are stored trimmed.
            if (text != null && text.toString().trim().length() > 0) {
                texts.add(text.toString().trim());
            }
        }
        // Depth-first in child order, so texts come out in view-tree order rather than screen
        // position.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }
}
