package com.obmemex.nowtvapp.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.obmemex.nowtvapp.gui.AppLanding;
import com.obmemex.nowtvapp.gui.AppStart;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.function.BooleanSupplier;

import stubs.server.StubServer;

/**
 * Test helper: starts the stand-in server with the tests' own data (src/test/resources/stubdata)
 * and points the JVM's proxy settings at it, runs the main looper while background jobs work,
 * and boots the app from its launcher as a user would.
 */
public final class AppTestSupport {

    private AppTestSupport() {
    }

    public static void startServer() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        StubServer.start(0, new File("src/test/resources/stubdata"));
        StubServer.useAsJvmProxy();
    }

    /** Runs the main looper until the condition holds; false after timeoutMs. */
    public static boolean waitFor(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
    }

    /** Starts the activity that the given one started last, as the system would. */
    public static <T extends Activity> T launchNext(Activity from, Class<T> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null || !next.getComponent().getClassName().equals(expected.getName())) {
            throw new AssertionError("expected " + expected.getName() + " to start, got " + next);
        }
        return Robolectric.buildActivity(expected, next).setup().get();
    }

    /**
     * The session receiver answers other apps and ignores this app's own broadcasts. Robolectric
     * hands two ordered broadcasts queued at once to one receiver with one shared result, and the
     * second then fails ("Broadcast already finished"); the start queues two ClearSession
     * broadcasts when the session update says signed out. So the tests take the receiver out.
     */
    private static void ignoreOwnSessionBroadcasts() {
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        for (org.robolectric.shadows.ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
            if (w.getBroadcastReceiver() instanceof com.obmemex.nowid.NowIDLoginStatus.FindSessionBroadcastReceiver) {
                app.unregisterReceiver(w.getBroadcastReceiver());
            }
        }
    }

    /** The texts the page shows, in view order: what a user reads on the screen. */
    public static java.util.List<String> shownTexts(android.view.View v) {
        java.util.List<String> texts = new java.util.ArrayList<String>();
        collectTexts(v, texts);
        return texts;
    }

    private static void collectTexts(android.view.View v, java.util.List<String> texts) {
        if (!v.isShown()) {
            return;
        }
        if (v instanceof android.widget.TextView) {
            CharSequence t = ((android.widget.TextView) v).getText();
            if (t != null && t.toString().trim().length() > 0) {
                texts.add(t.toString().trim());
            }
        }
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collectTexts(g.getChildAt(i), texts);
            }
        }
    }

    /** The launcher boots the EPG data from the server, then opens AppLanding. */
    public static AppLanding boot() {
        ignoreOwnSessionBroadcasts();
        final AppStart start = Robolectric.buildActivity(AppStart.class).setup().get();
        if (!waitFor(() -> shadowOf(start).peekNextStartedActivity() != null, 30000)) {
            throw new AssertionError("AppStart did not open the landing page");
        }
        AppLanding landing = launchNext(start, AppLanding.class);
        waitFor(() -> false, 500);
        return landing;
    }

    /**
     * As boot(), but keeps AppLanding's controller, so that a test can close the app afterwards
     * (and the next test of the class boots afresh).
     */
    public static org.robolectric.android.controller.ActivityController<AppLanding> bootApp() {
        ignoreOwnSessionBroadcasts();
        org.robolectric.android.controller.ActivityController<AppStart> launcher = Robolectric.buildActivity(AppStart.class).setup();
        final AppStart start = launcher.get();
        if (!waitFor(() -> shadowOf(start).peekNextStartedActivity() != null, 30000)) {
            throw new AssertionError("AppStart did not open the landing page");
        }
        org.robolectric.android.controller.ActivityController<AppLanding> landing = Robolectric.buildActivity(
                AppLanding.class, shadowOf(start).getNextStartedActivity()).setup();
        if (start.isFinishing()) {
            launcher.pause().stop().destroy();
        }
        waitFor(() -> false, 500);
        return landing;
    }

    /** As launchNext, but returns the controller, so that the test can end the activity as the system would. */
    public static <T extends Activity> org.robolectric.android.controller.ActivityController<T> launchNextController(
            Activity from, Class<T> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null || !next.getComponent().getClassName().equals(expected.getName())) {
            throw new AssertionError("expected " + expected.getName() + " to start, got " + next);
        }
        return Robolectric.buildActivity(expected, next).setup();
    }
}
