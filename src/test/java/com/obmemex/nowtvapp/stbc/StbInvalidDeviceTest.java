/*
 * Pairs with StbSteps.BOX and opens the keypad, then resets StubServer so that the next key press
 * gets INVALID_DEVICE. It checks that the pairing panel is back, that the toast shows the
 * invalid-device message, and that Settings reports the set-top box as not connected.
 */
package com.obmemex.nowtvapp.stbc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.obmemex.nowtvapp.R;
import com.obmemex.nowtvapp.gui.AppLanding;
import com.obmemex.nowtvapp.gui.Setting;
import com.obmemex.nowtvapp.gui.StbcActivityStack;
import com.obmemex.nowtvapp.gui.StbcKeypad;
import com.obmemex.nowtvapp.gui.StbcTab;
import com.obmemex.nowtvapp.testing.AppTestCase;
import com.obmemex.nowtvapp.testing.AppTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.server.StubServer;

/**
 * A box that no longer knows the phone answers INVALID_DEVICE: the remote says so, goes back to
 * the pairing panel, and the stored box is cleared (Settings: not connected).
 */
@RunWith(RobolectricTestRunner.class)
public class StbInvalidDeviceTest extends AppTestCase {

    @Test
    public void invalidDeviceSendsTheUserBackToPairingAndClearsTheStoredBox() {
        AppLanding landing = AppTestSupport.bootPhone();
        StbcTab remote = AppTestSupport.pair(landing, StbSteps.BOX);
        // pair leaves the STB tab current, so the landing's current activity is its stack.
        final StbcActivityStack stack = (StbcActivityStack) landing.getLocalActivityManager().getCurrentActivity();
        remote.findViewById(R.id.stbc_tab3).performClick();
        StbcKeypad keypad = (StbcKeypad) remote.getCurrentActivity();
        // The expected message is read from resources before the reset, so it can be compared with
        // the toast afterwards.
        String message = keypad.getString(R.string.err_stbc_invaliddevice_msg);

        StubServer.reset(); // the box forgets its pairings
        // Any command works here; a key press is simply the next request the box will refuse.
        keypad.findViewById(R.id.button_1).performClick();

        assertTrue("pairing panel", AppTestSupport.waitFor(() -> AppTestSupport.pairingPanelShown(stack),
                StbSteps.TIMEOUT));
        assertEquals(message, ShadowToast.getTextOfLatestToast());
        // Settings reads the stored box, so "not connected" shows that the app cleared it.
        Setting setting = AppTestSupport.openSettings(landing).get();
        assertEquals(setting.getString(R.string.connstb_state_disconnected),
                ((TextView) setting.findViewById(R.id.connectStbState)).getText().toString());
    }
}
