/*
 * Robolectric tests of the splash delay and of MainActivity's search history, search box,
 * slide-out panel, menu and top-100 buttons, plus the same buttons and home item on HelpActivity.
 * Each test drives an ActivityController and checks what was launched through the shadow's
 * getNextStartedActivity, which hands back each started intent once. Stored history lives in the
 * preferences returned by history("activities.MainActivity") as one semicolon-joined string. Tests
 * that need stored history write it before calling setup(), so the activity finds it on start.
 */
package com.rentebex.torrenttracker;

import static com.rentebex.torrenttracker.AppTestSupport.find;
import static com.rentebex.torrenttracker.AppTestSupport.findText;
import static com.rentebex.torrenttracker.AppTestSupport.history;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.widget.SearchView;
import com.rentebex.torrenttracker.activities.HelpActivity;
import com.rentebex.torrenttracker.activities.MainActivity;
import com.rentebex.torrenttracker.activities.PreferenceActivity;
import com.rentebex.torrenttracker.activities.SplashScreen;
import com.rentebex.torrenttracker.activities.TorrentListActivity;
import com.rentebex.torrenttracker.common.Top100Map;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The splash, the start screen's history, search, panel and top-100 lists. */
@RunWith(RobolectricTestRunner.class)
public class StartScreenTest {

    /**
     * This order must match the order of expected URLs in
     * topListButtonsOpenTheirListsOnEveryScreenThatHasThem; reordering either list alone breaks
     * that test.
     */
    private static final int[] TOP100_BUTTONS = {R.id.topMoviesButton, R.id.topMusicButton,
            R.id.topAppsButton, R.id.topGamesButton, R.id.topMovies_sub_Button, R.id.topMoivesHDButton,
            R.id.topTVShowsButton, R.id.topPCGamesButton};

