/*
 * Drives the results screen through the proxy, directly against the site, and with a broken proxy,
 * checking the rows shown, the toasts, the saved search history and the menu. Each test opens the
 * screen with either a "query" or a "url" extra; the rows helper waits for the load and renders
 * each row through the adapter so rows compare as text. History is read from the preferences the
 * screen keeps under its local class name.
 */
package com.rentebex.torrenttracker;

import static com.rentebex.torrenttracker.AppTestSupport.find;
import static com.rentebex.torrenttracker.AppTestSupport.history;
import static com.rentebex.torrenttracker.AppTestSupport.settings;
import static com.rentebex.torrenttracker.AppTestSupport.text;
import static com.rentebex.torrenttracker.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.actionbarsherlock.widget.SearchView;
import com.rentebex.torrenttracker.activities.HelpActivity;
import com.rentebex.torrenttracker.activities.PreferenceActivity;
import com.rentebex.torrenttracker.activities.TorrentListActivity;
import com.rentebex.torrenttracker.activities.TorrentViewActivity;
import com.rentebex.torrenttracker.common.Top100Map;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The results screen through the proxy server, directly, with failover. */
@RunWith(RobolectricTestRunner.class)
public class ResultsTest extends AppTestSupport {

    private TorrentListActivity activity;

    /**
     * Creates, starts and resumes the screen with one extra and keeps it in the field the helpers
     * read.
     */
    private TorrentListActivity open(String extra, String value) {
        activity = AppTestSupport.build(TorrentListActivity.class, extra, value).setup().get();
        return activity;
    }

    private ListView list() {
        return (ListView) activity.findViewById(R.id.mylist);
    }

    /** Each row as the screen shows it: title, seeders, leechers, file info. */
    private List<String> rows() {
        // Waits for at least one row, so an empty result times out here instead of returning an
        // empty list.
        waitFor(() -> list().getCount() > 0);
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list().getCount(); i++) {
            // Renders each row fresh from the adapter, since rows off screen have no views.
            View row = list().getAdapter().getView(i, null, list());
            // Joins title, seeders, leechers and the file info shown in uploaderView with "|".
            rows.add(text(row, R.id.titleView) + "|" + text(row, R.id.seedersView) + "|"
                    + text(row, R.id.leechersView) + "|" + text(row, R.id.uploaderView));
        }
        return rows;
    }

    /**
     * The file info joins upload time, size and uploader into one text.
     */
    private static final String DESKTOP = "Ubuntu 13.04 Desktop i386|812|40|"
            + "Uploaded 2013-04-25 17:02:11 GMT, Size 794 MiB, ULed by ubuntu-team";
    private static final String SERVER = "Ubuntu 13.04 Server amd64|304|12|"
            + "Uploaded 2013-04-25 18:40:00 GMT, Size 701 MiB, ULed by ubuntu-team";

    @Test
    public void proxySearchListsRowsRecordsTheQueryAndOpensDetails() {
        open("query", "ubuntu");
        assertEquals(List.of(DESKTOP, SERVER), rows());
        // A single search is saved as-is under the key "history".
        assertEquals("ubuntu", history("activities.TorrentListActivity").getString("history", null));
        // Position 1 is the second row, so the details screen must get the server torrent's path
        // as its "url" extra.
        list().performItemClick(null, 1, 1);
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(TorrentViewActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("/torrent/2/Ubuntu_13.04_Server_amd64", details.getStringExtra("url"));
    }

    @Test
    public void proxyTopListIsAskedByItsKeyAndNoMatchGivesTheNoResultsRow() {
        // A top-100 list is opened by its list URL from the map, not by a query.
        open("url", Top100Map.top100UrlMap.get(Top100Map.VIDEOS));
        assertTrue(rows().get(0).startsWith("Big Buck Bunny 1080p|1520|77|"));
        assertTrue(rows().get(1).startsWith("Sintel 720p|640|31|"));
        open("query", "nothing matches this");
        // Through the proxy a search without matches shows one "No results found" row with empty
        // fields, while RulesTest expects an empty list from a direct site search.
        assertEquals(List.of("No results found|||"), rows());
    }

    @Test
    public void directSearchAndTopListScrapeTheSite() {
        // With the proxy off both the search and the top list are scraped from the site.
        settings().edit().putBoolean("proxy", false).commit();
        open("query", "ubuntu");
        assertEquals(List.of(DESKTOP, SERVER), rows());
        open("url", Top100Map.top100UrlMap.get(Top100Map.PC_GAMES));
        assertEquals(1, rows().size());
        assertTrue(rows().get(0).startsWith("SuperTuxKart 0.8 Linux|210|9|"));
    }

    @Test
    public void directLoadOnAFinishingScreenStillListsAndABrokenPageShowsTheFailedToast() {
        settings().edit().putBoolean("proxy", false).commit();
        // The load starts on a screen already asked to finish and must still fill the list.
        activity = AppTestSupport.startFinishing(TorrentListActivity.class, "query", "ubuntu");
        assertEquals(List.of(DESKTOP, SERVER), rows());
        // This direct search gets a page the app can't parse, which must end in the failure toast.
        open("query", "anonymous");
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Failed to load results", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void failedProxyLoadFailsOverToTheSite() throws Exception {
        AppTestSupport.breakProxyServer();
        open("query", "ubuntu");
        assertEquals(List.of(DESKTOP, SERVER), rows());
        // A successful fallback shows no failure toast.
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void failedProxyLoadWithoutFailoverShowsTheFailedToast() throws Exception {
        settings().edit().putBoolean("failover_setting", false).commit();
        AppTestSupport.breakProxyServer();
        open("query", "ubuntu");
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Failed to load results", ShadowToast.getTextOfLatestToast());
        // The failed load leaves the list empty.
        assertEquals(0, list().getCount());
    }

    @Test
    public void searchAgainFromTheResultsScreenKeepsItsHistoryFreeOfDuplicates() {
        open("query", "ubuntu");
        rows();
        SearchView searchView = find(activity.getWindow().getDecorView(), SearchView.class);
        // Passing true submits the query as well as typing it.
        searchView.setQuery("bunny", true);
        waitFor(() -> rows().get(0).startsWith("Big Buck Bunny"));
        searchView.setQuery("UBUNTU", true);
        // Searching "UBUNTU" after "ubuntu" and "bunny" leaves the history at "ubuntu;bunny": the
        // repeat adds no entry even in a different case, and no entry moves.
        waitFor(() -> rows().get(0).equals(DESKTOP));
        assertEquals("ubuntu;bunny", history("activities.TorrentListActivity").getString("history", null));
    }

    @Test
    public void menuOpensHelpAndSettingsAndHomeClosesTheResults() {
        open("query", "ubuntu");
        // Each menu item starts its screen, checked by class name; home finishes the results.
        shadowOf(activity).clickMenuItem(R.id.how_does_it_work);
        assertEquals(HelpActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        shadowOf(activity).clickMenuItem(R.id.preferences);
        assertEquals(PreferenceActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }
}
