package com.obmemex.nowtvapp.gui;

import static com.obmemex.nowtvapp.gui.GuideTestSupport.boot;
import static com.obmemex.nowtvapp.gui.GuideTestSupport.clickRow;
import static com.obmemex.nowtvapp.gui.GuideTestSupport.requests;
import static com.obmemex.nowtvapp.gui.GuideTestSupport.subTab;
import static com.obmemex.nowtvapp.testing.AppTestSupport.shownTexts;
import static com.obmemex.nowtvapp.testing.AppTestSupport.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import com.obmemex.nowtvapp.R;
import com.obmemex.nowtvapp.testing.AppTestCase;
import com.obmemex.nowtvapp.testing.AppTestSupport;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

/**
 * A programme's detail: a programme row of a channel's day opens its detail with the
 * synopsis in the language the user chose, English first, then Chinese after a change in Settings.
 */
@RunWith(RobolectricTestRunner.class)
public class ProgrammeDetailTest extends AppTestCase {

    @BeforeClass
    public static void server() throws Exception {
        GuideTestSupport.startServer();
    }

    @Test
    public void programmeRowOpensItsDetailInTheChosenLanguage() {
        app = boot();
        AllChannel all = subTab(app.get(), AllChannel.class);
        assertTrue(GuideTestSupport.waitShown(all, "Cinema One"));
        clickRow((ListView) all.findViewById(R.id.AllChannelListView01), "Cinema One");
        assertTrue(AppTestSupport.waitFor(() ->
                top(app.get(), ChannelActivityStack.class) instanceof ProgramListFlipper, 30000));
        // Jobs must settle before the day's programme list is read.
        GuideTestSupport.settle();
        ProgramListFlipper day = (ProgramListFlipper) top(app.get(), ChannelActivityStack.class);
        ListView programmes = (ListView) GuideTestSupport.dayPage(day).findViewById(R.id.ProgramList);
        // The list must be shown and non-empty before clickRow looks for the programme's row.
        assertTrue(AppTestSupport.waitFor(() -> programmes.isShown() && programmes.getCount() > 0, 30000));

        clickRow(programmes, "The Last Train");
        assertTrue(AppTestSupport.waitFor(() -> top(app.get(), ChannelActivityStack.class) instanceof Detail, 30000));
        Detail detail = (Detail) top(app.get(), ChannelActivityStack.class);
        assertTrue(shownTexts(detail).toString(), GuideTestSupport.waitShown(detail, "Strangers on the last train home share a secret."));
        assertTrue(shownTexts(detail).containsAll(Arrays.asList("Cinema One", "131", "The Last Train")));
        // Exactly one search request carries the programme key: the channel number 131, an
        // underscore, eight digits and then 2000.
        assertEquals(1, requests("/program-search/\\?.*q=p_key:131_\\d{8}2000&").size());

        // Settings (options menu) -> language -> Chinese; leaving Settings announces the change
        AppTestSupport.menu(app.get(), R.string.option_menu_settings);
        app.pause();
        // The Settings start is not run by Robolectric, so Settings is built from the intent the
        // app started.
        ActivityController<Setting> settings = Robolectric.buildActivity(Setting.class,
                shadowOf((android.app.Activity) app.get()).getNextStartedActivity()).setup();
        settings.get().findViewById(R.id.languageSelectButton).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        // Settings is closed fully before the app resumes, and the detail then updates in place to
        // the chosen language.
        settings.pause().stop().destroy();
        app.resume();
        assertTrue(shownTexts(detail).toString(), GuideTestSupport.waitShown(detail, "尾班車上的陌生人分享一個秘密。"));
        assertTrue(shownTexts(detail).containsAll(Arrays.asList("電影一台", "尾班車")));
    }
}
