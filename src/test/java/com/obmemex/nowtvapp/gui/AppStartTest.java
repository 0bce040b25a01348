package com.obmemex.nowtvapp.gui;

import static org.junit.Assert.assertEquals;

import android.widget.TabWidget;

import com.obmemex.nowtvapp.testing.AppTestSupport;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @BeforeClass
    public static void server() throws Exception {
        AppTestSupport.startServer();
    }

    @Test
    public void launcherBootsAndOpensLandingWithFiveTabs() {
        AppLanding landing = AppTestSupport.boot();
        TabWidget tabs = landing.getTabHost().getTabWidget();
        assertEquals(5, tabs.getTabCount());
        assertEquals(ChannelActivityStack.class.getName(), landing.getTabHost().getCurrentTabTag());
        AppTestSupport.waitFor(() -> false, 3000);
        System.out.println("SCREEN " + AppTestSupport.shownTexts(landing.getWindow().getDecorView()));
    }
}
