package com.obmemex.nowtvapp.stbc;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.MenuItem;
import android.widget.TextView;

import com.obmemex.nowtvapp.R;
import com.obmemex.nowtvapp.gui.AppLanding;
import com.obmemex.nowtvapp.gui.Setting;
import com.obmemex.nowtvapp.gui.SettingUnbindStbc;
import com.obmemex.nowtvapp.gui.StbcActivityStack;
import com.obmemex.nowtvapp.gui.StbcTab;
import com.obmemex.nowtvapp.testing.AppTestSupport;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;

import java.util.List;
import java.util.Map;

import stubs.server.StubServer;

/**
 * Steps the set-top-box tests share: what a user does on the STB tab, in Settings and on the TV.
 * The stand-in proxy knows one box, STB0001 (src/test/resources/stubdata/services.json).
 */
final class StbSteps {

    static final String BOX = "STB0001";
    static final long TIMEOUT = 20000;

    private StbSteps() {
    }

    /** Boots the app on a phone with an accelerometer (the remote listens for shakes). */
    static AppLanding bootPhone() {
        SensorManager sm = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        Shadows.shadowOf(sm).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        return AppTestSupport.boot();
    }

    /** Taps the STB tab; its stack starts on StbcLanding, which checks the binding. */
    static StbcActivityStack openStbTab(AppLanding landing) {
        landing.getTabHost().getTabWidget().getChildTabViewAt(2).performClick();
        return (StbcActivityStack) landing.getLocalActivityManager().getCurrentActivity();
    }

    static boolean pairingPanelShown(StbcActivityStack stack) {
        Activity top = stack.getTopmostChildActivity();
        return top != null && top.findViewById(R.id.pairingLayout) != null && top.findViewById(R.id.pairingLayout).isShown();
    }

    /** "Enter pair code", types the code and OK; returns the result dialog. */
    static AlertDialog enterPairCode(StbcActivityStack stack, String code) {
        assertTrue("pairing panel", AppTestSupport.waitFor(() -> pairingPanelShown(stack), TIMEOUT));
        stack.getTopmostChildActivity().findViewById(R.id.inputPairCode).performClick();
        final Dialog input = ShadowDialog.getLatestDialog();
        ((TextView) input.findViewById(R.id.pairCodeInput)).setText(code);
        input.findViewById(R.id.button_ok).performClick();
        assertTrue("pairing result", AppTestSupport.waitFor(() -> shownDialog() != null && shownDialog() != input, TIMEOUT));
        return (AlertDialog) shownDialog();
    }

    /** Pairs with the code the TV shows and opens the remote (OK on the result). */
    static StbcTab pair(AppLanding landing) {
        final StbcActivityStack stack = openStbTab(landing);
        enterPairCode(stack, StubServer.stbPairCode(BOX)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue("remote opens", AppTestSupport.waitFor(() -> stack.getTopmostChildActivity() instanceof StbcTab, TIMEOUT));
        return (StbcTab) stack.getTopmostChildActivity();
    }

    /** The dialog showing now (not a progress dialog), or null. */
    static Dialog shownDialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() && !(d instanceof ProgressDialog) ? d : null;
    }

    static boolean progressShown(String text) {
        Dialog d = ShadowDialog.getLatestDialog();
        return d instanceof ProgressDialog && d.isShowing()
                && AppTestSupport.shownTexts(d.getWindow().getDecorView()).contains(text);
    }

    static List<String> texts(Dialog d) {
        return AppTestSupport.shownTexts(d.getWindow().getDecorView());
    }

    static List<String> texts(Activity a) {
        return AppTestSupport.shownTexts(a.getWindow().getDecorView());
    }

    /** The last command the box received, or null. */
    static Map<String, String> boxCommand() {
        return StubServer.lastStbCommand(BOX);
    }

    static boolean boxReceived(String action, String field, String value) {
        Map<String, String> c = boxCommand();
        return c != null && action.equals(c.get("action")) && (field == null || value.equals(c.get(field)));
    }

    /** Menu → Settings: the landing page goes to the background and Setting opens. */
    static Setting openSettings(AppLanding landing) {
        RoboMenu menu = new RoboMenu(landing);
        landing.onPrepareOptionsMenu(menu);
        MenuItem settings = null;
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).getTitle().toString().equals(landing.getString(R.string.option_menu_settings))) {
                settings = menu.getItem(i);
            }
        }
        landing.onOptionsItemSelected(settings);
        return open(landing, Setting.class);
    }

    /** The page started a stand-alone activity: it pauses and the new one opens. */
    static <T extends Activity> T open(Activity from, Class<T> next) {
        new android.app.Instrumentation().callActivityOnPause(from);
        return AppTestSupport.launchNext(from, next);
    }

    /** The page on top finished: the one below it resumes. */
    static void backTo(Activity below) {
        new android.app.Instrumentation().callActivityOnResume(below);
    }

    /**
     * Settings → "Set-top box" → "Disconnect set-top box" → OK → Close: the page closes and
     * Settings shows again; returns it.
     */
    static Setting unbindInSettings(AppLanding landing) {
        Setting setting = openSettings(landing);
        setting.findViewById(R.id.stbConnectLayout).performClick();
        final SettingUnbindStbc unbind = open(setting, SettingUnbindStbc.class);
        unbind.findViewById(R.id.unbindDevice).performClick();
        final AlertDialog confirm = (AlertDialog) shownDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue("unbind result", AppTestSupport.waitFor(() -> shownDialog() != null && shownDialog() != confirm, TIMEOUT));
        AlertDialog result = (AlertDialog) shownDialog();
        assertTrue(texts(result).toString(), texts(result).contains("Disconnected"));
        result.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue("unbind page closes", AppTestSupport.waitFor(() -> unbind.isFinishing(), TIMEOUT));
        backTo(setting);
        return setting;
    }
}
