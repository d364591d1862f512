/*
 * Fetches a list of torrents as JSON on a background thread and reports it to a
 * TorrentListCallback on the UI thread, either as a list or as a failure. The argument is either
 * one of the Top100Map URLs, sent as a category key to the top-100 endpoint, or any other string,
 * sent as a query to the search endpoint. The progress dialog, the Activity cast and the timeout
 * setup mirror ServerTorrentInfoTask.
 */
package com.rentebex.torrenttracker.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.common.collect.Lists;
import com.rentebex.torrenttracker.R;
import com.rentebex.torrenttracker.callbacks.TorrentListCallback;
import com.rentebex.torrenttracker.common.Top100Map;
import com.rentebex.torrenttracker.model.TorrentListItem;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.springframework.http.ContentCodingType;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;
import org.springframework.http.client.SimpleClientHttpRequestFactory;
import org.springframework.http.converter.json.GsonHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

/**
 * Async task to fetch the search results based on the query used
 * Calling activity calls this task and implements the callback method to get the loaded data.
 *
 * This task also shows a progress dialog.
 */
public class ServerTorrentListTask extends AsyncTask<String, Integer, List<TorrentListItem>> {

    /**
     * Null if the activity was finishing when the task began.
     */
    private ProgressDialog progressDialog;
    private GoogleAnalytics googleAnalytics;
    private Context context;
    private TorrentListCallback callback;

    public ServerTorrentListTask(Context context, TorrentListCallback callback) {
        this.context = context;
        this.callback = callback;
        googleAnalytics = GoogleAnalytics.getInstance(context);
    }

    @Override
    protected void onPreExecute() {
        // Requires the context to be an Activity; unlike the info task, this dialog keeps the
        // default cancelable setting.
        if(!((Activity)context).isFinishing()) {
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(context.getString(R.string.loading_torrent_search));
        progressDialog.setIndeterminate(true);
        progressDialog.show();
        }

    }

    @Override
    protected void onPostExecute(List<TorrentListItem> torrentListItems) {
        if(progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        // getDataFromServer returns null for a failed request.
        if(torrentListItems!=null) {
            // An empty array from the server arrives here as an empty list, so callers see success
            // with no items, not a failure.
            callback.onLoadingComplete(torrentListItems);
        } else {
            callback.onLoadingFailed();
        }
    }


    @Override
    protected List<TorrentListItem> doInBackground(String... params) {
        // Only params[0] is read and passed on unchanged; getDataFromServer picks the endpoint by
        // matching it against Top100Map.
        String urlToFetch = params[0];

        googleAnalytics.getDefaultTracker().sendEvent("Server", "List search", urlToFetch, 1L);
            return getDataFromServer(urlToFetch);

    }

    private List<TorrentListItem> getDataFromServer(final String url) {
        // Default search endpoint; replaced by the top-100 endpoint when the argument matches a
        // top-list URL.
        String urlToUse = context.getString(R.string.query_url);
        HttpHeaders requestHeaders = new HttpHeaders();
        requestHeaders.setAcceptEncoding(ContentCodingType.GZIP);
        requestHeaders.setAccept(Collections.singletonList(MediaType.APPLICATION_JSON));
        HttpEntity<?> requestEntity = new HttpEntity<Object>(requestHeaders);

        RestTemplate restTemplate = new RestTemplate();

        restTemplate.getMessageConverters().add(new GsonHttpMessageConverter());
        // The timeout resource is parsed as milliseconds for connect and read; a non-integer value
        // throws before the try and never reaches the failure callback.
        if (restTemplate.getRequestFactory() instanceof SimpleClientHttpRequestFactory) {
            ((SimpleClientHttpRequestFactory) restTemplate.getRequestFactory()).setConnectTimeout(Integer.parseInt(context.getString(R.string.server_timeout)));
            ((SimpleClientHttpRequestFactory) restTemplate.getRequestFactory()).setReadTimeout(Integer.parseInt(context.getString(R.string.server_timeout)));
        } else if (restTemplate.getRequestFactory() instanceof HttpComponentsClientHttpRequestFactory) {
            ((HttpComponentsClientHttpRequestFactory) restTemplate.getRequestFactory()).setReadTimeout(Integer.parseInt(context.getString(R.string.server_timeout)));
            ((HttpComponentsClientHttpRequestFactory) restTemplate.getRequestFactory()).setConnectTimeout(Integer.parseInt(context.getString(R.string.server_timeout)));

        }
        // Starts empty; a failed request returns null instead.
        List<TorrentListItem> result = Lists.newArrayList();
        try {
            ResponseEntity<TorrentListItem[]> response;
            // For example, the MOVIES URL matches, getKeyFromMap returns "movies", and that key,
            // not the URL, fills the template variable of top100_url; any non-matching string goes
            // to query_url as it is.
            if(Top100Map.isQueryTop100(url)) {
                googleAnalytics.getDefaultTracker().sendEvent("Server List Task", "Top 100 search", url, 1L);
                final String category = Top100Map.getKeyFromMap(url);
                urlToUse = context.getString(R.string.top100_url);
                response = restTemplate.exchange(urlToUse, HttpMethod.GET, requestEntity, TorrentListItem[].class, category);
            } else {
                googleAnalytics.getDefaultTracker().sendEvent("Server List Task", "Server query success", url, 1L);
                response = restTemplate.exchange(urlToUse, HttpMethod.GET, requestEntity, TorrentListItem[].class, url);
            }
            // Gson converts the JSON array body to TorrentListItem[], and its items are copied
            // into the result in server order.
            result.addAll(Arrays.asList(response.getBody()));
        } catch (Exception e) {
                // Any failure, including a timeout or an HTTP error status, is reported once, by
                // onPostExecute on the UI thread.
                googleAnalytics.getDefaultTracker().sendEvent("Server List Task", "Server query failed", url, 1L);
                // null, not an empty list, marks failure, so onPostExecute can tell an error from
                // zero results.
                result = null;
        }
        return result;
    }
}
