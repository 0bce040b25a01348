package com.obmemex.nowtvapp.stbc;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.obmemex.nowtvapp.R;
import com.obmemex.nowtvapp.gui.AppLanding;
import com.obmemex.nowtvapp.gui.StbcKeypad;
import com.obmemex.nowtvapp.gui.StbcTab;
import com.obmemex.nowtvapp.testing.AppTestCase;
import com.obmemex.nowtvapp.testing.AppTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The keypad lets at most five presses wait for the box's answer: the fifth unanswered press
 * puts up the busy dialog, which goes when the box has answered them all.
 */
@RunWith(RobolectricTestRunner.class)
public class StbKeyPressLimitTest extends AppTestCase {

    @Test
    public void theFifthUnansweredPressBlocksTheKeypadUntilTheBoxAnswers() {
        AppLanding landing = AppTestSupport.bootPhone();
        StbcTab remote = AppTestSupport.pair(landing, StbSteps.BOX);
        remote.findViewById(R.id.stbc_tab3).performClick();
        StbcKeypad keypad = (StbcKeypad) remote.getCurrentActivity();
        final String busy = keypad.getString(R.string.stbc_busy_sending);

        // pressed faster than the answers come back (the main loop does not run in between)
        int[] buttons = { R.id.button_1, R.id.button_2, R.id.button_3, R.id.button_4, R.id.button_5 };
        for (int i = 0; i < 4; i++) {
            keypad.findViewById(buttons[i]).performClick();
        }
        assertFalse("busy after four presses", StbSteps.progressShown(busy));
        View fifth = keypad.findViewById(buttons[4]);
        fifth.performClick();
        assertTrue("busy after the fifth press", StbSteps.progressShown(busy));

        assertTrue(AppTestSupport.waitFor(() -> !StbSteps.progressShown(busy), StbSteps.TIMEOUT));
        assertTrue(AppTestSupport.boxReceived(StbSteps.BOX, "SendInput", "keyCode", "533"));
    }
}
