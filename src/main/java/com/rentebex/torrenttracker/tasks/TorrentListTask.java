/*
 * Fetches a search or top-100 listing off the UI thread, scrapes its result table with Jsoup into
 * TorrentListItems, and hands them to a TorrentListCallback. The URL is built from string
 * resources plus the encoded query, unless Top100Map recognises the query, in which case the query
 * itself is the URL. onPreExecute shows a cancelable progress dialog. onPostExecute dismisses it
 * and calls onLoadingComplete with the list, or onLoadingFailed when doInBackground returned null.
 */
package com.rentebex.torrenttracker.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.rentebex.torrenttracker.R;
import com.rentebex.torrenttracker.callbacks.TorrentListCallback;
import com.rentebex.torrenttracker.common.Top100Map;
import com.rentebex.torrenttracker.model.TorrentListItem;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class TorrentListTask extends AsyncTask<String, Integer, List<TorrentListItem>> {

    private ProgressDialog progressDialog;
    private Context context;
    private TorrentListCallback callback;
    private GoogleAnalytics googleAnalytics;

    public TorrentListTask(Context context, TorrentListCallback callback) {
        this.context = context;
        this.callback = callback;
        googleAnalytics = GoogleAnalytics.getInstance(context);
    }

    @Override
    protected void onPreExecute() {
        // As in the detail task, the context must be an Activity, and no dialog exists if it is
        // already finishing.
        if (!((Activity) context).isFinishing()) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(context.getString(R.string.loading_torrent_results));
            progressDialog.setCancelable(true);
            progressDialog.setIndeterminate(true);
            progressDialog.show();
        }
    }

    @Override
    protected void onPostExecute(List<TorrentListItem> torrentListItems) {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();

        // An empty list, meaning the page had no result rows, still counts as success.
        if (torrentListItems != null) {
            callback.onLoadingComplete(torrentListItems);
        } else {
            callback.onLoadingFailed();
        }

    }

    @Override
    public List<TorrentListItem> doInBackground(String... query) {
        StringBuilder searchUrl = new StringBuilder(context.getString(R.string.tpb_url));
        try {
            // URLEncoder form-encodes the query, so "foo bar" becomes "foo+bar", and the sort
            // suffix follows it.
            searchUrl.append(URLEncoder.encode(query[0], "UTF-8"));
            searchUrl.append(context.getString(R.string.top_seed_sort));
        } catch (UnsupportedEncodingException e) {
            Log.e("TorrentListTask", "Failed to encode search URL");
        }

        // For a top-100 query the URL built above is discarded and the raw, unencoded query is
        // used as the URL.
        if (Top100Map.isQueryTop100(query[0])) {
            searchUrl = new StringBuilder(query[0]);
        }
        // This stays non-null unless the connection fails or a row lacks its cells. onPostExecute
        // treats null as failure.
        List<TorrentListItem> result = new ArrayList<TorrentListItem>();
        try {
            // The raw query and the final URL are both sent as analytics events before connecting.
            googleAnalytics.getDefaultTracker().sendEvent("TorrentList", "Search Query", query[0], -1l);
            googleAnalytics.getDefaultTracker().sendEvent("TorrentList", "Search URL", searchUrl.toString(), -1l);
            //Connect using Jsoup
            Document doc = Jsoup.connect(searchUrl.toString()).get();
            Elements details = doc.select("a[class=detLink]");
            Elements uploaders = doc.select("font[class=detDesc]");
            Elements status = doc.select("[align=right]");

            // Seeder and leecher cells alternate in the right-aligned columns
            int statusIndex = 0;
            // The title links decide how many rows are built, and each row reads two status cells,
            // so row 0 takes status[0] and status[1] while row 1 takes status[2] and status[3].
            for (int i = 0; i < details.size(); i++) {
                String title = details.get(i).text();
                String url = details.get(i).attr("href");
                String fileInfo = uploaders.get(i).text();
                String seeder = status.get(statusIndex++).text();
                String leecher = status.get(statusIndex++).text();

                TorrentListItem torrentListItem =
                        new TorrentListItem(title, fileInfo, seeder, leecher, url);
                result.add(torrentListItem);
            }
        } catch (IOException | IndexOutOfBoundsException e) {
            // A failed connection, or a page with fewer uploader or status cells than title
            // links, yields null.
            result = null;
        }
        return result;
    }
}
