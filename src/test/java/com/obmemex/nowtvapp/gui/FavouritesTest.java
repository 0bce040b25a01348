package com.obmemex.nowtvapp.gui;

import static com.obmemex.nowtvapp.gui.GuideTestSupport.boot;
import static com.obmemex.nowtvapp.gui.GuideTestSupport.channelLanding;
import static com.obmemex.nowtvapp.gui.GuideTestSupport.clickRow;
import static com.obmemex.nowtvapp.gui.GuideTestSupport.rows;
import static com.obmemex.nowtvapp.gui.GuideTestSupport.subTab;
import static com.obmemex.nowtvapp.testing.AppTestSupport.shownTexts;
import static com.obmemex.nowtvapp.testing.AppTestSupport.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.obmemex.nowtvapp.R;
import com.obmemex.nowtvapp.testing.AppTestCase;
import com.obmemex.nowtvapp.testing.AppTestSupport;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Favourite channels: the heart on a channel's day adds it, Edit favourites (Channel tab
 * menu) lists the channels with check marks and saves the choice, and Favourites shows each
 * change.
 */
@RunWith(RobolectricTestRunner.class)
public class FavouritesTest extends AppTestCase {

    @BeforeClass
    public static void server() throws Exception {
        GuideTestSupport.startServer();
    }

    /**
     * Robolectric records which resource a drawable was created from, so comparing ids tells which
     * icon an ImageView shows (heart on or off, check box on or off).
     */
    private static int imageRes(ImageView v) {
        return shadowOf(v.getDrawable()).getCreatedFromResId();
    }

    /** Channel headers of the Favourites list. */
    private static List<String> favouriteChannels(Favorites fav) {
        // Only rows whose first text is digits followed by a space are kept, the channel headers
        // such as 111 World News. A hidden list gives an empty result, which is what the final
        // empty-message check sees.
        List<String> out = new ArrayList<String>();
        ListView list = (ListView) fav.findViewById(R.id.FavoriteListView);
        if (list.isShown()) {
            for (List<String> row : rows(list)) {
                if (row.get(0).matches("\\d+ .*")) {
                    out.add(row.get(0));
                }
            }
        }
        return out;
    }

    /** The channels the edit list shows checked. */
    private static List<String> checked(ListView list) {
        // Each row is built fresh from the adapter and its edit icon compared with the framework's
        // checked check box; the name is the first text of the same row.
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (imageRes((ImageView) row.findViewById(R.id.FavoriteEditIcon)) == android.R.drawable.checkbox_on_background) {
                out.add(rows(list).get(i).get(0));
            }
        }
        return out;
    }

    private static void chooseGenre(FavoriteEdit edit, int index) {
        // Tapping the genre button opens a dialog; the item at the index is clicked in the latest
        // alert dialog, which filters the edit list to that genre.
        edit.findViewById(R.id.FavoriteEditButton01).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
    }

    @Test
    public void heartAndEditFavouritesChangeWhatFavouritesShows() {
        app = boot();
        AllChannel all = subTab(app.get(), AllChannel.class);
        assertTrue(GuideTestSupport.waitShown(all, "World News"));
        clickRow((ListView) all.findViewById(R.id.AllChannelListView01), "World News");
        assertTrue(AppTestSupport.waitFor(() ->
                top(app.get(), ChannelActivityStack.class) instanceof ProgramListFlipper, 30000));
        // Background jobs must settle before the day page is read, or the heart could still show
        // its earlier state.
        GuideTestSupport.settle();
        ProgramListFlipper day = (ProgramListFlipper) top(app.get(), ChannelActivityStack.class);
        assertTrue(AppTestSupport.waitFor(() -> AppTestSupport.shownTexts(GuideTestSupport.dayPage(day))
                .contains("World News"), 30000));
        ImageView heart = (ImageView) GuideTestSupport.dayPage(day).findViewById(R.id.favIcon);
        // The heart starts off and shows on right after the click with no wait, so the icon
        // changes at once.
        assertEquals(R.drawable.favoff, imageRes(heart));
        heart.performClick();
        assertEquals(R.drawable.favon, imageRes(heart));
        GuideTestSupport.settle();

        day.onBackPressed();
        assertTrue(AppTestSupport.waitFor(() -> top(app.get(), ChannelActivityStack.class) instanceof ChannelLanding,
                30000));
        ChannelLanding channels = channelLanding(app.get());
        // The first tab of the channel landing is Favourites; the page is found through the nested
        // activity managers.
        channels.getTabHost().getTabWidget().getChildTabViewAt(0).performClick();
        Favorites fav = subTab(app.get(), Favorites.class);
        assertTrue(AppTestSupport.waitFor(() -> favouriteChannels(fav).contains("111 World News"), 30000));

        AppTestSupport.menu(app.get(), R.string.option_menu_editfav);
        assertTrue(AppTestSupport.waitFor(() -> top(app.get(), ChannelActivityStack.class) instanceof FavoriteEdit,
                30000));
        FavoriteEdit edit = (FavoriteEdit) top(app.get(), ChannelActivityStack.class);
        ListView editList = (ListView) edit.findViewById(R.id.FavoriteEditListView01);
        // All seven channels are listed, and only World News, added by the heart, is checked.
        assertTrue(AppTestSupport.waitFor(() -> editList.getCount() == 7, 30000));
        assertEquals("[World News]", checked(editList).toString());
        chooseGenre(edit, 2); // Movies
        // The Movies genre leaves two rows; checking Cinema One there leaves it the only checked
        // row in that list.
        assertTrue(AppTestSupport.waitFor(() -> editList.getCount() == 2, 30000));
        clickRow(editList, "Cinema One");
        assertEquals("[Cinema One]", checked(editList).toString());
        chooseGenre(edit, 1); // News
        // World News as the first row shows the News list has replaced the Movies one; World News
        // is still checked, so checks survive genre switches.
        assertTrue(AppTestSupport.waitFor(() -> "World News".equals(rows(editList).get(0).get(0)), 30000));
        assertEquals("[World News]", checked(editList).toString());
        clickRow(editList, "World News");
        assertEquals("[]", checked(editList).toString());

        // Back from the edit page saves the choice, so Favourites now shows only Cinema One: the
        // removal and the addition were both stored.
        edit.onBackPressed();
        assertTrue(AppTestSupport.waitFor(() -> top(app.get(), ChannelActivityStack.class) instanceof ChannelLanding,
                30000));
        assertTrue(AppTestSupport.waitFor(() -> "[131 Cinema One]".equals(favouriteChannels(fav).toString()), 30000));

        // and the heart takes it out again
        clickRow((ListView) fav.findViewById(R.id.FavoriteListView), "131 Cinema One");
        assertTrue(AppTestSupport.waitFor(() ->
                top(app.get(), ChannelActivityStack.class) instanceof ProgramListFlipper, 30000));
        GuideTestSupport.settle();
        ProgramListFlipper cinema = (ProgramListFlipper) top(app.get(), ChannelActivityStack.class);
        ImageView cinemaHeart = (ImageView) GuideTestSupport.dayPage(cinema).findViewById(R.id.favIcon);
        // The heart is waited for because Cinema One's day loads its favourite state after the
        // page opens.
        assertTrue(AppTestSupport.waitFor(() -> imageRes(cinemaHeart) == R.drawable.favon, 30000));
        cinemaHeart.performClick();
        GuideTestSupport.settle();
        cinema.onBackPressed();
        // After the heart removes the last favourite, going back shows the empty-list message in
        // place of the channel list.
        assertTrue(GuideTestSupport.waitShown(fav, fav.getString(R.string.favorite_empty_channel_message)));
    }
}
