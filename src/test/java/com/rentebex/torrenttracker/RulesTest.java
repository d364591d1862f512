/*
 * Checks the rules the loads depend on without any screen: the top-100 map's lookups and the
 * parsing of site pages by the list and details tasks. The tasks' doInBackground is called
 * straight on the test thread, so results are read synchronously and no callback is given.
 */
package com.rentebex.torrenttracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.rentebex.torrenttracker.callbacks.TorrentInfoCallback;
import com.rentebex.torrenttracker.callbacks.TorrentListCallback;
import com.rentebex.torrenttracker.common.Top100Map;
import com.rentebex.torrenttracker.model.Torrent;
import com.rentebex.torrenttracker.tasks.TorrentInfoTask;
import com.rentebex.torrenttracker.tasks.TorrentListTask;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the loads rest on: top-100 look-ups and the parsing of the site's pages. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest extends AppTestSupport {

    @Test
    public void top100LookupsMatchOnlyTheListUrlsExactly() {
        // Every list URL must be recognised and map back to its own key.
        for (Map.Entry<String, String> entry : Top100Map.top100UrlMap.entrySet()) {
            assertTrue(Top100Map.isQueryTop100(entry.getValue()));
            assertEquals(entry.getKey(), Top100Map.getKeyFromMap(entry.getValue()));
        }
        assertFalse(Top100Map.isQueryTop100("ubuntu"));
        // A null query is simply not a top list.
        assertFalse(Top100Map.isQueryTop100(null));
        // A trailing slash makes the lookup miss, so keys match only exact URLs.
        assertNull(Top100Map.getKeyFromMap(Top100Map.getUrlFromMap(Top100Map.GAMES) + "/"));
    }

    @Test
    public void siteSearchWithoutMatchesGivesAnEmptyListNotAFailure() {
        // Only doInBackground is run, so the test gives no callback.
        TorrentListTask task = new TorrentListTask(RuntimeEnvironment.getApplication(), (TorrentListCallback) null);
        // A search page without matches must give an empty list, not a failure.
        assertEquals(0, task.doInBackground("no such torrent").size());
    }

    @Test
    public void detailPageWithoutPicturesOrCommentsAndAMissingPage() {
        TorrentInfoTask task = new TorrentInfoTask(RuntimeEnvironment.getApplication(), (TorrentInfoCallback) null);
        // This page has no pictures and no comments.
        Torrent sintel = task.doInBackground("/torrent/4/Sintel_720p");
        assertFalse(sintel.isFailed());
        assertEquals("Sintel 720p", sintel.getTitle());
        assertEquals("Video > Movies", sintel.getType());
        assertEquals("A short fantasy film with subtitles.", sintel.getDescription());
        assertNull(sintel.getImageURL());
        assertTrue(sintel.getImageLinks().isEmpty());
        assertTrue(sintel.getComments().isEmpty());
        // A missing page is reported through the failed flag, not by an exception.
        assertTrue(task.doInBackground("/torrent/99/Not_here").isFailed());
    }
}
