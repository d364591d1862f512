/*
 * Drives the details screen end to end against the server that AppTestSupport waits for, through
 * the proxy by default, directly, and with a broken proxy. Each test opens the screen with a
 * torrent path as its "url" extra and waits for the title to fill, since the load runs on a real
 * thread. The screen helper reads every field and comment in display order so whole screens
 * compare as one list. Pictures are counted only after the expected number arrived and a short
 * pause showed no more coming.
 */
package com.rentebex.torrenttracker;

import static com.rentebex.torrenttracker.AppTestSupport.findText;
import static com.rentebex.torrenttracker.AppTestSupport.settings;
import static com.rentebex.torrenttracker.AppTestSupport.text;
import static com.rentebex.torrenttracker.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.widget.Gallery;
import android.widget.TableLayout;
import android.widget.TextView;

import com.rentebex.torrenttracker.activities.TorrentViewActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The details screen: its fields, pictures, comments, magnet link, failures and home. */
@RunWith(RobolectricTestRunner.class)
public class DetailsTest extends AppTestSupport {

    /**
     * The torrent path most tests open; its full screen is DESKTOP_SCREEN.
     */
    private static final String DESKTOP = "/torrent/1/Ubuntu_13.04_Desktop_i386";

    private TorrentViewActivity activity;

    /**
     * Creates, starts and resumes the screen and keeps it in the field the helpers read, replacing
     * any screen opened earlier in the same test.
     */
    private TorrentViewActivity open(String url) {
        activity = AppTestSupport.build(TorrentViewActivity.class, "url", url).setup().get();
        return activity;
    }

    private void waitForTitle() {
        // The title stays empty until the load ends either way, since a failed load also writes
        // its text there.
        waitFor(() -> text(activity.getWindow().getDecorView(), R.id.title).length() > 0);
    }

    /** Every field, then each comment's commenter and text, as the screen shows them. */
    private List<String> screen() {
        // Nine fields first, then the text of each comment in the table.
        List<String> shown = new ArrayList<String>();
        for (int id : new int[] {R.id.title, R.id.files, R.id.size, R.id.seeders, R.id.leechers,
                R.id.description, R.id.type, R.id.uploaded, R.id.uploadedBy}) {
            shown.add(text(activity.getWindow().getDecorView(), id));
        }
        TableLayout comments = (TableLayout) activity.findViewById(R.id.commentTable);
        for (int i = 0; i < comments.getChildCount(); i++) {
            // Only TextView children count; for the torrent below the table has 6 children but
            // only 4 are TextViews, matching the 13 entries of DESKTOP_SCREEN.
            if (comments.getChildAt(i) instanceof TextView) {
                shown.add(((TextView) comments.getChildAt(i)).getText().toString());
            }
        }
        return shown;
    }

    /** The gallery's pictures once the expected number arrived and no more came in the next 0.5 s. */
    private int pictures(int expected) throws InterruptedException {
        Gallery gallery = (Gallery) activity.findViewById(R.id.imageView);
        // Waits for the exact count, not just some pictures, as downloads arrive one by one.
        waitFor(() -> gallery.getAdapter() != null && gallery.getAdapter().getCount() == expected);
        // The pause and idle let any late picture reach the adapter, so an extra one makes the
        // returned count exceed the expected number and fails the test.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        return gallery.getAdapter().getCount();
    }

    /**
     * Nine fields then two comments, each as commenter followed by text.
     */
    private static final List<String> DESKTOP_SCREEN = List.of("Ubuntu 13.04 Desktop i386", "1", "794 MiB",
            "812", "40", "The Ubuntu desktop ISO for 32-bit PCs. Screenshots:", "Applications > UNIX",
            "2013-04-25 17:02:11 GMT", "ubuntu-team", "linuxfan", "Fast download, thanks.",
            "olduser", "Installed fine on my laptop.");

