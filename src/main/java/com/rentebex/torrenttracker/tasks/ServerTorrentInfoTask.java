/*
 * Fetches one torrent's details as JSON on a background thread and hands the result to a
 * TorrentInfoCallback on the UI thread. onPreExecute shows a cancelable progress dialog,
 * doInBackground sends an analytics event and calls getDataFromServer, and onPostExecute dismisses
 * the dialog and picks the success or the failure callback. The context must be an Activity, and
 * like any AsyncTask an instance runs only once.
 */
package com.rentebex.torrenttracker.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.rentebex.torrenttracker.R;
import com.rentebex.torrenttracker.callbacks.TorrentInfoCallback;
import com.rentebex.torrenttracker.model.Torrent;

import java.util.Collections;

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
 * Async task to fetch the info be the torrent (on server) based on the url.
 * Calling activity calls this task and implements the callback method to get the loaded data.
 *
 * This task also shows a progress dialog.
 */
public class ServerTorrentInfoTask extends AsyncTask<String, Integer, Torrent> {

    /**
     * Stays null when the activity was already finishing at onPreExecute, which is why
     * onPostExecute checks it.
     */
    private ProgressDialog progressDialog;
    private TorrentInfoCallback callback;
    private Context context;
    private GoogleAnalytics googleAnalytics;



    /**
     * The context is kept for the dialog, the string resources and the cast in onPreExecute; the
     * analytics instance is fetched once here.
     */
    public ServerTorrentInfoTask(Context context, TorrentInfoCallback callback) {
        this.context = context;
        this.callback = callback;
        googleAnalytics = GoogleAnalytics.getInstance(context);
    }

    @Override
    protected void onPreExecute() {

        // The cast throws ClassCastException if the context is not an Activity; no dialog is
        // created for a finishing activity.
        if (!((Activity) context).isFinishing()) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(context.getString(R.string.loading_data));
            progressDialog.setCancelable(true);
            progressDialog.setIndeterminate(true);
            progressDialog.show();
        }
    }

    @Override
    protected void onPostExecute(Torrent torrent) {
        if(progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        // A non-null torrent whose isFailed flag is set also counts as a failure, so exactly one
        // of the two callbacks runs.
        if(torrent!=null && !torrent.isFailed()) {
            callback.onTorrentLoadComplete(torrent);
        } else {
            callback.onTorrentLoadFailed();
        }
    }

    @Override
    protected Torrent doInBackground(String... params) {
        // Only the first parameter is read; calling execute with no URL throws
        // ArrayIndexOutOfBoundsException on the worker thread.
        String urlToFetch = params[0];
        googleAnalytics.getDefaultTracker().sendEvent("Server", "Query torrent", urlToFetch, 1L);
        return getDataFromServer(urlToFetch);
    }

    private Torrent getDataFromServer(final String url) {
        String baseUrl = context.getString(R.string.torrent_info_url);
        HttpHeaders requestHeaders = new HttpHeaders();
        requestHeaders.setAcceptEncoding(ContentCodingType.GZIP);
        requestHeaders.setAccept(Collections.singletonList(MediaType.APPLICATION_JSON));
        HttpEntity<?> requestEntity = new HttpEntity<Object>(requestHeaders);

        RestTemplate restTemplate = new RestTemplate();

        restTemplate.getMessageConverters().add(new GsonHttpMessageConverter());
        // The timeout resource is parsed as milliseconds and used for both connect and read; a
        // non-integer value makes parseInt throw before the try below.
        if (restTemplate.getRequestFactory() instanceof SimpleClientHttpRequestFactory) {
            ((SimpleClientHttpRequestFactory) restTemplate.getRequestFactory()).setConnectTimeout(Integer.parseInt(context.getString(R.string.server_timeout)));
            ((SimpleClientHttpRequestFactory) restTemplate.getRequestFactory()).setReadTimeout(Integer.parseInt(context.getString(R.string.server_timeout)));
        } else if (restTemplate.getRequestFactory() instanceof HttpComponentsClientHttpRequestFactory) {
            ((HttpComponentsClientHttpRequestFactory) restTemplate.getRequestFactory()).setReadTimeout(Integer.parseInt(context.getString(R.string.server_timeout)));
            ((HttpComponentsClientHttpRequestFactory) restTemplate.getRequestFactory()).setConnectTimeout(Integer.parseInt(context.getString(R.string.server_timeout)));
        }
        Torrent torrent = null;
        try {
            // The url argument fills the URI template variable of the torrent_info_url string,
            // which RestTemplate encodes; the Gson converter added above turns the JSON response
            // into a Torrent.
            ResponseEntity<Torrent> response = restTemplate.exchange(baseUrl, HttpMethod.GET, requestEntity, Torrent.class, url);
            torrent = response.getBody();
            googleAnalytics.getDefaultTracker().sendEvent("ServerInfoTask","Server info success",url,1L);
        } catch (Exception e) {
            // torrent stays null, so onPostExecute reports the failure once, on the UI thread.
            googleAnalytics.getDefaultTracker().sendEvent("ServerInfoTask","Server info failed",url,1L);
        }
        return torrent;
    }
}
