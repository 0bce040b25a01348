/*
 * Covers the What's New and Featured pages, each started on the More tab's stack through
 * startOnMore. What's New is followed from its list to a detail page, then to the poster's
 * ACTION_VIEW link. Featured first needs a paired box, so the test pairs through the STB tab using
 * the code StubServer gives for STB0001. It then switches the genre from SPORTS to MOVIE in the
 * sliding panel, opens a film's detail, round-trips the film's ProgramInfo through a Parcel, and
 * checks that the header's Watch channel sends SwitchChannel for the film's channel.
 */
package com.obmemex.nowtvapp.gui;

import static com.obmemex.nowtvapp.testing.AppTestSupport.shownTexts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obmemex.gz.model.ProgramInfo;
import com.obmemex.nowtvapp.R;
import com.obmemex.nowtvapp.common.UserSettings;
import com.obmemex.nowtvapp.gui.components.BaseActivityStack;
import com.obmemex.nowtvapp.testing.AppTestCase;
import com.obmemex.nowtvapp.testing.AppTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;

import custom.widget.SlidingPanel;
import stubs.server.StubServer;

/**
 * What's New and Featured. More shows neither, so each is started on the More tab's
 * stack as MoreLanding's own WHATSNEW and FEATURED items would start it; the lists come from the
 * stand-in and their rows lead on.
 */
@RunWith(RobolectricTestRunner.class)
public class WhatsNewAndFeaturedTest extends AppTestCase {

    /** Taps the More tab and starts the screen on its stack; returns the stack. */
    private static BaseActivityStack startOnMore(AppLanding landing, Class<? extends Activity> screen) {
        // Tab index 4 is More; tapping it makes More's stack the current activity.
        landing.getTabHost().getTabWidget().getChildTabViewAt(4).performClick();
        BaseActivityStack more = (BaseActivityStack) landing.getLocalActivityManager().getCurrentActivity();
        // Starting from the stack's topmost child pushes the screen onto the More stack.
        UIFunc.startActivityFromParent(more.getTopmostChildActivity(), screen, null);
        return more;
    }

    @Test
    public void whatsNewListsTheNewsAndAPosterOpensItsLink() {
        app = AppTestSupport.bootApp();
        final BaseActivityStack more = startOnMore(app.get(), WhatsNewLanding.class);
        assertTrue(AppTestSupport.waitFor(() -> shownTexts(more).contains("Football Plus is here"), 20000));

        ListView list = (ListView) more.getTopmostChildActivity().findViewById(R.id.whatsnew_listview);
        // The detail page is checked right after the tap without waiting, so it must be pushed
        // during the click itself.
        list.performItemClick(list.getChildAt(0), 0, 0);
        final Activity detail = more.getTopmostChildActivity();
        assertEquals(WhatsNewDetailActivity.class, detail.getClass());
        assertTrue(shownTexts(detail).contains("Channel 162 brings live football every weekend."));

        detail.findViewById(R.id.whatsnew_detail_poster).performClick();
        // The poster starts an outside activity; the shadow application records the intent, and
        // getNextStartedActivity takes it.
        Intent link = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("http://www.media-hub.example/football", link.getDataString());
    }