    @Test
    public void proxyDetailsShowFieldsCommentsAndOnlyTheMainPictureOnAMobileNetwork() throws Exception {
        // Default settings, so the load goes through the proxy and only one picture is expected.
        open(DESKTOP);
        waitForTitle();
        assertEquals(DESKTOP_SCREEN, screen());
        assertEquals(6, ((TableLayout) activity.findViewById(R.id.commentTable)).getChildCount());
        assertEquals(1, pictures(1));
        assertEquals("Ubuntu 13.04 Desktop i386", activity.getSupportActionBar().getTitle());
    }

    @Test
    public void directDetailsShowTheSameAndTheLinkedPicturesWhenImageDownloadIsOff() throws Exception {
        // Proxy off sends the load to the site directly; with image_download off as well, three
        // pictures are expected.
        settings().edit().putBoolean("proxy", false).putBoolean("image_download", false).commit();
        open(DESKTOP);
        waitForTitle();
        assertEquals(DESKTOP_SCREEN, screen());
        assertEquals(3, pictures(3));
    }

    @Test
    public void directLoadOnAFinishingScreenStillShowsTheTorrent() {
        settings().edit().putBoolean("proxy", false).commit();
        // The screen was asked to finish before it was set up; its load must still fill the
        // screen.
        activity = AppTestSupport.startFinishing(TorrentViewActivity.class, "url", DESKTOP);
        waitForTitle();
        assertEquals(DESKTOP_SCREEN, screen());
    }

    @Test
    public void failedProxyLoadFailsOverOnceToTheSite() throws Exception {
        // Failover is on by default, so the failed proxy request falls back to the site, and the
        // single picture shows the fallback loaded once.
        AppTestSupport.breakProxyServer();
        open(DESKTOP);
        waitForTitle();
        assertEquals(1, pictures(1));
        assertEquals(DESKTOP_SCREEN, screen());
    }

    @Test
    public void failedLoadShowsTheFailedText() throws Exception {
        // A torrent id the server lacks; the title shows the failure text instead of staying
        // empty.
        open("/torrent/99/Not_here");
        waitForTitle();
        assertEquals("Failed to load torrent", text(activity.getWindow().getDecorView(), R.id.title));

        // With failover off a broken proxy leaves no fallback, so the desktop torrent fails too.
        settings().edit().putBoolean("failover_setting", false).commit();
        AppTestSupport.breakProxyServer();
        open(DESKTOP);
        waitForTitle();
        assertEquals("Failed to load torrent", text(activity.getWindow().getDecorView(), R.id.title));
    }

    @Test
    public void downloadHandsTheMagnetLinkToAClientOrToastsWithoutOne() {
        // A torrent without a magnet link toasts and starts nothing.
        open("/torrent/5/Free_Music_Archive_Sampler");
        waitForTitle();
        findText(activity.getWindow().getDecorView(), "Download").performClick();
        assertEquals("No download link for this torrent", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        open(DESKTOP);
        waitForTitle();
        findText(activity.getWindow().getDecorView(), "Download").performClick();
        // The desktop torrent's magnet link goes out as a VIEW intent; only its start is compared.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertTrue(started.getDataString().startsWith(
                "magnet:?xt=urn:btih:a1b2c3d4e5f60718293a4b5c6d7e8f9012345678&dn=Ubuntu"));
    }

    @Test
    public void downloadWithoutAClientOpensTheStorePageOfOne() {
        // Registers one activity that handles only market links, and checkActivities makes a start
        // with no matching activity throw, so the magnet intent finds no client.
        ComponentName store = new ComponentName("com.android.vending", "com.android.vending.Store");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(store);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("market");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(store, filter);
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        open(DESKTOP);
        waitForTitle();
        findText(activity.getWindow().getDecorView(), "Download").performClick();
        // With no client the app toasts, then opens a store page for a client.
        assertEquals("No torrent client installed", ShadowToast.getTextOfLatestToast());
        assertEquals("market://details?id=com.utorrent.client",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void homeClosesDetails() {
        open(DESKTOP);
        waitForTitle();
        // The action bar's home item ends the screen rather than going anywhere.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }
}
