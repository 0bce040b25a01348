/*
 * Boots the app on a phone with an accelerometer and pairs it with STB0001 on the STB tab. It then
 * disconnects the box through Settings and checks StubServer's record of the last command. The
 * unbind must carry the deviceID that pairing sent, and Settings must then show the disconnected
 * state.
 */
package com.obmemex.nowtvapp.stbc;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.obmemex.nowtvapp.R;
import com.obmemex.nowtvapp.gui.AppLanding;
import com.obmemex.nowtvapp.gui.Setting;
import com.obmemex.nowtvapp.testing.AppTestCase;
import com.obmemex.nowtvapp.testing.AppTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job: Settings → STB connection unbinds the phone from its box. */
@RunWith(RobolectricTestRunner.class)
public class StbUnbindTest extends AppTestCase {

    @Test
    public void settingsStbConnectionUnbindsThePhone() {
        AppLanding landing = AppTestSupport.bootPhone();
        AppTestSupport.pair(landing, StbSteps.BOX);
        // Read right after pairing, since the unbind replaces the box's last command with its own.
        String device = StbSteps.boxCommand().get("deviceID");

        Setting setting = StbSteps.unbindInSettings(landing);

        assertEquals("UnBind", StbSteps.boxCommand().get("action"));
        assertEquals(device, StbSteps.boxCommand().get("deviceID"));
        assertEquals(setting.getString(R.string.connstb_state_disconnected),
                ((TextView) setting.findViewById(R.id.connectStbState)).getText().toString());
    }
}