    /** Position of the first programme row of the list, or -1. */
    private static int firstProgramme(ListView list) {
        // The adapter is checked on every pass, so the method returns -1 before the list is
        // loaded. Rows holding anything other than ProgramInfo are skipped.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            if (list.getItemAtPosition(i) instanceof ProgramInfo) {
                return i;
            }
        }
        return -1;
    }

    /** Taps the view under root that reads the text. */
    private static void clickText(View root, String text) {
        ArrayList<View> found = new ArrayList<View>();
        // found.get(0) throws if no view under root reads the text.
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    @Test
    public void featuredListsProgrammesByGenreOpensTheirDetailAndWatchesOnTv() {
        // the phone is paired with the box (STB tab, pair code the TV shows)
        app = AppTestSupport.bootApp();
        final AppLanding landing = app.get();
        // Tab index 2 is the STB tab, which shows pairingLayout until a box is paired.
        landing.getTabHost().getTabWidget().getChildTabViewAt(2).performClick();
        final BaseActivityStack stb = (BaseActivityStack) landing.getLocalActivityManager().getCurrentActivity();
        assertTrue(AppTestSupport.waitFor(() -> stb.getTopmostChildActivity().findViewById(R.id.pairingLayout).isShown(), 20000));
        stb.getTopmostChildActivity().findViewById(R.id.inputPairCode).performClick();
        // The pair-code input opens as the latest dialog; entering the code for STB0001 and
        // pressing OK pairs the box.
        Dialog input = ShadowDialog.getLatestDialog();
        ((TextView) input.findViewById(R.id.pairCodeInput)).setText(StubServer.stbPairCode("STB0001"));
        input.findViewById(R.id.button_ok).performClick();
        // Pairing is complete once the box's details are saved in UserSettings.
        assertTrue(AppTestSupport.waitFor(() -> UserSettings.isStbInfoExist(), 20000));

        final BaseActivityStack more = startOnMore(landing, RecommendActivity.class);
        final Activity featured = more.getTopmostChildActivity();
        final ListView list = (ListView) featured.findViewById(R.id.listview);
        // Before any filter is chosen, the first programme listed is a SPORTS one.
        assertTrue(AppTestSupport.waitFor(() -> firstProgramme(list) >= 0
                && ((ProgramInfo) list.getItemAtPosition(firstProgramme(list))).getGenreId().equals("SPORTS"), 20000));

        // the panel: Movie, Finish
        ((SlidingPanel) featured.findViewById(R.id.topPanel)).getHandle().performClick();
        // Idling a second lets the panel finish opening before a genre is tapped; the second idle
        // lets Finish apply the choice.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        clickText(featured.findViewById(R.id.horizontal_scroll_view), "Movie");
        featured.findViewById(R.id.btn_panel_finish).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(AppTestSupport.waitFor(() -> firstProgramme(list) >= 0
                && ((ProgramInfo) list.getItemAtPosition(firstProgramme(list))).getGenreId().equals("MOVIE"), 20000));

        // the first film listed opens its detail
        int row = firstProgramme(list);
        ProgramInfo film = (ProgramInfo) list.getItemAtPosition(row);
        // getChildAt takes an index among the laid-out rows, so the first visible position is
        // subtracted; the row must be on screen.
        list.performItemClick(list.getChildAt(row - list.getFirstVisiblePosition()), row, 0);
        final Activity detail = more.getTopmostChildActivity();
        assertEquals(ProgramDetailActivity.class, detail.getClass());
        assertTrue(shownTexts(detail).contains(film.getProductNameEn()));
        // the programme travels in the intent as a parcel, with its start and end times
        Parcel parcel = Parcel.obtain();
        ((ProgramInfo) detail.getIntent().getExtras().getParcelable("channel_intent_extra")).writeToParcel(parcel, 0);
        // Rewinding to position 0 makes createFromParcel read from the start of what was just
        // written.
        parcel.setDataPosition(0);
        ProgramInfo received = ProgramInfo.CREATOR.createFromParcel(parcel);
        assertEquals(film.getStart() + "-" + film.getEnd(), received.getStart() + "-" + received.getEnd());
        // A start above zero keeps the comparison above from passing on two unset times.
        assertTrue(film.getStart() > 0);

        // Watch channel (header) tunes the box to the film's channel
        assertTrue(AppTestSupport.waitFor(() -> landing.findViewById(R.id.watchChannel).isShown(), 10000));
        landing.findViewById(R.id.watchChannel).performClick();
        final String channel = film.getChannelId();
        assertTrue(AppTestSupport.waitFor(() -> {
            // lastStbCommand returns the latest command sent to the box, or null before any.
            java.util.Map<String, String> c = StubServer.lastStbCommand("STB0001");
            return c != null && "SwitchChannel".equals(c.get("action")) && channel.equals(c.get("channelID"));
        }, 20000));
    }
}
