package com.obmemex.nowtvapp.nowselect;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.obmemex.nowtvapp.R;
import com.obmemex.nowtvapp.gui.AppLanding;
import com.obmemex.nowtvapp.gui.Setting;
import com.obmemex.nowtvapp.gui.VodActivityStack;
import com.obmemex.nowtvapp.testing.AppTestSupport;

import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * What a user does in the on-demand tab: open it, tap rows, read the page on top (booting on a
 * phone and pairing with a box on the STB tab first are AppTestSupport's). The stand-in catalogue
 * is src/test/resources/stubdata/vod.json.
 */
final class VodSteps {

    static final long TIMEOUT = 20000;

    private VodSteps() {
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
                && (text == null || AppTestSupport.shownTexts(top(stack)).contains(text)), TIMEOUT));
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

    /**
     * Menu → Settings → Language → the option at index which, then back: the setting page closes
     * and the tabs come back.
     */
    static void chooseLanguage(AppLanding landing, int which) {
        ActivityController<Setting> setting = AppTestSupport.openSettings(landing);
        setting.get().findViewById(R.id.languageSelectButton).performClick();
        AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
        choice.getListView().performItemClick(choice.getListView().getAdapter().getView(which, null, choice.getListView()),
                which, which);
        setting.pause().stop().destroy();
        new Instrumentation().callActivityOnResume(landing);
    }
}
