package com.obmemex.nowtvapp.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabWidget;
import android.widget.TextView;

import com.obmemex.nowtvapp.R;
import com.obmemex.nowtvapp.testing.AppTestCase;
import com.obmemex.nowtvapp.testing.AppTestSupport;
import com.selnelix.util.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Map;

import stubs.server.StubServer;

/**
 * Settings: the language and font size chosen in Setting reach every open page when it
 * closes (UI_SETTING_CHANGED), and the push switch is saved and sent to the user-setting server.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingTest extends AppTestCase {

    @Test
    public void languageFontAndPushSwitchReachOpenPagesAndServer() {
        final AppLanding landing = AppTestSupport.boot();
        AppTestSupport.waitFor(() -> AppTestSupport.shownTexts(landing.getWindow().getDecorView())
                .contains("All Channels"), 10000);
        final TextView allChannelsTab = findText(landing, "All Channels");
        float sizeBefore = allChannelsTab.getTextSize();

        // the options menu's Settings item
        Menu menu = new RoboMenu(landing);
        landing.onPrepareOptionsMenu(menu);
        MenuItem settings = null;
        for (int i = 0; i < menu.size(); i++) {
            if ("Settings".equals(String.valueOf(menu.getItem(i).getTitle()))) {
                settings = menu.getItem(i);
            }
        }
        landing.onOptionsItemSelected(settings);
        ActivityController<Setting> controller = AppTestSupport.launchNextController(landing, Setting.class);
        Setting setting = controller.get();

        setting.findViewById(R.id.languageSelectButton).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        setting.findViewById(R.id.fontsizeSelectButton).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // push alerts start on; one tap turns them off, and the setting goes to the server
        setting.findViewById(R.id.pushAlertCheck).performClick();
        assertTrue(AppTestSupport.waitFor(() -> {
            Map<String, String> sent = StubServer.userSetting(Constants.getDeviceId());
            return sent != null && "N".equals(sent.get("PushAlertOn"));
        }, 20000));
        assertEquals("zh_TW", StubServer.userSetting(Constants.getDeviceId()).get("Language"));

        setting.onBackPressed();
        controller.pause().stop().destroy();

        // the open channel page shows its channels in Chinese and its tab titles larger (strings
        // from resources stay English here: Robolectric gives pages inside a tab Resources of
        // their own, which Setting's locale change does not reach)
        assertTrue(AppTestSupport.shownTexts(landing.getWindow().getDecorView()).toString(),
                AppTestSupport.waitFor(() -> AppTestSupport.shownTexts(landing.getWindow().getDecorView())
                        .contains("環球新聞台"), 10000));
        assertTrue(allChannelsTab.getTextSize() > sizeBefore);
        // saved where the push receiver reads it
        assertEquals(false, landing.getSharedPreferences(landing.getPackageName(), 0).getBoolean("pushAlertOn", true));
    }

    /** The channel page's tab title with this text. */
    private static TextView findText(AppLanding landing, String text) {
        TextView tab = findTab(landing.getWindow().getDecorView(), text, false);
        if (tab == null) {
            throw new AssertionError("no tab " + text);
        }
        return tab;
    }

    private static TextView findTab(View v, String text, boolean inTabs) {
        if (inTabs && v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return (TextView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView t = findTab(((ViewGroup) v).getChildAt(i), text, inTabs || v instanceof TabWidget);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }
}
