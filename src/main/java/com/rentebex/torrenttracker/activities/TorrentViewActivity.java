/*
 * Shows the details of one torrent whose page address arrives in the launching intent under the
 * "url" extra. onCreate reads that address and starts a load: through the proxy-backed task when
 * the "proxy" preference is on, or directly otherwise, with a fall back to the direct task on
 * proxy failure when "failover_setting" allows. A successful load stores the Torrent, binds the
 * views, starts image downloads that feed the gallery through one shared bitmap list, fills the
 * comment table and enables the up button. A failed load only replaces the title text.
 */
package com.rentebex.torrenttracker.activities;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.rentebex.torrenttracker.R;
import com.rentebex.torrenttracker.adapters.PictureAdapter;
import com.rentebex.torrenttracker.callbacks.TorrentInfoCallback;
import com.rentebex.torrenttracker.common.Analytics;
import com.rentebex.torrenttracker.model.CommentListItem;
import com.rentebex.torrenttracker.model.Torrent;
import com.rentebex.torrenttracker.tasks.DownloadImageTask;
import com.rentebex.torrenttracker.tasks.ServerTorrentInfoTask;
import com.rentebex.torrenttracker.tasks.TorrentInfoTask;

import java.util.ArrayList;
import java.util.List;

public class TorrentViewActivity extends SherlockActivity {
	private TextView titleView, file, size, seeders, leechers, description, type, uploaded, uploadedBy;
	private TableLayout commentTable;
	/**
	 * Null until handleResults runs; the image and comment helpers read it, so they must run only
	 * after a successful load.
	 */
	private Torrent torrent;
	private String url;
	/**
	 * Set only by populateViewsWithData, so it stays null if the load fails or has not finished,
	 * and startIntent checks for that.
	 */
	private String downloadURL;
	private Gallery gallery;
	/**
	 * Shared by every image download callback; it only grows, and the gallery adapter is rebuilt
	 * over the whole list each time.
	 */
	private List<Bitmap> imageBitmaps = new ArrayList<Bitmap>();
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

