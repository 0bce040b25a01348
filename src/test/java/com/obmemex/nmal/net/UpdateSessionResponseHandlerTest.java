/*
 * Calls WebTvApiRequest.updateSession twice after Nmal.init: first with a secure cookie from
 * StubServer.signIn, then with one the server never issued. After each call it checks the raw
 * reply's isLogin flag, the NowIDLoginStatus fields, and whether the NowIDLoginStatus shared
 * preferences hold a nowid key. updateSession() wraps the callback request so each call returns
 * the reply text.
 */
package com.obmemex.nmal.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.obmemex.nmal.Nmal;
import com.obmemex.nowid.NowIDLoginStatus;
import com.obmemex.nowtvapp.testing.AppTestCase;
import com.obmemex.nowtvapp.testing.AppTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.StubServer;

/**
 * WebTvApiRequest.updateSession against the stand-in server: its reply, read by
 * UpdateSessionResponseHandler, signs the user in for a session the server issued, and for one
 * it does not know clears the login status and the stored session.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateSessionResponseHandlerTest extends AppTestCase {

    /** Sends updateSession as the app does and waits for the reply; returns it. */
    private static String updateSession() {
        // A one-element array lets the anonymous callback hand the reply back; it stays null until
        // either callback runs.
        final String[] reply = new String[1];
        WebTvApiRequest request = new WebTvApiRequest();
        request.setCallback(new WebTvApiRequest.Callback() {
            @Override
            public void onResponseReceived(WebTvApiRequest.WebTvApiRequestType type, String response) {
                reply[0] = response;
            }

            @Override
            public void onFailure(WebTvApiRequest.WebTvApiRequestType type, String message) {
                // The prefix makes a failed request end the wait as well, so the test then fails
                // on the contains check instead of waiting out the timeout.
                reply[0] = "failed: " + message;
            }
        });
        request.updateSession(false);
        assertTrue(AppTestSupport.waitFor(() -> reply[0] != null, 30000));
        return reply[0];
    }

    @Test
    public void replySignsInForAnIssuedSessionAndClearsTheDataForAnUnknownOne() {
        Context app = RuntimeEnvironment.getApplication();
        Nmal.init(app, "test-device");
        NowIDLoginStatus status = NowIDLoginStatus.getInstance();

        status.setSecureCookie(StubServer.signIn("viewer@media-hub.example", null));
        assertTrue(updateSession().contains("\"isLogin\":true"));
        assertTrue(status.isLoggedIn());
        assertEquals("viewer@media-hub.example", status.getNowID());
        assertTrue(status.isBinded());
        assertEquals("80000001", status.getFsa());
        // Stores the signed-in session, so the second half can show that an unknown session
        // removes the nowid key.
        status.saveData(null);
        assertTrue(app.getSharedPreferences("NowIDLoginStatus", Context.MODE_PRIVATE).contains("nowid"));

        // The server never issued this cookie, so its reply reports isLogin false.
        status.setSecureCookie("S-expired");
        assertTrue(updateSession().contains("\"isLogin\":false"));
        assertFalse(status.isLoggedIn());
        assertNull(status.getSecureCookie());
        assertNull(status.getNowID());
        assertNull(status.getFsa());
        assertFalse(app.getSharedPreferences("NowIDLoginStatus", Context.MODE_PRIVATE).contains("nowid"));
    }
}
