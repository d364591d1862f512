/*
 * Checks the settings screen against the default shared preferences: the three switches start on,
 * tapping one turns it off, and the category dialog stores the chosen categories as codes. Taps go
 * through the screen's list rows so each preference's own click handling runs. It does not extend
 * AppTestSupport, so no server wait or proxy reset runs; only its static helpers are used.
 */
package com.rentebex.torrenttracker;

import static com.rentebex.torrenttracker.AppTestSupport.settings;
import static com.rentebex.torrenttracker.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.rentebex.torrenttracker.activities.PreferenceActivity;

import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The settings screen's switches and the category choice. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * JUnit builds a new instance per test, so each test gets a freshly set-up settings screen.
     */
    private final PreferenceActivity activity = Robolectric.buildActivity(PreferenceActivity.class).setup().get();

    /** Taps the row of the preference with this key. */
    private void tap(String key) {
        ListView list = activity.getListView();
        // The list's adapter may be absent right after setup, so the tap waits for it.
        waitFor(() -> list.getAdapter() != null);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (key.equals(((Preference) list.getAdapter().getItem(i)).getKey())) {
                // Clicking the row with its own view runs the preference's click handling, as a
                // real tap would.
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                return;
            }
        }
        // A key not on the screen fails the test rather than tapping nothing.
        throw new AssertionError("no preference " + key);
    }

    @Test
    public void switchesAreOnByDefaultAndTappingOneTurnsItOff() {
        // All three switches start checked.
        for (String key : new String[] {"proxy", "failover_setting", "image_download"}) {
            assertTrue(((CheckBoxPreference) activity.findPreference(key)).isChecked());
        }
        tap("proxy");
        assertFalse(settings().getBoolean("proxy", true));
        tap("image_download");
        assertFalse(settings().getBoolean("image_download", true));
        // Tapping the other switches leaves failover on.
        assertTrue(settings().getBoolean("failover_setting", false));
    }

    @Test
    public void categoryDialogSavesTheChosenCodes() {
        // Tapping categories opens the dialog set up by the settings screen.
        tap("categories");
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ListView items = dialog.getListView();
        ListAdapter adapter = items.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Items are picked by label; here "Audio" and "Games" are ticked.
            if (adapter.getItem(i).equals("Audio") || adapter.getItem(i).equals("Games")) {
                items.performItemClick(adapter.getView(i, null, items), i, i);
            }
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits until the confirm click has stored the "categories" key.
        waitFor(() -> settings().contains("categories"));
        // The two labels are stored as the codes "100" and "400"; a TreeSet compares equal to any
        // set with the same members.
        assertEquals(new TreeSet<String>(Set.of("100", "400")), settings().getStringSet("categories", null));
    }
}