		setContentView(R.layout.torrent_view);
		// Obtained before the load starts, because startTorrentInfoTask sends a tracker event
		// straight away.
		googleAnalytics = GoogleAnalytics.getInstance(this);
		// Must run before the load, since both task types execute with url; a missing extra leaves
		// it null.
		getURLFromIntent();
		startTorrentInfoTask();
	}

	private void addActionBar() {
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
	}

	private void populateCommentTable() {
		// A null comment list leaves the table empty.
		if (torrent.getComments() != null) {
			for (CommentListItem comment : torrent.getComments()) {
				buildCommentTableRow(comment);
			}
		}
	}

	/**
	 * Adds three children straight to the table for each comment: the italic commenter name, the
	 * comment text and a one-pixel grey divider. The margins 5, 5, 2, 10 are left, top, right and
	 * bottom, giving the name a 10-pixel gap below it.
	 */
	private void buildCommentTableRow(CommentListItem comment) {
		View divider = new View(this);
		divider.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, 1));
		divider.setBackgroundColor(Color.rgb(51, 51, 51)); // dark grey

		TableRow row = new TableRow(this);

		TextView commentView = new TextView(this);
		TextView commenterView = new TextView(this);
		commenterView.setTypeface(null, Typeface.ITALIC);

		TableRow.LayoutParams bottomMargin = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT,
				TableRow.LayoutParams.MATCH_PARENT);
		bottomMargin.setMargins(5, 5, 2, 10);
		commentView.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT,
				TableRow.LayoutParams.MATCH_PARENT));
		commentView.setText(comment.getComment());

		commenterView.setLayoutParams(bottomMargin);
		commenterView.setText(comment.getCommenter());

		commentTable.addView(commenterView);
		commentTable.addView(commentView);
		commentTable.addView(divider);
	}

	private void downloadImages() {
		// Skip extra images when the option is on and a mobile network is available
		if (getImageDownloadOption() && isMobileNetworkAvailable())
			return;

		// A null link list starts nothing. Otherwise each link gets its own task, so three links
		// start three downloads that may finish in any order.
		if (torrent.getImageLinks() != null) {
			for (int i = 0; i < torrent.getImageLinks().size(); i++) {
				startDownloadImageTask(i);
			}
		}
	}

	private void startDownloadImageTask(int index) {
		// The fresh ImageView is never added to the layout; the bitmap is used only through the
		// callback. A failure is logged and reported but leaves the gallery unchanged.
		DownloadImageTask task = new DownloadImageTask(new ImageView(this),
				new DownloadImageTask.ImageDownloadCallback() {

					@Override
					public void onDownloadComplete(ImageView view, Bitmap bitmap) {
						repopulateGallery(bitmap);
					}

					@Override
					public void onDownloadFailed() {
						Log.e("TorrentViewActivity", "Download failed");
						googleAnalytics.getDefaultTracker().sendException("Failed to load image", false);
					}
				});

		task.execute(torrent.getImageLinks().get(index));
	}

	/**
	 * Bitmaps are appended in completion order, not link order. With a main photo and two extra
	 * links, the adapter is replaced three times, and the last adapter holds three bitmaps. The
	 * gallery field is set by findViews, which handleResults runs before any download starts.
	 */
	private void repopulateGallery(Bitmap bitmap) {
		imageBitmaps.add(bitmap);
		PictureAdapter pictureAdapter = new PictureAdapter(TorrentViewActivity.this, imageBitmaps);
		gallery.setAdapter(pictureAdapter);
	}

	private void startTorrentInfoTask() {
		if (getProxyOption()) {
			googleAnalytics.getDefaultTracker().sendEvent("TorrentViewActivity", "Proxy", "Enabled", 1L);
			loadDataThroughProxy();
		} else {
			googleAnalytics.getDefaultTracker().sendEvent("TorrentViewActivity", "Proxy", "Disabled", 1L);
			loadDataDirectly();
		}
	}

	private void loadDataThroughProxy() {
		ServerTorrentInfoTask torrentInfoTask = new ServerTorrentInfoTask(this,
				new TorrentInfoCallback() {
					@Override
					public void onTorrentLoadComplete(Torrent torrentResult) {
						handleResults(torrentResult);
					}

					@Override
					public void onTorrentLoadFailed() {
						// The failover preference defaults to true when unset, so a fresh install
						// retries directly.
						if (getFailoverOption()) {
							googleAnalytics.getDefaultTracker().sendEvent("TorrentViewActivity", "Failover",
									"Enabled", 1L);
							// Posts the direct load to the UI thread, so the new task is created
							// and started there rather than on whatever thread delivered the
							// failure.
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									loadDataDirectly();
								}
							});
						} else {
							googleAnalytics.getDefaultTracker().sendEvent("TorrentViewActivity", "Failover",
									"Disabled", 1L);
							handleErrorResult();
						}
					}
				});

		torrentInfoTask.execute(url);
	}

	private void loadDataDirectly() {
		TorrentInfoTask torrentInfoTask = new TorrentInfoTask(this, new TorrentInfoCallback() {
			@Override
			public void onTorrentLoadComplete(Torrent torrentResult) {
				handleResults(torrentResult);
			}

			@Override
			public void onTorrentLoadFailed() {
				handleErrorResult();
			}
		});

		torrentInfoTask.execute(url);
	}

	/**
	 * Looks up the title view itself, because findViews runs only on the success path.
	 */
	private void handleErrorResult() {
		titleView = (TextView) findViewById(R.id.title);
		titleView.setText(getString(R.string.failed_to_load_torrent));
	}

	/**
	 * Order matters: torrent must be set before the download and comment helpers read it, and
	 * findViews must run before populateViewsWithData writes to the view fields. The up button is
	 * enabled only after a successful load.
	 */
	private void handleResults(Torrent torrentResult) {
		torrent = torrentResult;
		findViews();
		populateViewsWithData(torrentResult);
		downloadMainPhoto();
		downloadImages();
		populateCommentTable();
		addActionBar();
	}

	/**
	 * These preference readers all default to true when the key is unset.
	 */
	private boolean getFailoverOption() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		return prefs.getBoolean("failover_setting", true);
	}

	private boolean getProxyOption() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		return prefs.getBoolean("proxy", true);
	}

	private boolean getImageDownloadOption() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		return prefs.getBoolean("image_download", true);
	}

	/**
	 * Reports whether the mobile network could be used, not whether it carries the current
	 * connection. A missing service or missing network info yields false, which lets the extra
	 * images download.
	 */
	private boolean isMobileNetworkAvailable() {
		boolean isMobileNetworkAvailable = false;

		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivityManager != null) {
			final NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			if (networkInfo != null && networkInfo.isAvailable()) {
				isMobileNetworkAvailable = true;
			}
		}

		return isMobileNetworkAvailable;
	}

	private void downloadMainPhoto() {
		// A null or empty main address skips it. Otherwise the main photo joins the same gallery
		// list as the extra images and is not guaranteed to appear first.
		if (torrent.getImageURL() != null && !torrent.getImageURL().isEmpty()) {
			DownloadImageTask task = new DownloadImageTask(new ImageView(this),
					new DownloadImageTask.ImageDownloadCallback() {

						@Override
						public void onDownloadComplete(ImageView view, Bitmap bitmap) {
							repopulateGallery(bitmap);
						}

						@Override
						public void onDownloadFailed() {
							Log.e("TorrentViewActivity", "Failed to load main image");
							googleAnalytics.getDefaultTracker().sendException("Failed to load main image", false);
						}
					});

			task.execute(torrent.getImageURL());
		}
	}

	private void getURLFromIntent() {
		url = getIntent().getStringExtra("url");
	}

	/**
	 * Also keeps the download address for startIntent and uses the title for the action bar.
	 */
	private void populateViewsWithData(Torrent torrentResult) {
		titleView.setText(torrentResult.getTitle());
		file.setText(torrentResult.getFiles());
		seeders.setText(torrentResult.getSeeders());
		leechers.setText(torrentResult.getLeechers());
		description.setText(torrentResult.getDescription());
		type.setText(torrentResult.getType());
		uploadedBy.setText(torrentResult.getUploadedBy());
		uploaded.setText(torrentResult.getUploader());
		size.setText(torrentResult.getSize());
		downloadURL = torrentResult.getDownloadURL();
		getSupportActionBar().setTitle(torrentResult.getTitle());
	}

	private void findViews() {
		titleView = (TextView) findViewById(R.id.title);
		file = (TextView) findViewById(R.id.files);
		size = (TextView) findViewById(R.id.size);
		seeders = (TextView) findViewById(R.id.seeders);
		leechers = (TextView) findViewById(R.id.leechers);
		description = (TextView) findViewById(R.id.description);
		type = (TextView) findViewById(R.id.type);
		uploaded = (TextView) findViewById(R.id.uploaded);
		uploadedBy = (TextView) findViewById(R.id.uploadedBy);
		commentTable = (TableLayout) findViewById(R.id.commentTable);
		gallery = (Gallery) findViewById(R.id.imageView);
	}

	/**
	 * The View argument is not used. A null address shows a toast. If no app can view the address,
	 * the user is told and sent to a store page for a torrent client.
	 */
	public void startIntent(View view) {
		// The event label is the download address itself, which may be null here.
		googleAnalytics.getDefaultTracker().sendEvent("TorrentViewActivity", "Download", downloadURL, -1L);

		try {
			if (downloadURL != null) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(downloadURL)));
			} else {
				makeToast(getString(R.string.unable_to_find_download_url));
			}
		} catch (ActivityNotFoundException e) {
			googleAnalytics.getDefaultTracker().sendEvent("TorrentViewActivity", "Download", "App not found", -1L);
			makeToast(getString(R.string.unable_to_find_client));
			startUTorrentIntent();
		}
	}

	/**
	 * Opens a market details page through a market: URI.
	 */
	private void startUTorrentIntent() {
		googleAnalytics.getDefaultTracker().sendEvent("TorrentViewActivity", "Download", "No client installed", 1L);

		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.utorrent.client"));
		startActivity(intent);
	}

	private void makeToast(String message) {
		Toast.makeText(this, message, Toast.LENGTH_LONG).show();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The home (up) item closes this screen; every other item goes to the superclass.
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				return true;

			default:
				return super.onOptionsItemSelected(item);
		}
	}
}
