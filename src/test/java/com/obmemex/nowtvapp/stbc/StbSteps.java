package com.obmemex.nowtvapp.stbc;

import static com.obmemex.nowtvapp.testing.AppTestSupport.shownDialog;
import static com.obmemex.nowtvapp.testing.AppTestSupport.shownTexts;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;

import com.obmemex.nowtvapp.R;
import com.obmemex.nowtvapp.gui.AppLanding;
import com.obmemex.nowtvapp.gui.Setting;
import com.obmemex.nowtvapp.gui.SettingUnbindStbc;
import com.obmemex.nowtvapp.testing.AppTestSupport;

import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import stubs.server.StubServer;

/**
 * Steps the set-top-box tests share: what a user does on the STB tab, in Settings and on the TV
 * (booting on a phone, the STB tab and pairing are AppTestSupport's, shared with the on-demand tests).
 * The stand-in proxy knows one box, STB0001 (src/test/resources/stubdata/services.json).
 */
final class StbSteps {

    static final String BOX = "STB0001";
    static final long TIMEOUT = AppTestSupport.STB_TIMEOUT;

    private StbSteps() {
    }

    static boolean progressShown(String text) {
        Dialog d = ShadowDialog.getLatestDialog();
        return d instanceof ProgressDialog && d.isShowing() && shownTexts(d).contains(text);
    }

    /** The last command the box received, or null. */
    static Map<String, String> boxCommand() {
        return StubServer.lastStbCommand(BOX);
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
        Setting setting = AppTestSupport.openSettings(landing).get();
        setting.findViewById(R.id.stbConnectLayout).performClick();
        final SettingUnbindStbc unbind = open(setting, SettingUnbindStbc.class);
        unbind.findViewById(R.id.unbindDevice).performClick();
        final AlertDialog confirm = (AlertDialog) shownDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue("unbind result", AppTestSupport.waitFor(() -> shownDialog() != null && shownDialog() != confirm, TIMEOUT));
        AlertDialog result = (AlertDialog) shownDialog();
        assertTrue(shownTexts(result).toString(), shownTexts(result).contains("Disconnected"));
        result.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue("unbind page closes", AppTestSupport.waitFor(() -> unbind.isFinishing(), TIMEOUT));
        backTo(setting);
        return setting;
    }
}
