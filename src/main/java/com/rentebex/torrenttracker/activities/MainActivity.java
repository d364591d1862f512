/*
 * Acts as the start screen, showing a list of past search queries and a search box in the action
 * bar. The history is kept as one ';'-joined string in this activity's private preferences.
 * onCreate loads it into the HistoryListAdapter, searches add to the adapter, and onPause writes
 * the adapter back, so the adapter is the working copy between those two points. Tapping a history
 * row and submitting a query both go through startQueryActivity, which opens TorrentListActivity
 * with the text in the "query" extra. The home icon toggles the SlideHolder panel, and the other
 * menu items open help and preferences.
 */
package com.rentebex.torrenttracker.activities;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.SearchView;
import com.agimind.widget.SlideHolder;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.common.base.Joiner;
import com.google.common.base.Splitter;
import com.rentebex.torrenttracker.R;
import com.rentebex.torrenttracker.adapters.HistoryListAdapter;
import com.rentebex.torrenttracker.common.Analytics;
import com.rentebex.torrenttracker.intents.Top100SearchIntent;

import java.util.ArrayList;
import java.util.Set;
import java.util.TreeSet;

public class MainActivity extends SherlockActivity {

	/**
	 * Working copy of the search history, created in initListView; every other method that touches
	 * it assumes initListView has already run.
	 */
	private HistoryListAdapter adapter;

	private ListView historyList;
	/**
	 * Assigned in updateHistoryStatus, so it is null until onCreate reaches that step; the search
	 * listener and clearHistory both write to it.
	 */
	private TextView historyStatus;
	
