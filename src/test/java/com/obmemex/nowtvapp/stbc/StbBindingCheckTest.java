/*
 * Checks that a phone the proxy already has a binding for skips pairing. The test boots with no
 * box stored, then sends a BindWithPairCode request straight to the proxy, using the device ID the
 * app itself reads from UserSettings. It then opens the STB tab and expects the remote with
 * StbSteps.BOX stored again. The direct request must come before the tab opens, because opening
 * the tab is what triggers the binding check.
 */
package com.obmemex.nowtvapp.stbc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obmemex.nowtvapp.common.UserSettings;
import com.obmemex.nowtvapp.gui.AppLanding;
import com.obmemex.nowtvapp.gui.StbcActivityStack;
import com.obmemex.nowtvapp.gui.StbcTab;
import com.obmemex.nowtvapp.testing.AppTestCase;
import com.obmemex.nowtvapp.testing.AppTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import stubs.server.StubServer;

/**
 * The STB tab checks the binding: a phone the proxy already knows (paired before its data was
 * cleared) goes straight to the remote, and the box's details are stored again.
 */
@RunWith(RobolectricTestRunner.class)
public class StbBindingCheckTest extends AppTestCase {

    @Test
    public void aPhoneTheProxyKnowsOpensTheRemoteWithoutPairing() throws Exception {
        AppLanding landing = AppTestSupport.bootPhone();
        // Precondition: nothing is stored yet, so the stored box ID checked at the end shows the
        // app saved it again from the binding check.
        assertFalse(UserSettings.isStbInfoExist());
        // Using the app's own device ID makes the proxy's binding match this phone.
        pairedEarlier(UserSettings.getSTBDeviceUniqueID());

        final StbcActivityStack stack = AppTestSupport.openStbTab(landing);
        assertTrue(AppTestSupport.waitFor(() -> stack.getTopmostChildActivity() instanceof StbcTab, StbSteps.TIMEOUT));
        // The box ID is stored again by the check alone, without any pairing code typed.
        assertEquals(StbSteps.BOX, UserSettings.getSTBID());
    }

    /** The phone's earlier pairing, as it reached the proxy. */
    private static void pairedEarlier(String deviceId) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("https://stbc-api.example/STBC/1/proxy").openConnection();
        // Enabling output makes HttpURLConnection send the body as a POST.
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
        try (OutputStream out = c.getOutputStream()) {
            // The JSON carries the same fields as the app's pairing request, with the device ID
            // and the box's current pair code filled in.
            out.write(("{\"action\":\"BindWithPairCode\",\"appID\":\"android\",\"appVersion\":\"1.0\",\"deviceID\":\""
                    + deviceId + "\",\"version\":\"1.0\",\"pairCode\":\"" + StubServer.stbPairCode(StbSteps.BOX) + "\"}")
                    .getBytes(StandardCharsets.UTF_8));
        }
        // getInputStream throws on an HTTP error status, which fails the test; the body must also
        // contain SUCCESS.
        try (InputStream in = c.getInputStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("SUCCESS"));
        }
    }
}
