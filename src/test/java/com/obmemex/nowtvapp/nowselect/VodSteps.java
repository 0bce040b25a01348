package com.obmemex.nowtvapp.nowselect;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Instrumentation;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.obmemex.nowtvapp.R;
import com.obmemex.nowtvapp.gui.AppLanding;
import com.obmemex.nowtvapp.gui.Setting;
import com.obmemex.nowtvapp.gui.StbcActivityStack;
import com.obmemex.nowtvapp.gui.StbcTab;
import com.obmemex.nowtvapp.gui.VodActivityStack;
import com.obmemex.nowtvapp.testing.AppTestSupport;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubs.server.StubServer;

/**
 * What a user does in the on-demand tab: open it, tap rows, read the page on top; and pairing the
 * phone with a box on the STB tab first. The stand-in catalogue is src/test/resources/stubdata/vod.json.
 */
final class VodSteps {

    static final long TIMEOUT = 20000;

    private VodSteps() {
    }

    /** Boots on a phone with an accelerometer (the STB remote listens for shakes). */
    static AppLanding boot() {
        SensorManager sm = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        Shadows.shadowOf(sm).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        return AppTestSupport.boot();
    }

    /** Taps the on-demand tab and waits for the root categories. */
    static VodActivityStack openVodTab(AppLanding landing) {
        landing.getTabHost().getTabWidget().getChildTabViewAt(1).performClick();
        final VodActivityStack stack = (VodActivityStack) landing.getLocalActivityManager().getCurrentActivity();
        assertTrue("root categories", AppTestSupport.waitFor(() -> top(stack) instanceof NowSelectLandingActivity
                && list(stack, R.id.vodCategoryListView).getCount() > 0, TIMEOUT));
        return stack;
    }

    static Activity top(VodActivityStack stack) {
        return stack.getTopmostChildActivity();
    }

    static ListView list(VodActivityStack stack, int id) {
        return (ListView) top(stack).findViewById(id);
    }

    /** Waits until a page of the class is on top and shows the text, then returns it. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T waitPage(final VodActivityStack stack, final Class<T> page, final String text) {
        assertTrue(page.getSimpleName() + " showing " + text, AppTestSupport.waitFor(() -> page.isInstance(top(stack))
                && (text == null || texts(top(stack)).contains(text)), TIMEOUT));
        return (T) top(stack);
    }

    /** Taps the row of the list that shows the text. */
    static void tapRow(ListView list, String text) {
        for (int i = 0; i < list.getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (rowTexts(row).contains(text)) {
                list.performItemClick(row, i, list.getItemIdAtPosition(i));
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    /** Taps, in the page on top, the row of list id that shows the text, and waits for the next page. */
    static <T extends Activity> T open(VodActivityStack stack, int listId, String row, Class<T> next, String nextShows) {
        final ListView l = list(stack, listId);
        assertTrue("row " + row, AppTestSupport.waitFor(() -> l.getAdapter() != null && rowsText(l).contains(row), TIMEOUT));
        tapRow(l, row);
        return waitPage(stack, next, nextShows);
    }

    /** The page on top finished: the stack shows the one below (what Activity.finish asks the group). */
    static void back(VodActivityStack stack) {
        stack.finishFromChild(top(stack));
    }

    static List<String> texts(Activity a) {
        return AppTestSupport.shownTexts(a.getWindow().getDecorView());
    }

    static List<String> rowsText(ListView l) {
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < l.getCount(); i++) {
            out.addAll(rowTexts(l.getAdapter().getView(i, null, l)));
        }
        return out;
    }

    /** The texts of a row (rows not laid out are not "shown", so visibility is not asked). */
    static List<String> rowTexts(View v) {
        List<String> out = new ArrayList<String>();
        if (v instanceof TextView) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                out.addAll(rowTexts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return out;
    }

    /** Pairs with the box on the STB tab, with the code its TV shows, and opens the remote. */
    static void pair(AppLanding landing, String box) {
        landing.getTabHost().getTabWidget().getChildTabViewAt(2).performClick();
        final StbcActivityStack stack = (StbcActivityStack) landing.getLocalActivityManager().getCurrentActivity();
        assertTrue("pairing panel", AppTestSupport.waitFor(() -> stack.getTopmostChildActivity() != null
                && stack.getTopmostChildActivity().findViewById(R.id.pairingLayout) != null
                && stack.getTopmostChildActivity().findViewById(R.id.pairingLayout).isShown(), TIMEOUT));
        stack.getTopmostChildActivity().findViewById(R.id.inputPairCode).performClick();
        final Dialog input = ShadowDialog.getLatestDialog();
        ((TextView) input.findViewById(R.id.pairCodeInput)).setText(StubServer.stbPairCode(box));
        input.findViewById(R.id.button_ok).performClick();
        assertTrue("pairing result", AppTestSupport.waitFor(() -> shownDialog() != null && shownDialog() != input, TIMEOUT));
        ((AlertDialog) shownDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue("remote opens", AppTestSupport.waitFor(() -> stack.getTopmostChildActivity() instanceof StbcTab, TIMEOUT));
    }

    /**
     * Menu → Settings → Language → the option at index which, then back: the setting page closes
     * and the tabs come back.
     */
    static void chooseLanguage(AppLanding landing, int which) {
        RoboMenu menu = new RoboMenu(landing);
        landing.onPrepareOptionsMenu(menu);
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).getTitle().toString().equals(landing.getString(R.string.option_menu_settings))) {
                landing.onOptionsItemSelected(menu.getItem(i));
            }
        }
        new Instrumentation().callActivityOnPause(landing);
        ActivityController<Setting> setting = Robolectric.buildActivity(Setting.class,
                Shadows.shadowOf((Activity) landing).getNextStartedActivity()).setup();
        setting.get().findViewById(R.id.languageSelectButton).performClick();
        AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
        choice.getListView().performItemClick(choice.getListView().getAdapter().getView(which, null, choice.getListView()),
                which, which);
        setting.pause().stop().destroy();
        new Instrumentation().callActivityOnResume(landing);
    }

    /** The dialog showing now (not a progress dialog), or null. */
    static Dialog shownDialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() && !(d instanceof ProgressDialog) ? d : null;
    }

    /** The box's last command has the field with the value. */
    static boolean boxReceived(String box, String action, String field, String value) {
        Map<String, String> c = StubServer.lastStbCommand(box);
        return c != null && action.equals(c.get("action")) && value.equals(c.get(field));
    }
}
