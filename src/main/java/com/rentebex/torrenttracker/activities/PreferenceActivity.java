/*
 * Builds the settings screen from the preferences XML and replaces the categories entry's tap with
 * the category dialog, so that entry is edited through the dialog rather than as a plain
 * preference.
 */
package com.rentebex.torrenttracker.activities;

import android.os.Bundle;
import android.preference.Preference;

import com.actionbarsherlock.app.SherlockPreferenceActivity;
import com.rentebex.torrenttracker.R;
import com.rentebex.torrenttracker.dialog.CategoryDialog;

/**
 * Settings screen: the proxy, failover and image download switches, and the category choice.
 */
public class PreferenceActivity extends SherlockPreferenceActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The preferences must be loaded before findPreference, or the lookup below finds nothing
		// and the listener call fails.
		addPreferencesFromResource(R.xml.preferences);
		findPreference(getString(R.string.categories)).setOnPreferenceClickListener(
				new Preference.OnPreferenceClickListener() {
					@Override
					public boolean onPreferenceClick(Preference preference) {
						CategoryDialog.showDialog(PreferenceActivity.this);
						// Returning true marks the tap as handled.
						return true;
					}
				});
	}
}
