/*
 * Pairs, then unbinds through Settings. Tapping the Set-top box row, now not connected, must
 * finish Settings and return to the STB tab. The tab must show the pairing panel in place of the
 * remote that was open there before, and a fresh pairing must send BindWithPairCode and open the
 * remote again.
 */
package com.obmemex.nowtvapp.stbc;

import static org.junit.Assert.assertTrue;

import com.obmemex.nowtvapp.R;
import com.obmemex.nowtvapp.gui.AppLanding;
import com.obmemex.nowtvapp.gui.Setting;
import com.obmemex.nowtvapp.gui.StbcActivityStack;
import com.obmemex.nowtvapp.gui.StbcTab;
import com.obmemex.nowtvapp.testing.AppTestCase;
import com.obmemex.nowtvapp.testing.AppTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.StubServer;

/**
 * After an unbind the remote is gone: Settings' "Set-top box" row (now not connected) closes
 * Settings onto the STB tab, which shows the pairing panel instead of the remote left open
 * there; pairing again works.
 */
@RunWith(RobolectricTestRunner.class)
public class StbStateAfterUnbindTest extends AppTestCase {

    @Test
    public void afterUnbindTheStbTabShowsPairingAgain() {
        AppLanding landing = AppTestSupport.bootPhone();
        AppTestSupport.pair(landing, StbSteps.BOX);
        // The stack is captured while the STB tab is current, before Settings opens.
        final StbcActivityStack stack = (StbcActivityStack) landing.getLocalActivityManager().getCurrentActivity();
        final Setting setting = StbSteps.unbindInSettings(landing);

        setting.findViewById(R.id.stbConnectLayout).performClick();
        // The row's tap closes Settings instead of opening a pairing screen of its own.
        assertTrue("settings close", AppTestSupport.waitFor(() -> setting.isFinishing(), StbSteps.TIMEOUT));
        // Returns the landing to the front so that the STB tab resumes and checks the binding
        // again.
        StbSteps.backTo(landing);
        assertTrue("pairing panel, not the remote", AppTestSupport.waitFor(() ->
                AppTestSupport.pairingPanelShown(stack), StbSteps.TIMEOUT));

        String code = StubServer.stbPairCode(StbSteps.BOX);
        // enterPairCode returns the result dialog, and its OK button is pressed straight away.
        AppTestSupport.enterPairCode(stack, code).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // The box must have received the same code, showing that the pairing was sent again and
        // not taken from a stored binding.
        assertTrue(AppTestSupport.boxReceived(StbSteps.BOX, "BindWithPairCode", "pairCode", code));
        assertTrue(AppTestSupport.waitFor(() -> stack.getTopmostChildActivity() instanceof StbcTab, StbSteps.TIMEOUT));
    }
}
