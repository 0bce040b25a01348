/*
 * Opens the STB tab with no binding, so the pairing panel shows, and enters the code the box gives
 * out. It expects a dialog saying "Paired" and a BindWithPairCode command carrying that code.
 * Pressing OK then opens the remote on its favourites page.
 */
package com.obmemex.nowtvapp.stbc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.obmemex.nowtvapp.gui.AppLanding;
import com.obmemex.nowtvapp.gui.StbcActivityStack;
import com.obmemex.nowtvapp.gui.StbcFavourite;
import com.obmemex.nowtvapp.gui.StbcTab;
import com.obmemex.nowtvapp.testing.AppTestCase;
import com.obmemex.nowtvapp.testing.AppTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.StubServer;

/**
 * Job: pair the phone with the box. The STB tab checks the binding (not bound: the pairing
 * panel); the code the TV shows binds the phone and OK opens the remote.
 */
@RunWith(RobolectricTestRunner.class)
public class StbPairingTest extends AppTestCase {

    @Test
    public void theCodeTheTvShowsPairsThePhoneAndOpensTheRemote() {
        AppLanding landing = AppTestSupport.bootPhone();
        final StbcActivityStack stack = AppTestSupport.openStbTab(landing);
        // StubServer hands out the box's pairing code, the one its TV would display.
        String code = StubServer.stbPairCode(StbSteps.BOX);

        AlertDialog result = AppTestSupport.enterPairCode(stack, code);
        assertTrue(AppTestSupport.shownTexts(result).toString(), AppTestSupport.shownTexts(result).contains("Paired"));
        // boxCommand gives the fields of the last command the box received, here the binding
        // request.
        assertEquals("BindWithPairCode", StbSteps.boxCommand().get("action"));
        assertEquals(code, StbSteps.boxCommand().get("pairCode"));

        result.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(AppTestSupport.waitFor(() -> stack.getTopmostChildActivity() instanceof StbcTab, StbSteps.TIMEOUT));
        // The remote's first page is StbcFavourite.
        assertTrue(((StbcTab) stack.getTopmostChildActivity()).getCurrentActivity() instanceof StbcFavourite);
    }
}
