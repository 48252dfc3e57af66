/*
 * Every wait goes through the looped await. Each pass drains the main looper so that posted
 * callbacks run on the test thread, then checks the condition, and the sleep in between gives
 * background threads time to work. The activity variant adds a layout pass to the condition, and
 * awaitRequest brackets a step with a listener on the app's shared request queue.
 */
package com.alronor.android.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alronor.base.application.BaseApplication;
import com.android.volley.RequestQueue;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Waiting for the app's asynchronous work: run the main looper, check, sleep 20 ms, up to ~10 s;
 * waiting for one of the app's requests to finish; and finding a text on screen.
 */
public final class Waits {
    private Waits() {
    }

    public interface Condition {
        boolean met();
    }

    public interface Step {
        void run() throws Exception;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void await(Condition condition) throws InterruptedException {
        await("the condition", condition);
    }

    public static void await(String what, Condition condition) throws InterruptedException {
        // 500 passes with a 20 ms sleep give the roughly 10 s limit; the condition is checked
        // before each sleep, so one that already holds returns after a single idle.
        for (int i = 0; i < 500; i++) {
            idle();
            if (condition.met()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    /**
     * Waits as {@link #await(String, Condition)} does, laying the activity's window out at 480 x 800
     * before each check, as lists bind their rows only once laid out.
     */
    public static void await(String what, final Activity activity, final Condition condition) throws InterruptedException {
        await(what, new Condition() {
            @Override
            public boolean met() {
                layout(activity);
                return condition.met();
            }
        });
    }

    /**
     * Runs the step, then waits until a request of the app's queue whose URL holds this part has
     * finished (answered or failed).
     */
    public static void awaitRequest(String what, final String urlPart, Step step) throws Exception {
        final List<String> finished = new CopyOnWriteArrayList<>();
        // Registered before the step runs, so a request that finishes at once is still seen.
        RequestQueue.RequestFinishedListener<Object> listener = request -> finished.add(request.getUrl());
        BaseApplication.getRequestQueue().addRequestFinishedListener(listener);
        try {
            step.run();
            // This matches on the joined text of all URLs, so any matching request finished since
            // the listener was added ends the wait, not only one started by the step.
            await(what, () -> finished.toString().contains(urlPart));
        } finally {
            // Removed in finally, so a failing step or a timeout leaves no listener on the shared
            // queue.
            BaseApplication.getRequestQueue().removeRequestFinishedListener(listener);
        }
    }

    /** Measures and lays out the activity's window at 480 x 800. */
    public static void layout(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        // EXACTLY specs force the decor view to 480 by 800 pixels whatever its layout params ask
        // for.
        decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 480, 800);
    }

    /** The view (this one or a descendant) that is a text view showing exactly this text, or null. */
    public static View find(View view, String text) {
        // The search is depth-first with children in index order, so the first match in that order
        // wins; a null text throws once a text view is reached.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
