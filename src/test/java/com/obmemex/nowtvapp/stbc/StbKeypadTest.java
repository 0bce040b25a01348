/*
 * Pairs with StbSteps.BOX, switches to the keypad page and presses two buttons, expecting
 * SendInput commands with key codes 533 and 546 for button 5 and mute. It also checks that the
 * last command was addressed to the paired box.
 */
package com.obmemex.nowtvapp.stbc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obmemex.nowtvapp.R;
import com.obmemex.nowtvapp.gui.AppLanding;
import com.obmemex.nowtvapp.gui.StbcKeypad;
import com.obmemex.nowtvapp.gui.StbcTab;
import com.obmemex.nowtvapp.testing.AppTestCase;
import com.obmemex.nowtvapp.testing.AppTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job: the remote's keypad; each button sends its key code to the box. */
@RunWith(RobolectricTestRunner.class)
public class StbKeypadTest extends AppTestCase {

    @Test
    public void aKeypadButtonSendsItsKeyCode() {
        AppLanding landing = AppTestSupport.bootPhone();
        StbcTab remote = AppTestSupport.pair(landing, StbSteps.BOX);
        // The third tab of the remote holds the keypad.
        remote.findViewById(R.id.stbc_tab3).performClick();
        StbcKeypad keypad = (StbcKeypad) remote.getCurrentActivity();

        keypad.findViewById(R.id.button_5).performClick();
        assertTrue(AppTestSupport.waitFor(() -> AppTestSupport.boxReceived(StbSteps.BOX, "SendInput", "keyCode", "533"),
                StbSteps.TIMEOUT));
        keypad.findViewById(R.id.button_mute).performClick();
        // Each press is checked on its own, so a mute sent in place of 5 would still fail the
        // first wait.
        assertTrue(AppTestSupport.waitFor(() -> AppTestSupport.boxReceived(StbSteps.BOX, "SendInput", "keyCode", "546"),
                StbSteps.TIMEOUT));
        // boxCommand returns the last command's fields, here the mute press.
        assertEquals(StbSteps.BOX, StbSteps.boxCommand().get("stbID"));
    }
}
