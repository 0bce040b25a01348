package com.obmemex.nowid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.obmemex.nmal.Nmal;
import com.obmemex.nowtvapp.testing.AppTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashMap;

/**
 * NowIDLoginStatus keeps a signed-in session (saveData) and restores it (restoreData, as Nmal.init
 * does at start) when no other app offers a newer one.
 */
@RunWith(RobolectricTestRunner.class)
public class NowIDLoginStatusTest {

    @Test
    public void keptSessionIsRestored() {
        Nmal.init(RuntimeEnvironment.getApplication(), "test-device");
        // Robolectric fails two ordered broadcasts queued at once to one receiver: let the
        // session lookup Nmal.init sends be delivered before the test sends its own
        ShadowLooper.idleMainLooper();
        NowIDLoginStatus status = NowIDLoginStatus.getInstance();
        status.setNowID("viewer@media-hub.example");
        status.setSecureCookie("S1234");
        status.setDeviceId("test-device");
        status.setFsa("80000001");
        status.setNetpassId("NP42");
        status.setUserAgent("TestAgent/1.0");
        status.saveData(new HashMap<String, String>());

        status.clearAllValues();
        status.setUserAgent(null);
        assertNull(status.getSecureCookie());
        final boolean[] done = new boolean[1];
        status.restoreData(new ErrorCallback() {
            @Override
            public void operationComplete(Throwable throwable) {
                done[0] = true;
            }
        });
        assertTrue(AppTestSupport.waitFor(() -> done[0], 10000));

        assertEquals("viewer@media-hub.example", status.getNowID());
        assertEquals("S1234", status.getSecureCookie());
        assertEquals("test-device", status.getDeviceId());
        assertEquals("80000001", status.getFsa());
        assertEquals("NP42", status.getNetpassId());
        assertEquals("TestAgent/1.0", status.getUserAgent());
    }
}
