/*
 * Checks the two lists the Channel tab can open, against the shared server. With no favourites it
 * expects All channels with seven channels in server order. The first row's logo must be replaced
 * by a downloaded bitmap that is also saved to the app's file directory. The genre dialog's second
 * item must narrow the list to the two news channels. With favourites seeded in the cache database
 * and the programmes post made to fail, it expects the Favorites sub-tab with its error message.
 * After the menu's Refresh it expects one more post, and rows that put each channel's header
 * before its programmes now and next, computed by nowAndNext from the device clock.
 */
package com.obmemex.nowtvapp.gui;

import static com.obmemex.nowtvapp.gui.GuideTestSupport.boot;
import static com.obmemex.nowtvapp.gui.GuideTestSupport.channelLanding;
import static com.obmemex.nowtvapp.gui.GuideTestSupport.requests;
import static com.obmemex.nowtvapp.gui.GuideTestSupport.rows;
import static com.obmemex.nowtvapp.gui.GuideTestSupport.subTab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selnelix.db.SettingManager;
import com.selnelix.util.Constants;
import com.obmemex.nowtvapp.R;
import com.obmemex.nowtvapp.testing.AppTestCase;
import com.obmemex.nowtvapp.testing.AppTestSupport;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The channel lists: the Channel tab opens All channels when there are no favourites, with
 * the channels of the chosen genre and their logos; with favourites it opens them, each with its
 * programmes now and next, and the menu's Refresh loads them again after a failed feed.
 */
@RunWith(RobolectricTestRunner.class)
public class ChannelListTest extends AppTestCase {

    @BeforeClass
    public static void server() throws Exception {
        GuideTestSupport.startServer();
    }

    /**
     * The failure filter is cleared before the base teardown, so the next test starts with working
     * feeds.
     */
    @After
    @Override
    public void closeApp() {
        GuideTestSupport.failRequests(null);
        super.closeApp();
    }

    /**
     * The first text of a row is the channel name in All channels, and in Favorites either a
     * channel header or a programme title.
     */
    private static List<String> firstTexts(ListView list) {
        List<String> out = new ArrayList<String>();
        for (List<String> row : rows(list)) {
            out.add(row.get(0));
        }
        return out;
    }

    /** The programme on air now and the next ones, at most three, of a day's schedule. */
    private static List<String> nowAndNext(String... schedule) {
        // The expected rows are computed from the same clock at assert time, so a minute boundary
        // crossed during the test could shift which programme counts as on air.
        String now = new java.text.SimpleDateFormat("HH:mm").format(new java.util.Date());
        int onAir = 0;
        for (int i = 0; i < schedule.length; i++) {
            // Entries are "HH:mm Title" with zero-padded 24-hour times, so comparing the first
            // five characters as strings orders them as times; onAir ends on the last entry
            // starting at or before now, and stays 0 if none does.
            if (schedule[i].substring(0, 5).compareTo(now) <= 0) {
                onAir = i;
            }
        }
        List<String> out = new ArrayList<String>();
        // At most three titles are taken from the one on air onward; substring(6) drops the time
        // and the space. At 13:00 Cinema One's schedule gives Harbour Lights, Iron Ridge and The
        // Last Train.
        for (int i = onAir; i < schedule.length && out.size() < 3; i++) {
            out.add(schedule[i].substring(6));
        }
        return out;
    }

    @Test
    public void withoutFavouritesTheTabListsTheChannelsOfTheChosenGenreWithLogos() {
        app = boot();
        ChannelLanding channels = channelLanding(app.get());
        // With no favourites stored, the Channel tab's current sub-tab is All channels, tagged
        // with its class name.
        assertEquals(AllChannel.class.getName(), channels.getTabHost().getCurrentTabTag());
        AllChannel all = subTab(app.get(), AllChannel.class);
        ListView list = (ListView) all.findViewById(R.id.AllChannelListView01);
        assertTrue(AppTestSupport.waitFor(() -> list.getCount() == 7, 30000));
        assertEquals(Arrays.asList("World News", "Finance Channel", "Cinema One", "Family Movies", "Sports One",
                "Football Plus", "Test Card"), firstTexts(list));
        // the first row's logo: the blank stand-in until the logo has come from the server
        assertTrue(AppTestSupport.waitFor(() -> list.getChildCount() > 0 && ((BitmapDrawable) ((ImageView) list
                .getChildAt(0).findViewById(R.id.icon)).getDrawable()).getBitmap() != UIFunc.getBlankChannelLogo(), 30000));
        // The logo file must exist once the row's bitmap differs from the blank logo.
        assertTrue(new File(Constants.getAppFilePath(), "ch111.png").exists());

        all.findViewById(R.id.AllChannelButton01).performClick();
        AlertDialog genres = ShadowAlertDialog.getLatestAlertDialog();
        // The genre button's dialog lists All and the three genres; item 1 is News.
        assertEquals("[All, News, Movies, Sports]", Arrays.toString(shadowOf(genres).getItems()));
        shadowOf(genres).clickOnItem(1);
        assertTrue(AppTestSupport.waitFor(() -> list.getCount() == 2, 30000));
        assertEquals(Arrays.asList("World News", "Finance Channel"), firstTexts(list));
        assertEquals("News", ((TextView) all.findViewById(R.id.AllChannelTextView01)).getText().toString());
    }

    @Test
    public void favouritesOpenFirstAndRefreshLoadsThemAfterAFailedFeed() {
        SettingManager favourites = new SettingManager(RuntimeEnvironment.getApplication(), "nowtvappCache.db");
        // Stored as 131 then 111, yet the list below must show 111 first, so the shown order is
        // not the stored order.
        favourites.put("favorite", new ArrayList<String>(Arrays.asList("131", "111")));
        favourites.close();
        // the favourites' programmes come in one form post (list-chs) to the feed's bare URL
        GuideTestSupport.failRequests("/gw-epg/get-data$");
        app = boot();
        Favorites fav = subTab(app.get(), Favorites.class);
        assertEquals(Favorites.class.getName(), channelLanding(app.get()).getTabHost().getCurrentTabTag());
        String failed = fav.getString(R.string.favorite_server_error_message);
        assertTrue(GuideTestSupport.waitShown(fav, failed));
        // Posts are counted after the failure so that the Refresh can be checked to add exactly
        // one.
        int posts = requests("/gw-epg/get-data$").size();

        GuideTestSupport.failRequests(null);
        AppTestSupport.menu(app.get(), R.string.option_menu_refresh);
        ListView list = (ListView) fav.findViewById(R.id.FavoriteListView);
        // The list is waited on to be shown as well as filled, since the error message was shown
        // in its place.
        assertTrue(AppTestSupport.waitFor(() -> list.isShown() && list.getCount() > 0, 30000));
        List<String> shown = firstTexts(list);
        int cinema = shown.indexOf("131 Cinema One");
        assertEquals(0, shown.indexOf("111 World News"));
        // World News's programmes lie between its header at row 0 and Cinema One's header; Cinema
        // One's run to the end of the list.
        assertEquals(nowAndNext("00:00 Night Bulletin", "06:00 Morning Report", "12:00 World at Noon",
                "18:00 Evening News", "21:00 Newsroom Debate"), shown.subList(1, cinema));
        assertEquals(nowAndNext("00:00 Midnight Chase", "09:00 Harbour Lights", "14:00 Iron Ridge",
                "20:00 The Last Train"), shown.subList(cinema + 1, shown.size()));
        // Refresh loads both favourites in a single further post.
        assertEquals(posts + 1, requests("/gw-epg/get-data$").size());
    }
}
