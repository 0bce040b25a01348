/*
 * Each test resets the stub server, boots the app, signs in as one of the account fixtures (or not
 * at all), then opens tomorrow's Morning Report on World News with tomorrowOnChannel. It taps the
 * programme's record icon (or the detail's record button) and checks what follows. The outcome is
 * either the success dialog, a sign-in or binding page opened over the app, or a dialog naming the
 * reason. The first test also follows the recording into the More tab's list and back to the
 * detail, so its steps must run in that order.
 */
package com.obmemex.nowtvapp.gui;

import static com.obmemex.nowtvapp.gui.AccountTestSupport.*;
import static com.obmemex.nowtvapp.testing.AppTestSupport.bootApp;
import static com.obmemex.nowtvapp.testing.AppTestSupport.shownTexts;
import static com.obmemex.nowtvapp.testing.AppTestSupport.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.obmemex.nmal.Nmal;
import com.obmemex.nowid.NowIDLoginStatus;
import com.obmemex.nowtvapp.R;
import com.obmemex.nowtvapp.api.ApiURL;
import com.obmemex.nowtvapp.testing.AppTestCase;
import com.obmemex.nowtvapp.testing.AppTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubs.server.StubServer;

/**
 * Cloud recording: a signed-in, bound viewer records a programme from its channel's day; the
 * More tab's record list and the programme's detail show it, from the recorder's list. Then the
 * rules: not signed in, the record icon opens sign-in and the recording goes on once signed in;
 * signed in but not bound, it opens the binding page; a refused recording shows the recorder's
 * reason; a U3 box gets the redirect dialog instead.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudRecordingTest extends AppTestCase {

    /** Tomorrow's Morning Report on World News (recordable, always to come). */
    private static final String CHANNEL = "World News";
    private static final String PROGRAMME = "Morning Report";

    /**
     * The stub server is reset before every test, so no test depends on what an earlier one left
     * on the server.
     */
    @Before
    public void noSessions() {
        StubServer.reset();
    }

    /**
     * The day is picked (index 1, the day after today) before the programme is looked up, because
     * the lookup searches the day the flipper shows. The flipper is returned so that tapRecord and
     * openDetail work on the same page.
     */
    private ProgramListFlipper tomorrowOnChannel() {
        ProgramListFlipper day = openChannel(app.get(), CHANNEL);
        pickDay(day, 1);
        programme(day, PROGRAMME);
        return day;
    }

    @Test
    public void boundViewerRecordsFromTheDayAndRecordListAndDetailShowIt() {
        app = bootApp(false);
        signIn(app, VIEWER);
        ProgramListFlipper day = tomorrowOnChannel();
        tapRecord(day, PROGRAMME);
        // The assertion message is the dialog text actually shown, so a failure names the dialog
        // that appeared instead.
        assertTrue(String.valueOf(dialogMessage()), waitDialog("Recording set successfully."));

        // The record list fills from the recorder's list after it opens, so the test first waits
        // up to 5 s for the page and then up to 15 s for the programme's row marked Scheduled.
        tapMoreIcon(app.get(), 1);
        assertTrue(AppTestSupport.waitFor(() -> top(app.get(), MoreActivityStack.class) instanceof RecordListActivity, 5000));
        Activity list = top(app.get(), MoreActivityStack.class);
        assertTrue(shownTexts(list).toString(), AppTestSupport.waitFor(
                () -> shownTexts(list).contains(PROGRAMME) && shownTexts(list).contains("Scheduled"), 15000));

        // The Channel tab still holds the same day flipper, so the detail opens from the page
        // where the recording was set.
        showTab(app.get(), ChannelActivityStack.class);
        Detail detail = openDetail(app.get(), day, PROGRAMME);
        assertTrue(text(detail, R.id.record_detail_text), AppTestSupport.waitFor(
                () -> text(detail, R.id.record_detail_text).equals("Recording scheduled"), 10000));
    }

    @Test
    public void notSignedInOpensSignInThenTheRecordingGoesOn() {
        app = bootApp(false);
        ProgramListFlipper day = tomorrowOnChannel();
        tapRecord(day, PROGRAMME);
        // Without a session the record tap starts another activity; the sign-in page is then built
        // over the app from that start.
        assertTrue(waitStarted(app.get()));
        ActivityController<LoginActivity> login = openOver(app, LoginActivity.class);
        // Only the prefix is compared, so the query the app adds to the sign-in form URL does not
        // matter.
        assertTrue(loadedUrl(login.get()).startsWith("https://id.media-hub.example/nowidform/login.form"));

        pageSignsIn(login.get(), VIEWER);
        // The sign-in page must finish once the NowID status reports a session; closeOver hands
        // control back, and the pending recording then completes with the success dialog.
        assertTrue(waitThenIdle(() -> NowIDLoginStatus.getInstance().isLoggedIn(), 2500));
        assertTrue(login.get().isFinishing());
        closeOver(login, app);
        assertTrue(String.valueOf(dialogMessage()), waitDialog("Recording set successfully."));
    }

    @Test
    public void signedInButNotBoundOpensTheBindingPage() {
        app = bootApp(false);
        signIn(app, UNBOUND);
        ProgramListFlipper day = tomorrowOnChannel();
        tapRecord(day, PROGRAMME);
        assertTrue(waitStarted(app.get()));
        ActivityController<LoginActivity> login = openOver(app, LoginActivity.class);
        // The expected page is the bind URL template with its [deviceid] placeholder replaced by
        // this device's id, compared exactly.
        assertEquals(ApiURL.getBindUrl().replace("[deviceid]", Nmal.getDeviceId()), loadedUrl(login.get()));
    }

    @Test
    public void refusedRecordingShowsTheRecordersReason() {
        app = bootApp(false);
        signIn(app, NO_SUBSCRIPTION);
        Detail detail = openDetail(app.get(), tomorrowOnChannel(), PROGRAMME);
        // The test waits until the detail's record text reads Record, showing the record state has
        // loaded, before it taps the record button.
        assertTrue(AppTestSupport.waitFor(() -> text(detail, R.id.record_detail_text).equals("Record"), 10000));
        detail.findViewById(R.id.RecordChannelImageView).performClick();
        assertTrue(String.valueOf(dialogMessage()),
                waitDialog("You need to subscribe to this channel to record its programmes."));
    }

    @Test
    public void u3BoxGetsTheRedirectInsteadOfRecording() {
        app = bootApp(false);
        signIn(app, U3_VIEWER);
        tapRecord(tomorrowOnChannel(), PROGRAMME);
        // The expected text comes from the app's string resource, so the check follows whatever
        // that resource holds.
        assertTrue(String.valueOf(dialogMessage()), waitDialog(app.get().getString(R.string.alert_u3check_message)));
    }
}
