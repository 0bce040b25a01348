/*
 * Checks the data the launcher loads at boot, counting the requests that reach the shared server.
 * A first boot must ask once for the status, the five resource feeds and the logo version. A
 * second boot with matching stored versions asks only for the status. Storing versions that differ
 * from the server's makes the feeds and the first logo load again. Each boot goes through
 * bootAndWaitForTheChannels, which keeps the activity in app so close can tear it down between
 * boots. A genre feed that fails on a plain AppStart must end in the network error dialog and a
 * finished start.
 */
package com.obmemex.nowtvapp.gui;

import static com.obmemex.nowtvapp.gui.GuideTestSupport.boot;
import static com.obmemex.nowtvapp.gui.GuideTestSupport.requests;
import static com.obmemex.nowtvapp.gui.GuideTestSupport.subTab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.ListView;

import com.selnelix.util.Constants;
import com.obmemex.nowtvapp.R;
import com.obmemex.nowtvapp.common.UserSettings;
import com.obmemex.nowtvapp.testing.AppTestCase;
import com.obmemex.nowtvapp.testing.AppTestSupport;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

/**
 * The boot data: the launcher fetches the genre status, the genres, genre-to-channel and the
 * channels in both languages and keeps them in the app's database; while the version holds the
 * next start reads the database, a changed logo version drops the cached logos, and a failed feed
 * with nothing stored stops the start.
 */
@RunWith(RobolectricTestRunner.class)
public class BootDataTest extends AppTestCase {

    /** The EPG resource feeds of the boot (not the channel names AppLanding asks another host for). */
    private static final String FEEDS = "api\\.media-hub\\.example/gw-epg/get-data\\?fn=res-info";

    /**
     * The server is started once for the whole class, so every test shares it; tests that count
     * requests call clearRequests before the boot they measure.
     */
    @BeforeClass
    public static void server() throws Exception {
        GuideTestSupport.startServer();
    }

    /**
     * The failure filter is cleared first so that a test making feeds fail cannot leave them
     * failing for the next test; this override uses close instead of the base class's closeApp.
     */
    @After
    @Override
    public void closeApp() {
        GuideTestSupport.failRequests(null);
        close();
    }

    /**
     * Nulling app after destroy makes a second call do nothing, so a test that already closed
     * between its boots is not torn down twice by closeApp.
     */
    private void close() {
        if (app != null) {
            app.pause().stop().destroy();
            app = null;
        }
    }

    /**
     * Seven rows is the full All channels list, so the boot data has arrived and been stored once
     * this returns.
     */
    private void bootAndWaitForTheChannels() {
        app = boot();
        ListView list = (ListView) subTab(app.get(), AllChannel.class).findViewById(R.id.AllChannelListView01);
        assertTrue(AppTestSupport.waitFor(() -> list.getCount() == 7, 30000));
    }

    @Test
    public void launcherFetchesTheGuideDataThenListsTheChannels() {
        GuideTestSupport.clearRequests();
        bootAndWaitForTheChannels();
        // Exactly one request each: the status, genre in en_us and zh_tw, genreToCh, channel in
        // both languages, and the logo version; the five FEEDS requests are the ones a later
        // version change brings back.
        assertEquals(1, requests("/gw-epg/epg-status\\.json").size());
        assertEquals(1, requests(FEEDS + "&r_serv=genre&r_lang=en_us").size());
        assertEquals(1, requests(FEEDS + "&r_serv=genre&r_lang=zh_tw").size());
        assertEquals(1, requests(FEEDS + "&r_serv=genreToCh").size());
        assertEquals(1, requests(FEEDS + "&r_serv=channel&r_lang=en_us").size());
        assertEquals(1, requests(FEEDS + "&r_serv=channel&r_lang=zh_tw").size());
        assertEquals(1, requests("/channelLogo/version\\.txt").size());
        assertTrue(GuideTestSupport.waitShown(subTab(app.get(), AllChannel.class), "Finance Channel"));
    }

    @Test
    public void storedDataServesWhileTheVersionHoldsAndANewLogoVersionDropsTheLogos() {
        bootAndWaitForTheChannels();
        // Waiting for the first channel's logo file makes sure the second boot has a cached logo
        // it could reuse.
        assertTrue(AppTestSupport.waitFor(() -> new File(Constants.getAppFilePath(), "ch111.png").exists(), 30000));
        close();

        GuideTestSupport.clearRequests();
        bootAndWaitForTheChannels();
        GuideTestSupport.settle();
        assertEquals(1, requests("/gw-epg/epg-status\\.json").size());
        // Zero feed requests and zero logo downloads show that the second boot read the database
        // and the saved file, while the status was still asked for.
        assertEquals(0, requests(FEEDS).size());
        assertEquals(0, requests("/channelLogo/ch111\\.png").size());
        close();

        // as after an update on the server: the stored versions are not the server's
        UserSettings.setGenreVersion("earlier");
        // Persisting the settings is needed because the booted app reads them from storage, not
        // from this test's calls.
        UserSettings.setChannelLogoVersion("earlier");
        UserSettings.savePersistenceSettings(RuntimeEnvironment.getApplication());
        GuideTestSupport.clearRequests();
        bootAndWaitForTheChannels();
        // All five feeds come again: two genre feeds, genreToCh and two channel feeds, since the
        // stored genre version no longer matches.
        assertEquals(5, requests(FEEDS).size());
        assertTrue(AppTestSupport.waitFor(() -> !requests("/channelLogo/ch111\\.png").isEmpty(), 30000));
    }

    @Test
    public void failedFeedWithNothingStoredStopsTheStart() {
        // The trailing "&" makes the pattern match "r_serv=genre&r_lang=…" for both languages but
        // not "r_serv=genreToCh", so only the two genre feeds fail.
        GuideTestSupport.failRequests(FEEDS + "&r_serv=genre&");
        // AppStart is built directly instead of through boot, because this start is expected never
        // to reach the landing.
        AppStart start = Robolectric.buildActivity(AppStart.class).setup().get();
        String failed = start.getString(R.string.BOOT_NET_ERROR_TITLE);
        assertTrue(AppTestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && failed.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()), 30000));
        assertNull(shadowOf(start).getNextStartedActivity());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The positive button of the error dialog must make the start activity finish.
        assertTrue(AppTestSupport.waitFor(() -> start.isFinishing(), 30000));
    }
}