    /**
     * JUnit makes a new instance per test, so each test gets a fresh controller; the activity is
     * built but not created until a test calls setup().
     */
    private final ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class);

    private ListView historyList() {
        return (ListView) main.get().findViewById(R.id.historyList);
    }

    private String historyStatus() {
        return ((TextView) main.get().findViewById(R.id.historyStatus)).getText().toString();
    }

    @Test
    public void splashOpensMainAfterTwoSecondsUnlessBackIsPressed() {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        assertTrue(findText(splash.getWindow().getDecorView(), "Torrent Tracker").isShown());
        // 1900 ms is just short of the 2 s delay, so no activity has started yet; the further 100
        // ms reaches 2000 ms and the start fires.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(MainActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());

        // A second splash, backed out before its delay ends, must still start nothing after a full
        // 3 s.
        SplashScreen left = Robolectric.buildActivity(SplashScreen.class).setup().get();
        left.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(shadowOf(left).getNextStartedActivity());
    }

    @Test
    public void storedHistoryIsListedAndOpensItsResults() {
        // Two entries, "alpha" then "beta", separated by a semicolon.
        history("activities.MainActivity").edit().putString("history", "alpha;beta").commit();
        main.setup();
        assertEquals(2, historyList().getCount());
        // With entries present, the status line is empty rather than showing the no-history text.
        assertEquals("", historyStatus());
        // Position 1 is the second row, so the results query must be "beta"; this also shows the
        // list keeps alpha before beta.
        historyList().performItemClick(null, 1, 1);
        Intent started = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(TorrentListActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("beta", started.getStringExtra("query"));
    }

    @Test
    public void noHistoryShowsTheNoHistoryText() {
        main.setup();
        assertEquals(0, historyList().getCount());
        assertEquals("No search history yet", historyStatus());
    }

    @Test
    public void searchAddsTheQueryOnceAndOpensResultsAndPauseSavesTheHistorySorted() {
        main.setup();
        SearchView searchView = find(main.get().getWindow().getDecorView(), SearchView.class);
        // "ZETA" differs from "zeta" only in case; the count of 2 below shows it is not added
        // again, yet each submit still opens results with the query exactly as typed.
        for (String query : Arrays.asList("zeta", "alpha", "ZETA")) {
            searchView.setQuery(query, true);
            assertEquals(query, shadowOf(main.get()).getNextStartedActivity().getStringExtra("query"));
        }
        assertEquals(2, historyList().getCount());
        assertEquals("", historyStatus());
        // Pausing writes the history: "zeta" was entered first but is saved after "alpha", so the
        // stored list is sorted, with one lower-case "zeta".
        main.pause();
        assertEquals("alpha;zeta", history("activities.MainActivity").getString("history", null));
    }

    @Test
    public void clearHistoryEmptiesTheListAndTheStoredHistory() {
        history("activities.MainActivity").edit().putString("history", "alpha;beta").commit();
        main.setup();
        // The button is found by its label, not by id.
        findText(main.get().getWindow().getDecorView(), "Clear history").performClick();
        assertEquals(0, historyList().getCount());
        assertEquals("No search history yet", historyStatus());
        main.pause();
        // After clearing, the key is removed entirely, not stored as an empty string.
        assertFalse(history("activities.MainActivity").contains("history"));
    }

    @Test
    public void homeTogglesThePanelWithTheTopListButtons() {
        main.setup();
        // The panel holding the top-list buttons starts hidden, so its buttons are not shown.
        assertFalse(main.get().findViewById(R.id.topMoviesButton).isShown());
        // Each home click toggles the panel: the first shows it, the second hides it again.
        shadowOf(main.get()).clickMenuItem(android.R.id.home);
        assertTrue(main.get().findViewById(R.id.topMoviesButton).isShown());
        shadowOf(main.get()).clickMenuItem(android.R.id.home);
        assertFalse(main.get().findViewById(R.id.topMoviesButton).isShown());
    }

    @Test
    public void topListButtonsOpenTheirListsOnEveryScreenThatHasThem() {
        main.setup();
        List<String> urls = new ArrayList<String>();
        for (int id : TOP100_BUTTONS) {
            // Each click must start exactly one activity; getNextStartedActivity consumes it, so
            // the next pass reads only its own button's intent.
            main.get().findViewById(id).performClick();
            Intent started = shadowOf(main.get()).getNextStartedActivity();
            assertEquals(TorrentListActivity.class.getName(), started.getComponent().getClassName());
            urls.add(started.getStringExtra("url"));
        }
        // The pairing is not by name: topMoviesButton gives VIDEOS while topMovies_sub_Button
        // gives MOVIES.
        assertEquals(Arrays.asList(Top100Map.top100UrlMap.get(Top100Map.VIDEOS),
                Top100Map.top100UrlMap.get(Top100Map.AUDIO), Top100Map.top100UrlMap.get(Top100Map.APPLICATIONS),
                Top100Map.top100UrlMap.get(Top100Map.GAMES), Top100Map.top100UrlMap.get(Top100Map.MOVIES),
                Top100Map.top100UrlMap.get(Top100Map.MOVIESHD), Top100Map.top100UrlMap.get(Top100Map.TV_SHOWS),
                Top100Map.top100UrlMap.get(Top100Map.PC_GAMES)), urls);

        // HelpActivity carries the same buttons; checking one of them shows its handler opens the
        // same URL.
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        help.findViewById(R.id.topPCGamesButton).performClick();
        assertEquals(Top100Map.top100UrlMap.get(Top100Map.PC_GAMES),
                shadowOf(help).getNextStartedActivity().getStringExtra("url"));
    }

    @Test
    public void menuOpensHelpAndSettingsAndHomeClosesHelp() {
        main.setup();
        shadowOf(main.get()).clickMenuItem(R.id.how_does_it_work);
        Intent helpIntent = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(HelpActivity.class.getName(), helpIntent.getComponent().getClassName());
        shadowOf(main.get()).clickMenuItem(R.id.preferences);
        assertEquals(PreferenceActivity.class.getName(),
                shadowOf(main.get()).getNextStartedActivity().getComponent().getClassName());

        // Built from the intent the menu produced, so help starts exactly as it would from the
        // menu.
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class, helpIntent).setup().get();
        assertTrue(findText(help.getWindow().getDecorView(), help.getString(R.string.help_text)).isShown());
        shadowOf(help).clickMenuItem(android.R.id.home);
        // On the help screen, home finishes the activity rather than toggling a panel.
        assertTrue(help.isFinishing());
    }
}
