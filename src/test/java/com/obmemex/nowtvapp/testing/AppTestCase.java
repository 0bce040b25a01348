package com.obmemex.nowtvapp.testing;

import com.obmemex.nowtvapp.gui.AppLanding;

import org.junit.After;
import org.junit.BeforeClass;
import org.robolectric.android.controller.ActivityController;

/**
 * What the tests that run the app share: the stand-in server starts once per class (a class that
 * needs more, such as the guide tests' request log, declares its own server()), and the app a
 * test booted into app is closed after the test, since the app keeps its pages in statics and the
 * next test of the class boots afresh.
 */
public abstract class AppTestCase {

    /** AppLanding's controller of the app the test booted, or null. */
    protected ActivityController<AppLanding> app;

    @BeforeClass
    public static void server() throws Exception {
        AppTestSupport.startServer();
    }

    @After
    public void closeApp() {
        AppTestSupport.close(app);
    }
}