	private GoogleAnalytics googleAnalytics;
	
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
		// Order matters here: googleAnalytics is set before the history load, whose failure path
		// sends an event; initListView creates the adapter that loadHistoryFromPreference fills;
		// the status is decided only after loading, so it sees the real count.
		googleAnalytics = GoogleAnalytics.getInstance(this);
		disableStrictMode();
		setContentView(R.layout.main);
		initListView();
		loadHistoryFromPreference();
		updateHistoryStatus();
		addTop100ToActionBar();
	}

	private void addTop100ToActionBar() {
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setIcon(R.drawable.perm_group_user_dictionary);
		getSupportActionBar().setTitle(R.string.action_bar_top_title);		
	}

	private void loadHistoryFromPreference() {
		try {
			SharedPreferences sharedPref = getPreferences(Context.MODE_PRIVATE);
			String history = sharedPref.getString(getString(R.string.history), "");
			// A stored entry containing ';' comes back as two entries, since ';' is the separator.
			// The empty string stored before any search gives no entry.
			Iterable<String> historyIterable = Splitter.on(";").omitEmptyStrings().split(history);
			// Clearing first means a repeated load replaces the rows instead of appending
			// duplicates.
			adapter.clear();
			for (String item: historyIterable) {
				adapter.add(item);
			}
			
		} catch (Exception e) {
			// On any failure the list ends up empty rather than half filled, and one failure event
			// is reported.
			googleAnalytics.getDefaultTracker().sendEvent("MainActivity", "Load history", "Failed", 1L);
			adapter.clear();
		}
	}

	private void updateHistoryStatus() {
		historyStatus = (TextView)findViewById(R.id.historyStatus);
		// When entries exist, the status view keeps whatever text the layout gives it.
		if (adapter.getCount() == 0) {
			historyStatus.setText(getString(R.string.no_history_text));
		}
	}

	private void initListView() {
		historyList = (ListView)findViewById(R.id.historyList);
		historyList.setClickable(true);
		historyList.setItemsCanFocus(true);
		historyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The adapter holds plain strings, so the row gives back the query text exactly as
				// it was stored.
				String historyItem = (String)(historyList.getItemAtPosition(position));
				startQueryActivity(historyItem);
			}
		});
		adapter = new HistoryListAdapter(this,
            R.layout.history_list_row_item,
            new ArrayList<String>());
		historyList.setAdapter(adapter);
	}

	private void disableStrictMode() {
		// permitAll switches off every StrictMode thread check for the calling thread, here the UI
		// thread, so disk or network work done on it is not flagged.
		StrictMode.ThreadPolicy tp = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(tp);	
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // Returns true for every item, including ones not listed, so no item reaches the base
	    // class.
	    switch (item.getItemId()) {
	        case android.R.id.home:
	        	SlideHolder slideHolder = (SlideHolder) findViewById(R.id.slideHolder);
	        	slideHolder.toggle();
	            break;
	        case R.id.how_does_it_work:
	        	Intent helpIntent = new Intent(this, HelpActivity.class);
         		startActivity(helpIntent);
	            break;
	        case R.id.preferences:
         		Intent settingsActivity = new Intent(getBaseContext(), 
                        PreferenceActivity.class);
         		startActivity(settingsActivity);
	            break;
	    }
	    return true;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.action_bar, menu);
		// Associate searchable configuration with the SearchView
        SearchManager searchManager =
               (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        SearchView searchView =
                (SearchView) menu.findItem(R.id.menu_search).getActionView();
        if (searchView != null) {
          	searchView.setSearchableInfo(
                   searchManager.getSearchableInfo(getComponentName())); 
           	// Not iconified means the search field is shown open rather than collapsed to an icon.
           	searchView.setIconifiedByDefault(false);
        }
        SearchView.OnQueryTextListener queryTextListener = new SearchView.OnQueryTextListener() {
            public boolean onQueryTextChange(String newText) {
                return true;
            }
 
            public boolean onQueryTextSubmit(String query) {
               	// The duplicate check ignores case, so after "Linux" a search for "linux" still
               	// runs but adds no row; the status text is emptied because the list now has at
               	// least one row.
               	if (!isQueryInHistory(query)) {
                	adapter.add(query);
                	historyStatus.setText("");
               	}
               	startQueryActivity(query);  
            	return true;
            }
        };
		searchView.setOnQueryTextListener(queryTextListener);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Scans every row with equalsIgnoreCase and reports whether any matched; the loop does not
	 * stop at the first hit, and an empty list gives false.
	 */
	private boolean isQueryInHistory(String query) {
		boolean exists;
		if (adapter.getCount() == 0) {
			exists = false;
		} else {
			exists = false;
			for (int i = 0; i < adapter.getCount(); i++) {
				if (adapter.getItem(i).equalsIgnoreCase(query)) {
					exists = true;
				}
			}
		}
		return exists;
	}
	
    protected void onPause() {
    	super.onPause();

    	// Replace the stored history with the list's entries only if the list is not empty
    	if (adapter.getCount() > 0) {
    		// The TreeSet sorts the entries and drops exact repeats, so rows "b", "a", "b" are
    		// saved as "a;b", and the next load shows them in that sorted order.
    		Set<String> value = new TreeSet<String>();
    		for (int i = 0; i < adapter.getCount(); i++) {    			
    			value.add(adapter.getItem(i));
    		}
    		SharedPreferences sharedPref = getPreferences(Context.MODE_PRIVATE);
    		SharedPreferences.Editor editor = sharedPref.edit();
    		String history = Joiner.on(";").join(value);
		    editor.putString(getString(R.string.history), history);
    		editor.commit();
    	}
    }
	
	/**
	 * Wipes every key in this activity's preferences, not just the history; because onPause skips
	 * saving an empty list, the history stays cleared.
	 */
	public void clearHistory(View view) {
		adapter.clear();
		historyStatus.setText(getString(R.string.no_history_text));
		SharedPreferences sp = getPreferences(Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.clear();
		editor.commit();
	}
	
	/**
	 * The query travels in the "query" extra, which TorrentListActivity reads back; the analytics
	 * event carries the query as its label and -1 as its value.
	 */
	private void startQueryActivity(String query) {
		googleAnalytics.getDefaultTracker().sendEvent("Main", "Search trigger", query, -1L);
		Intent intent = new Intent(this, TorrentListActivity.class);
		intent.putExtra("query", query);
		startActivity(intent);		
	}

	/**
	 * Passes the clicked view and this activity to Top100SearchIntent to start the top-100 search.
	 */
	public void fireTopList(View v) {
		Top100SearchIntent.startTop100Search(v, MainActivity.this);
	}
	
}
