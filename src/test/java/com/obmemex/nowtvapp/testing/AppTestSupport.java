package com.obmemex.nowtvapp.testing;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.widget.TextView;

import com.obmemex.nowtvapp.R;
import com.obmemex.nowtvapp.gui.AppLanding;
import com.obmemex.nowtvapp.gui.AppStart;
import com.obmemex.nowtvapp.gui.Setting;
import com.obmemex.nowtvapp.gui.StbcActivityStack;
import com.obmemex.nowtvapp.gui.StbcTab;
import com.obmemex.nowtvapp.gui.components.BaseActivityStack;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;

import java.io.File;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubs.server.StubServer;

/**
 * Test helper: starts the stand-in server with the tests' own data (src/test/resources/stubdata)
 * and points the JVM's proxy settings at it, runs the main looper while background jobs work,
 * and boots the app from its launcher as a user would; and the steps the tests of several areas
 * share: the texts a page or dialog shows, the page on top of a tab, the options menu, Settings,
 * the dialog showing now, closing the app, and pairing with a set-top box on the STB tab.
 */
public final class AppTestSupport {

    /** How long the set-top-box steps wait for the box's pages and answers. */
    public static final long STB_TIMEOUT = 20000;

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
        return launchNextController(from, expected).get();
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
        return bootApp(false).get();
    }

    /**
     * As boot(), but keeps AppLanding's controller, so that a test can close the app afterwards
     * (and the next test of the class boots afresh).
     */
    public static ActivityController<AppLanding> bootApp() {
        return bootApp(true);
    }

    /** As bootApp(); the launcher is destroyed after it finished itself only when closeLauncher. */
    public static ActivityController<AppLanding> bootApp(boolean closeLauncher) {
        ActivityController<AppLanding> landing = openLanding(closeLauncher);
        waitFor(() -> false, 500);
        return landing;
    }

    /**
     * The launcher boots the EPG data, then AppLanding opens and its controller is returned at
     * once; when closeLauncher, the launcher finished itself and the system then destroys it.
     */
    public static ActivityController<AppLanding> openLanding(boolean closeLauncher) {
        ignoreOwnSessionBroadcasts();
        ActivityController<AppStart> launcher = Robolectric.buildActivity(AppStart.class).setup();
        final AppStart start = launcher.get();
        if (!waitFor(() -> shadowOf(start).peekNextStartedActivity() != null, 30000)) {
            throw new AssertionError("AppStart did not open the landing page");
        }
        ActivityController<AppLanding> landing = launchNextController(start, AppLanding.class);
        if (closeLauncher && start.isFinishing()) {
            launcher.pause().stop().destroy();
        }
        return landing;
    }

    /** As launchNext, but returns the controller, so that the test can end the activity as the system would. */
    public static <T extends Activity> ActivityController<T> launchNextController(
            Activity from, Class<T> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null || !next.getComponent().getClassName().equals(expected.getName())) {
            throw new AssertionError("expected " + expected.getName() + " to start, got " + next);
        }
        return Robolectric.buildActivity(expected, next).setup();
    }

    /** The app closes (a test's @After): the landing page pauses, stops and is destroyed. */
    public static void close(ActivityController<AppLanding> app) {
        if (app != null) {
            app.pause().stop().destroy();
        }
    }

    /** The texts the page shows, in view order. */
    public static java.util.List<String> shownTexts(Activity page) {
        return shownTexts(page.getWindow().getDecorView());
    }

    /** The texts the dialog shows, in view order. */
    public static java.util.List<String> shownTexts(android.app.Dialog dialog) {
        return shownTexts(dialog.getWindow().getDecorView());
    }

    /** The page on top of the stack of the tab whose stack is of the class. */
    public static Activity top(AppLanding landing, Class<? extends BaseActivityStack> stack) {
        return ((BaseActivityStack) landing.getLocalActivityManager().getActivity(stack.getName()))
                .getTopmostChildActivity();
    }

    /** Opens the options menu as the menu key does and picks the item with the title. */
    public static void menu(Activity landing, int titleRes) {
        RoboMenu menu = new RoboMenu(landing);
        landing.onPrepareOptionsMenu(menu);
        String title = landing.getString(titleRes);
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).getTitle().toString().equals(title) && menu.getItem(i).isEnabled()) {
                landing.onOptionsItemSelected(menu.getItem(i));
                return;
            }
        }
        throw new AssertionError("no menu item " + title);
    }

    /** Menu → Settings: the landing page goes to the background and Setting opens; returns its controller. */
    public static ActivityController<Setting> openSettings(AppLanding landing) {
        menu(landing, R.string.option_menu_settings);
        new android.app.Instrumentation().callActivityOnPause(landing);
        return launchNextController(landing, Setting.class);
    }

    /** The dialog showing now (not a progress dialog), or null. */
    public static android.app.Dialog shownDialog() {
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() && !(d instanceof android.app.ProgressDialog) ? d : null;
    }

    // ------------------------------------------------------------ the set-top box

    /** Boots the app on a phone with an accelerometer (the STB remote listens for shakes). */
    public static AppLanding bootPhone() {
        SensorManager sm = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sm).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        return boot();
    }

    /** Taps the STB tab; its stack starts on StbcLanding, which checks the binding. */
    public static StbcActivityStack openStbTab(AppLanding landing) {
        landing.getTabHost().getTabWidget().getChildTabViewAt(2).performClick();
        return (StbcActivityStack) landing.getLocalActivityManager().getCurrentActivity();
    }

    public static boolean pairingPanelShown(StbcActivityStack stack) {
        Activity top = stack.getTopmostChildActivity();
        return top != null && top.findViewById(R.id.pairingLayout) != null && top.findViewById(R.id.pairingLayout).isShown();
    }

    /** "Enter pair code", types the code and OK; returns the result dialog. */
    public static AlertDialog enterPairCode(StbcActivityStack stack, String code) {
        assertTrue("pairing panel", waitFor(() -> pairingPanelShown(stack), STB_TIMEOUT));
        stack.getTopmostChildActivity().findViewById(R.id.inputPairCode).performClick();
        final android.app.Dialog input = ShadowDialog.getLatestDialog();
        ((TextView) input.findViewById(R.id.pairCodeInput)).setText(code);
        input.findViewById(R.id.button_ok).performClick();
        assertTrue("pairing result", waitFor(() -> shownDialog() != null && shownDialog() != input, STB_TIMEOUT));
        return (AlertDialog) shownDialog();
    }

    /** Pairs with the box on the STB tab, with the code its TV shows, and opens the remote (OK on the result). */
    public static StbcTab pair(AppLanding landing, String box) {
        final StbcActivityStack stack = openStbTab(landing);
        enterPairCode(stack, StubServer.stbPairCode(box)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue("remote opens", waitFor(() -> stack.getTopmostChildActivity() instanceof StbcTab, STB_TIMEOUT));
        return (StbcTab) stack.getTopmostChildActivity();
    }

    /** The box's last command has the action and (unless field is null) the field with the value. */
    public static boolean boxReceived(String box, String action, String field, String value) {
        Map<String, String> c = StubServer.lastStbCommand(box);
        return c != null && action.equals(c.get("action")) && (field == null || value.equals(c.get(field)));
    }
}
