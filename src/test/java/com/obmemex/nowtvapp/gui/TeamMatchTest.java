/*
 * Exercises the team-match page on the More tab. GuideTestSupport starts the server once for the
 * class, and StubServer's sessions are cleared before each test. openTeams taps More's third icon,
 * waits for TeamMatchActivity, and lays the list out by hand until all four rows exist. star reads
 * which drawable resource a row's star was created from, so favon and favoff can be told apart.
 * Leaving the page with a Back key sent to the More stack saves the choices, which the
 * update_team_match_ok toast confirms.
 */
package com.obmemex.nowtvapp.gui;

import static com.obmemex.nowtvapp.gui.AccountTestSupport.*;
import static com.obmemex.nowtvapp.testing.AppTestSupport.bootApp;
import static com.obmemex.nowtvapp.testing.AppTestSupport.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.obmemex.nowtvapp.R;
import com.obmemex.nowtvapp.testing.AppTestCase;
import com.obmemex.nowtvapp.testing.AppTestSupport;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubs.server.StubServer;

/**
 * Favourite teams: with push notifications off, More's team match first shows the one-time
 * note; then it lists the teams of the team file with a star each from the viewer's choices on the
 * team service; a starred team is saved on the service when the page is left, and shows starred
 * when the page is opened again.
 */
@RunWith(RobolectricTestRunner.class)
public class TeamMatchTest extends AppTestCase {

    @BeforeClass
    public static void server() throws Exception {
        // Started once, before every test in the class.
        GuideTestSupport.startServer();
    }

    @Before
    public void noSessions() {
        StubServer.reset();
    }

    /** Opens team match from the More tab and returns its list once the teams are listed. */
    private static ListView openTeams(AppLanding landing) {
        tapMoreIcon(landing, 2);
        AppTestSupport.waitFor(() -> top(landing, MoreActivityStack.class) instanceof TeamMatchActivity, 5000);
        Activity page = top(landing, MoreActivityStack.class);
        ListView list = (ListView) page.findViewById(R.id.sport_team_list);
        // Nothing lays the list out here, so each poll measures it at 1080 by 2000 and lays it
        // out; only then are row views created and counted.
        AppTestSupport.waitFor(() -> {
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 2000);
            return list.getChildCount() == 4;
        }, 15000);
        assertEquals(AppTestSupport.shownTexts(page.getWindow().getDecorView()).toString(), 4, list.getChildCount());
        return list;
    }

    private static int star(View row) {
        ImageView star = (ImageView) row.findViewById(R.id.favSportTeamImageButton);
        // Compares the star by the resource id its drawable was inflated from, not by the image
        // itself.
        return shadowOf(star.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void teamMatchListsTheTeamsAndAStarIsSavedOnTheService() {
        ActivityController<AppLanding> app = bootApp(false);
        signIn(app, VIEWER);
        tapMoreIcon(app.get(), 0);
        ActivityController<Setting> setting = openOver(app, Setting.class);
        // Turning push alerts off makes the next team-match tap show the one-time note; its
        // positive button leads on to the list.
        setting.get().findViewById(R.id.pushAlertCheck).performClick();
        closeOver(setting, app);

        tapMoreIcon(app.get(), 2);
        assertTrue(waitDialog(app.get().getString(R.string.team_set_aler)));
        messageDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        View rovers = row(openTeams(app.get()), "Rovers");
        assertEquals(R.drawable.favoff, star(rovers));
        rovers.findViewById(R.id.favSportTeamImageButton).performClick();
        assertEquals(R.drawable.favon, star(rovers));
        Activity more = app.get().getLocalActivityManager().getActivity(MoreActivityStack.class.getName());
        // Back is sent to the More stack's activity as a key press would arrive; leaving the page
        // saves the starred teams.
        more.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(AppTestSupport.waitFor(() -> app.get().getString(R.string.update_team_match_ok)
                .equals(ShadowToast.getTextOfLatestToast()), 15000));

        // The reopened page reloads the choices from the service: Rovers stays starred and City
        // does not.
        ListView again = openTeams(app.get());
        assertEquals(R.drawable.favon, star(row(again, "Rovers")));
        assertEquals(R.drawable.favoff, star(row(again, "City")));
    }

    @Test
    public void aStarSetBeforeTheAppWasPausedIsSavedWhenThePageIsLeft() {
        app = bootApp(false);
        signIn(app, VIEWER);
        row(openTeams(app.get()), "City").findViewById(R.id.favSportTeamImageButton).performClick();
        // resuming reloads the viewer's choices from the service, which has not got City yet
        int loads = GuideTestSupport.requests("/favoriteTeam/get").size();
        app.pause();
        app.resume();
        assertTrue(AppTestSupport.waitFor(() -> GuideTestSupport.requests("/favoriteTeam/get").size() > loads, 15000));
        // Lets the reload's pending work finish before Back, so the save follows the reload.
        GuideTestSupport.settle();
        Activity more = app.get().getLocalActivityManager().getActivity(MoreActivityStack.class.getName());
        more.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(AppTestSupport.waitFor(() -> app.get().getString(R.string.update_team_match_ok)
                .equals(ShadowToast.getTextOfLatestToast()), 15000));
        // City's star must survive a reload that did not contain it yet, and be saved when the
        // page is left.
        assertEquals(R.drawable.favon, star(row(openTeams(app.get()), "City")));
    }
}
