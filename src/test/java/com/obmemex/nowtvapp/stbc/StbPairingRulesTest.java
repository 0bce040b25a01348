/*
 * Makes the proxy unreachable by pointing https.proxyPort at a port that nothing listens on, and
 * checks that the STB tab shows the "cannot connect" panel and not pairing. After restoring the
 * port, Retry must reach the pairing panel. A pair code with an extra digit must then give the
 * invalid-code message, and after dismissing it the remote stays closed with the pairing panel
 * still shown. The restore in finally has to come before the retry, or the retry would fail as
 * well.
 */
package com.obmemex.nowtvapp.stbc;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.obmemex.nowtvapp.R;
import com.obmemex.nowtvapp.gui.AppLanding;
import com.obmemex.nowtvapp.gui.StbcActivityStack;
import com.obmemex.nowtvapp.gui.StbcTab;
import com.obmemex.nowtvapp.testing.AppTestCase;
import com.obmemex.nowtvapp.testing.AppTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;

import stubs.server.StubServer;

/**
 * The binding check and the pairing answers: no answer from the proxy shows the "cannot connect"
 * panel, whose retry checks again; a wrong code shows its message and the remote does not open.
 */
@RunWith(RobolectricTestRunner.class)
public class StbPairingRulesTest extends AppTestCase {

    @Test
    public void noAnswerOffersRetryAndAWrongCodeShowsItsMessage() throws Exception {
        AppLanding landing = AppTestSupport.bootPhone();
        // The current value is saved so it can be put back once the failure has been seen.
        String proxyPort = System.getProperty("https.proxyPort");
        // Port 0 asks the system for a free port; once it is closed, nothing listens there and
        // connections are refused.
        ServerSocket closed = new ServerSocket(0);
        System.setProperty("https.proxyPort", String.valueOf(closed.getLocalPort()));
        closed.close();
        final StbcActivityStack stack;
        try {
            stack = AppTestSupport.openStbTab(landing);
            assertTrue("cannot connect", AppTestSupport.waitFor(() -> stack.getTopmostChildActivity()
                    .findViewById(R.id.connectServerFailLayout).isShown(), StbSteps.TIMEOUT));
            assertFalse(AppTestSupport.pairingPanelShown(stack));
        } finally {
            System.setProperty("https.proxyPort", proxyPort);
        }
        View retry = stack.getTopmostChildActivity().findViewById(R.id.connectAgain);
        // The retry runs against the restored port, so this time the binding check gets an answer
        // (not bound) and shows pairing.
        retry.performClick();
        assertTrue("pairing after retry", AppTestSupport.waitFor(() -> AppTestSupport.pairingPanelShown(stack),
                StbSteps.TIMEOUT));
        assertFalse(stack.getTopmostChildActivity().findViewById(R.id.connectServerFailLayout).isShown());

        // Appending "9" makes the code one digit longer than the box's, so the box rejects it.
        AlertDialog result = AppTestSupport.enterPairCode(stack, StubServer.stbPairCode(StbSteps.BOX) + "9");
        assertTrue(AppTestSupport.shownTexts(result).toString(),
                AppTestSupport.shownTexts(result).contains(landing.getString(R.string.err_stbc_pair_invalid_paircode_msg)));
        // The negative button dismisses the error, and the assertions below show that pairing is
        // still open.
        result.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(AppTestSupport.waitFor(() -> !result.isShowing(), StbSteps.TIMEOUT));
        assertFalse(stack.getTopmostChildActivity() instanceof StbcTab);
        assertTrue(AppTestSupport.pairingPanelShown(stack));
    }
}
