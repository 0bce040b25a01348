package com.obmemex.nowtvapp.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TabHost;

import com.obmemex.nowtvapp.testing.AppTestCase;
import com.obmemex.nowtvapp.testing.AppTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The start job: the manifest's launcher boots against the stand-in server and ends on
 * AppLanding with its five tabs, the Channel tab showing the channels. Run alone, it prints what
 * the first screen shows (README, Start).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest extends AppTestCase {

    @Test
    public void launcherBootsAndOpensLandingWithItsTabs() {
        AppLanding landing = AppTestSupport.boot();
        TabHost host = landing.getTabHost();
        List<String> tabs = new ArrayList<String>();
        for (int i = 0; i < host.getTabWidget().getTabCount(); i++) {
            host.setCurrentTab(i);
            tabs.add(host.getCurrentTabTag().substring(host.getCurrentTabTag().lastIndexOf('.') + 1));
        }
        host.setCurrentTab(0);
        assertEquals("[ChannelActivityStack, VodActivityStack, StbcActivityStack, LiveChatActivityStack, "
                + "MoreActivityStack]", tabs.toString());
        AppTestSupport.waitFor(() -> AppTestSupport.shownTexts(landing.getWindow().getDecorView())
                .contains("World News"), 10000);
        List<String> shown = AppTestSupport.shownTexts(landing.getWindow().getDecorView());
        System.out.println("First screen: tabs " + tabs + "\nFirst screen shows: " + shown);
        assertTrue(shown.toString(), shown.contains("All Channels") && shown.contains("World News"));
    }
}
