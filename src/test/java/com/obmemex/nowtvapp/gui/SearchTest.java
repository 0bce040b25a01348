/*
 * Drives SearchActivity end to end under Robolectric. Each test boots the app, opens search
 * (mostly through openSearchFromHeader), types into SearchEditBox, advances the main looper so the
 * page's typing timer fires, and then reads what is on screen through shownTexts. top() finds the
 * page under test as the topmost child of whichever tab stack is current, so any tab switch must
 * happen before it is called. The landing field is shared state: the boot steps write it, and
 * top() and recentSuggestions() read it.
 */
package com.obmemex.nowtvapp.gui;

import static com.obmemex.nowtvapp.testing.AppTestSupport.shownTexts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.obmemex.nowtvapp.R;
import com.obmemex.nowtvapp.gui.components.BaseActivityStack;
import com.obmemex.nowtvapp.gui.components.TVProgramSearchSuggestionProvider;
import com.obmemex.nowtvapp.nowselect.GridSeriesDetailActivity;
import com.obmemex.nowtvapp.testing.AppTestCase;
import com.obmemex.nowtvapp.testing.AppTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Search: the header's Search button opens SearchActivity in the Channel tab's stack;
 * auto-complete after a pause, the channel/programme results with "more" paging, the on-demand
 * results grouped by series, the system search through SearchForward, and the rules the results
 * rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchTest extends AppTestCase {

    /**
     * Assigned by openSearchFromHeader or by the system-search test; top() and recentSuggestions()
     * dereference it, so they must not run before a test sets it.
     */
    private AppLanding landing;

    @Test
    public void autoCompleteShowsTitlesAfterAPauseAndOpensTheChosenSeries() {
        // The header button must push SearchActivity onto the Channel tab's stack, which the next
        // line checks through the current tab tag.
        SearchActivity search = openSearchFromHeader();
        assertEquals(ChannelActivityStack.class.getName(), landing.getTabHost().getCurrentTabTag());

        ((EditText) search.findViewById(R.id.SearchEditBox)).setText("Harb");
        // The condition is never true, so waitFor spends its whole 300 ms; this is short of the
        // auto-complete delay, so no suggestion may be shown yet.
        AppTestSupport.waitFor(() -> false, 300);
        assertFalse(shownTexts(search).contains("Harbour Lights"));
        // The 600 ms pause passes the 500 ms timer. The list then holds each group header
        // ("Channels", "On Demand") followed by its matching titles, and "More results" at the
        // end.
        pause();
        assertTrue(AppTestSupport.waitFor(() -> shownTexts(search).contains("Harbour Detectives"), 10000));
        assertEquals("[Channels, Harbour Lights, On Demand, Harbour Detectives, More results]",
                shownTexts(search.findViewById(R.id.auto_search_list_view)).toString());

        // Picking the on-demand title must open that series' detail page on the same stack,
        // listing its episodes.
        clickAutoRow(search, "Harbour Detectives");
        assertTrue(AppTestSupport.waitFor(() -> top() instanceof GridSeriesDetailActivity, 10000));
        List<String> series = shownTexts(top());
        assertTrue(series.toString(), series.contains("Ep 1: Low Tide") && series.contains("Ep 3: Storm Signal"));
    }

    @Test
    public void channelAndProgrammeSearchPagesTheProgrammeGroupsAndOpensAChannel() {
        SearchActivity search = openSearchFromHeader();
        // A single letter matches many programmes, so the programme list gets a "More programmes"
        // footer.
        type(search, "e");
        search.findViewById(R.id.SearchButton).performClick();
        final ListView groups = (ListView) search.findViewById(R.id.SearchProgramListView2);
        // The footer appearing marks the end of the first page of results.
        assertTrue(AppTestSupport.waitFor(() -> groups.getFooterViewsCount() == 1, 10000));
        // the "Programmes" banner row, ten groups, then "More programmes"
        assertEquals(12, groups.getCount());
        // Scrolling to position 11 and idling the looper lays out the last row, so the last child
        // is the footer and not an earlier group.
        groups.setSelection(11);
        shadowOf(Looper.getMainLooper()).idle();
        View more = groups.getChildAt(groups.getChildCount() - 1);
        assertEquals("[More programmes]", shownTexts(more).toString());

        // Each "more" tap appends the next page, so the count must grow past the first page's 12
        // rows.
        more.performClick();
        assertTrue(AppTestSupport.waitFor(() -> groups.getCount() > 12, 10000));

        // The first child of SearchChannelList holds one view per matching channel logo; tapping
        // the first one opens that channel's listings, which must include "World News".
        ViewGroup logos = (ViewGroup) ((ViewGroup) search.findViewById(R.id.SearchChannelList)).getChildAt(0);
        assertTrue(search.findViewById(R.id.SearchChannelList).isShown() && logos.getChildCount() > 0);
        logos.getChildAt(0).performClick();
        assertTrue(AppTestSupport.waitFor(() -> top() instanceof ProgramListFlipper, 10000));
        assertTrue(AppTestSupport.waitFor(() -> shownTexts(top()).contains("World News"), 10000));
    }

    @Test
    public void onDemandSearchGroupsEpisodesBySeriesAndOpensAnEpisode() {
        SearchActivity search = openSearchFromHeader();
        type(search, "Harbour");
        // The on-demand button switches the result type before SearchButton runs the query, so the
        // results come back grouped by series.
        search.findViewById(R.id.search_btn_vod).performClick();
        search.findViewById(R.id.SearchButton).performClick();
        assertTrue(AppTestSupport.waitFor(() -> shownTexts(search).contains("Harbour Detectives"), 10000));
        // "(3)" is the episode count shown on the series' group row.
        assertTrue(shownTexts(search).toString(), shownTexts(search).contains("(3)"));

        // The arrow expands vod_group_view with one child per episode, three here; the second
        // episode opens SearchVODDetailActivity showing its synopsis.
        View row = ((ListView) search.findViewById(R.id.SearchProgramListView)).getChildAt(0);
        row.findViewById(R.id.vod_group_arrow).performClick();
        ViewGroup episodes = (ViewGroup) row.findViewById(R.id.vod_group_view);
        assertEquals(3, episodes.getChildCount());
        episodes.getChildAt(1).performClick();
        assertTrue(AppTestSupport.waitFor(() -> top() instanceof SearchVODDetailActivity, 10000));
        assertTrue(shownTexts(top()).contains("A ferry vanishes in the fog."));
    }

    @Test
    public void systemSearchGoesThroughSearchForwardAndIsKeptAsRecentSuggestion() {
        // Boots without the header button, because this search arrives as an ACTION_SEARCH intent.
        app = AppTestSupport.bootApp();
        landing = app.get();
        Intent query = new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "News");
        // SearchForward passes the query on and finishes itself during setup, so it is already
        // finishing when setup returns.
        SearchForward forward = Robolectric.buildActivity(SearchForward.class, query).setup().get();
        assertTrue(forward.isFinishing());

        assertTrue(AppTestSupport.waitFor(() -> top() instanceof SearchActivity, 10000));
        SearchActivity search = (SearchActivity) top();
        // The query is copied into the edit box; the pause then lets the auto-complete timer run
        // it.
        assertEquals("News", ((EditText) search.findViewById(R.id.SearchEditBox)).getText().toString());
        pause();
        assertTrue(AppTestSupport.waitFor(() -> shownTexts(search).contains("Evening News"), 10000));

        // The query must also be stored as a recent suggestion, which recentSuggestions reads back
        // from the provider.
        assertTrue(AppTestSupport.waitFor(() -> recentSuggestions().contains("News"), 10000));
    }

    @Test
    public void programmeGroupsDropEndedAiringsAndListThemByChannelThenTime() {
        SearchActivity search = openSearchFromHeader();
        type(search, "Harbour Lights");
        search.findViewById(R.id.SearchButton).performClick();
        final ListView groups = (ListView) search.findViewById(R.id.SearchProgramListView2);
        // Two rows: the "Programmes" banner and the single group for this title.
        assertTrue(AppTestSupport.waitFor(() -> groups.getCount() == 2, 10000));
        View row = groups.getChildAt(1);
        // Tapping the arrow expands the group, filling program_group_view with its airings.
        row.findViewById(R.id.arrow_layout).performClick();

        // Harbour Lights airs at 09:00 on channel 131 and at 19:00 on 132, each day from yesterday on
        String yesterday = LocalDate.now().minusDays(1).format(DateTimeFormatter.ofPattern("d MMM", Locale.US));
        // program_channel_id is read only when it is shown, so channel carries over to the rows
        // that follow. The first row must show it; otherwise channel stays null and channel.equals
        // throws.
        ViewGroup airings = (ViewGroup) row.findViewById(R.id.program_group_view);
        String channel = null;
        List<String> listed = new ArrayList<String>();
        for (int i = 0; i < airings.getChildCount(); i++) {
            View airing = airings.getChildAt(i);
            if (airing.findViewById(R.id.program_channel_id).isShown()) {
                channel = shownTexts(airing.findViewById(R.id.program_channel_id)).get(0);
                assertEquals(channel.equals("131") ? "Cinema One" : "Family Movies",
                        shownTexts(airing.findViewById(R.id.program_group_channel_name)).get(0));
            }
            String when = shownTexts(airing.findViewById(R.id.program_group_date_time)).get(0);
            listed.add(channel + " " + when);
            // No airing may start with yesterday's "d MMM " prefix, because ended airings are
            // dropped. Each time must end with its channel's slot: 09:00 for 131 and 19:00 for
            // 132.
            assertFalse(listed.toString(), when.startsWith(yesterday + " "));
            assertTrue(listed.toString(), when.endsWith(channel.equals("131") ? "09:00" : "19:00"));
        }
        // The first row being on 131 and the last on 132 shows that rows are ordered by channel
        // before time.
        assertTrue(listed.toString(), listed.get(0).startsWith("131 ") && listed.get(listed.size() - 1).startsWith("132 "));
    }

    @Test
    public void emptyQueryAndQueryWithoutResultShowThePagesMessages() {
        SearchActivity search = openSearchFromHeader();
        // An empty query only raises the toast and must not show the error text view.
        search.findViewById(R.id.SearchButton).performClick();
        assertEquals("Please enter a keyword.", ShadowToast.getTextOfLatestToast());
        assertFalse(search.findViewById(R.id.SearchErrorTextView).isShown());

        // "zzzq" matches nothing, so the page shows its no-result message.
        type(search, "zzzq");
        search.findViewById(R.id.SearchButton).performClick();
        assertTrue(AppTestSupport.waitFor(() -> shownTexts(search).contains("No results found."), 10000));
    }

    /**
     * Boots the app, stores it in app and landing, and waits until the header button has put
     * SearchActivity on top.
     */
    private SearchActivity openSearchFromHeader() {
        app = AppTestSupport.bootApp();
        landing = app.get();
        landing.findViewById(R.id.SearchButton).performClick();
        assertTrue(AppTestSupport.waitFor(() -> top() instanceof SearchActivity, 10000));
        return (SearchActivity) top();
    }

    /** The pause after typing that lets the page's 500 ms auto-complete timer run. */
    private static void pause() {
        // Advancing the fake clock by 600 ms brings the page's delayed task due and runs it;
        // idling for less than 500 ms would leave the task queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    /**
     * Lets the auto-complete round finish, then spends a further 500 ms, before the caller presses
     * a button.
     */
    private static void type(SearchActivity search, String text) {
        ((EditText) search.findViewById(R.id.SearchEditBox)).setText(text);
        pause();
        AppTestSupport.waitFor(() -> false, 500);
    }

    /**
     * Only rows that are laid out are searched. getPositionForView maps the child to its adapter
     * position, and performItemClick then calls the list's item listener as a tap would.
     */
    private static void clickAutoRow(SearchActivity search, String text) {
        ListView list = (ListView) search.findViewById(R.id.auto_search_list_view);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (shownTexts(row).contains(text)) {
                int position = list.getPositionForView(row);
                list.performItemClick(row, position, list.getItemIdAtPosition(position));
                return;
            }
        }
        // Reached when no laid-out row shows the text.
        throw new AssertionError("no auto-complete row " + text);
    }

    private Activity top() {
        // The current tab's activity must be a BaseActivityStack; its topmost child is the page on
        // screen.
        return ((BaseActivityStack) landing.getLocalActivityManager().getCurrentActivity()).getTopmostChildActivity();
    }


    /** What the system search UI lists as recent queries, asked as it asks the provider. */
    private List<String> recentSuggestions() {
        // Builds the provider's suggestion-query URI, as the system search UI does.
        Uri uri = Uri.parse("content://" + TVProgramSearchSuggestionProvider.AUTHORITY + "/"
                + SearchManager.SUGGEST_URI_PATH_QUERY);
        List<String> texts = new ArrayList<String>();
        // The selection and its one argument go to the provider unchanged, as the framework would
        // pass them.
        Cursor cursor = landing.getContentResolver().query(uri, null, " ?", new String[] { "" }, null);
        while (cursor.moveToNext()) {
            // Every row's SUGGEST_COLUMN_TEXT_1 value is collected before the cursor is closed.
            texts.add(cursor.getString(cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1)));
        }
        cursor.close();
        return texts;
    }
}
