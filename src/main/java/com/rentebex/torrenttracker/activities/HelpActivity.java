/*
 * Shows the help screen with an up button in the action bar, and tracks its visible lifetime with
 * Analytics, starting in onStart and stopping in onStop. Pressing the home icon finishes the
 * activity and returns to whichever screen opened it. fireTopList takes a View so it can serve as
 * a click handler, and passes it to Top100SearchIntent to start the top-100 search.
 */
package com.rentebex.torrenttracker.activities;

import android.os.Bundle;
import android.view.View;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.rentebex.torrenttracker.R;
import com.rentebex.torrenttracker.common.Analytics;
import com.rentebex.torrenttracker.intents.Top100SearchIntent;

public class HelpActivity extends SherlockActivity {
	
	@Override
	protected void onStart() {
		super.onStart();
		Analytics.startEasyTrack(this);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		Analytics.stopEasyTrack(this);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help_screen);
		addActionBar();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				result = true;
				break;
			default:
				// Any other item goes to the base class, whose return value tells whether it was
				// handled.
				result = super.onOptionsItemSelected(item);
		}
		return result;
	}
	
	private void addActionBar() {
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);		
	}

	public void fireTopList(View v) {
		Top100SearchIntent.startTop100Search(v, HelpActivity.this);
	}

}
