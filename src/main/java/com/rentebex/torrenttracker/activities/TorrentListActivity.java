/*
 * Shows torrent search results for a query and lets the user search again or open a result.
 * onCreate reads the query, or a ready-made "url" extra, from the starting intent and calls
 * loadData. loadData picks a server task or a direct task based on the "proxy" preference, and a
 * server failure can fall back to the direct task when "failover_setting" is on. Both tasks report
 * through TorrentListCallback to handleSearchResults, which refills the adapter and records the
 * query in this activity's private history string. Tapping a row opens TorrentViewActivity with
 * that row's url.
 */
package com.rentebex.torrenttracker.activities;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.SearchView;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.common.base.Joiner;
import com.google.common.base.Splitter;
import com.google.common.collect.Lists;
import com.rentebex.torrenttracker.R;
import com.rentebex.torrenttracker.adapters.TorrentListAdapter;
import com.rentebex.torrenttracker.callbacks.TorrentListCallback;
import com.rentebex.torrenttracker.common.Analytics;
import com.rentebex.torrenttracker.intents.Top100SearchIntent;
import com.rentebex.torrenttracker.model.TorrentListItem;
import com.rentebex.torrenttracker.tasks.ServerTorrentListTask;
import com.rentebex.torrenttracker.tasks.TorrentListTask;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class TorrentListActivity extends SherlockActivity implements
		AdapterView.OnItemClickListener {

	private ListView listView;
	/**
	 * Holds the rows on screen; handleSearchResults replaces its contents on each completed load.
	 */
	private TorrentListAdapter adapter;
	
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
		setContentView(R.layout.torrent_list_view);
		googleAnalytics = GoogleAnalytics.getInstance(this);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		disableStrictMode();
		initListView();
	}

	private void disableStrictMode() {
		StrictMode.ThreadPolicy tp = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(tp);
	}

	private void initListView() {
		listView = (ListView) findViewById(R.id.mylist);
		listView.setClickable(true);
		listView.setItemsCanFocus(true);
		listView.setOnItemClickListener(this);

		// Bind adapter to list
		adapter = new TorrentListAdapter(this,
				R.layout.torrent_row_item, new ArrayList<TorrentListItem>());
		listView.setAdapter(adapter);

		// The value passed on is either the encoded query or the raw "url" extra, and that same
		// value is sent as the analytics label and later saved to history.
		String query = getQueryFromIntent();
		loadData(query);
		
		googleAnalytics.getDefaultTracker().sendEvent("TorrentListActivity", "Loaded resultset", query, -1L);
	}

	/**
	 * A "query" extra wins over a "url" extra, and URLEncoder turns "big buck" into "big+buck".
	 * With no query, the "url" extra is returned unchanged, or null if it is missing too. The
	 * title is set from the query before encoding, so it is null when only a url was given.
	 */
	private String getQueryFromIntent() {
		Intent intent = getIntent();
		String query = intent.getStringExtra("query");
		getSupportActionBar().setTitle(query);
		String url = intent.getStringExtra("url");
		if (query != null) {
			try {
				url = URLEncoder.encode(query, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return url;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.action_bar, menu);
		// Associate searchable configuration with the SearchView
		SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
		SearchView searchView = (SearchView) menu.findItem(R.id.menu_search)
				.getActionView();

		SearchView.OnQueryTextListener queryTextListener = new SearchView.OnQueryTextListener() {
			public boolean onQueryTextChange(String newText) {
				return true;
			}

			// Text typed here reaches loadData as typed, without the URL encoding applied to the
			// intent's query.
			public boolean onQueryTextSubmit(String query) {
				loadData(query);
				return true;
			}
		};

		if (searchView != null) {
			searchView.setSearchableInfo(searchManager
					.getSearchableInfo(getComponentName()));
			searchView.setIconifiedByDefault(false);
			searchView.setOnQueryTextListener(queryTextListener);
		}

		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Both preferences default to true, so with nothing set the proxy path runs first and falls
	 * back to the direct one on failure.
	 */
	private void loadData(final String query) {
		if (getProxyOption()) {
			googleAnalytics.getDefaultTracker().sendEvent("TorrentListActivity", "Proxy", "Enabled", 1L);
			loadDataThroughProxy(query);
		} else {
			googleAnalytics.getDefaultTracker().sendEvent("TorrentListActivity", "Proxy", "Disabled", 1L);
			loadDataDirect(query);
		}
	}
	
	private void loadDataThroughProxy(final String query) {
		ServerTorrentListTask torrentListTask = new ServerTorrentListTask(
				TorrentListActivity.this, new TorrentListCallback() {

					@Override
					public void onLoadingComplete(List<TorrentListItem> torrentListItems) {
						handleSearchResults(torrentListItems, query);
					}
	
					@Override
					public void onLoadingFailed() {
						// With failover on, the direct load is started through runOnUiThread, so
						// it begins on the UI thread whichever thread reports this failure.
						if (getFailoverOption()) {
							googleAnalytics.getDefaultTracker().sendEvent("TorrentListActivity", "Failover", "Enabled", 1L);
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									loadDataDirect(query);
								}
							});
						} else {
							googleAnalytics.getDefaultTracker().sendEvent("TorrentListActivity", "Failover", "Disabled", 1L);
							// Without failover, a proxy failure ends with a long toast and the
							// list keeps its previous rows.
							Toast.makeText(TorrentListActivity.this,
									getString(R.string.failed_to_load),
									Toast.LENGTH_LONG).show();
						}
					}
				});
		// Results come back only through the callback above, not from this call.
		torrentListTask.execute(query);
	}

	private void loadDataDirect(final String query) {
		TorrentListTask torrentListTask = new TorrentListTask(TorrentListActivity.this, new TorrentListCallback() {

			@Override
			public void onLoadingComplete(List<TorrentListItem> listItems) {
				handleSearchResults(listItems, query);
			}

			@Override
			public void onLoadingFailed() {
				// The direct path has no further fallback, so a failure only shows a long toast.
				Toast.makeText(
						TorrentListActivity.this,
						getString(R.string.failed_to_load), Toast.LENGTH_LONG).show();
			}
		});
		torrentListTask.execute(query);
	}

	private boolean getFailoverOption() {
		return PreferenceManager.getDefaultSharedPreferences(getBaseContext())
				.getBoolean("failover_setting", true);
	}

	private boolean getProxyOption() {
		return PreferenceManager.getDefaultSharedPreferences(getBaseContext())
				.getBoolean("proxy", true);
	}

	private void handleSearchResults(List<TorrentListItem> torrentListItems,
			String query) {
		adapter.clear();
		// An empty result still produces one row, a placeholder whose title is the no-results text
		// and whose other four fields are empty.
		if (torrentListItems.isEmpty()) {
			adapter.add(new TorrentListItem(getString(R.string.no_results), "",
					"", "", ""));
		}
		for (TorrentListItem item : torrentListItems) {
			adapter.add(item);
		}
		// The query is recorded even when nothing was found.
		addQueryToPreferences(query);
	}

	/**
	 * Reads the ';'-joined history through getPreferences, which is scoped to this activity. New
	 * queries are appended, so entries stay oldest first: stored "a;b" with query "c" saves
	 * "a;b;c". Query "B" matches "b" ignoring case and returns before anything is written.
	 */
	private void addQueryToPreferences(String query) {
		SharedPreferences sp = getPreferences(Context.MODE_PRIVATE);
		List<String> historyList = Lists.newArrayList();
		Iterable<String> history = Splitter.on(';').split(
				sp.getString(getString(R.string.history), ""));
		for (String item : history) {
			if (item.equalsIgnoreCase(query)) {
				return;
			}
			// Keep the existing entries
			if (!item.isEmpty()) {
				// Empty pieces are skipped because splitting an empty stored string gives one
				// empty piece, which would otherwise turn "c" into ";c".
				historyList.add(item);
			}
		}

		historyList.add(query);
		SharedPreferences.Editor editor = sp.edit();
		String joinedHistory = Joiner.on(';').join(historyList);
		editor.putString(getString(R.string.history), joinedHistory);
		editor.commit();
	}

	public void fireTopList(View v) {
		Top100SearchIntent.startTop100Search(v, TorrentListActivity.this);
	}

	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Row positions map directly to adapter items; the chosen row's url is passed to
		// TorrentViewActivity as the "url" extra.
		TorrentListItem item = (TorrentListItem) (listView
				.getItemAtPosition(position));
		Intent torrentIntent = new Intent(this,
				TorrentViewActivity.class);
		torrentIntent.putExtra("url", item.getUrl());
		startActivity(torrentIntent);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			result = true;
			break;
		// Unlike home, these entries open a new activity on top and leave this one in place.
		case R.id.how_does_it_work:
			Intent helpIntent = new Intent(this, HelpActivity.class);
			startActivity(helpIntent);
			result = true;
			break;
		case R.id.preferences:
			Intent settingsActivity = new Intent(getBaseContext(),
					PreferenceActivity.class);
			startActivity(settingsActivity);
			result = true;
			break;
		default:
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}
}
