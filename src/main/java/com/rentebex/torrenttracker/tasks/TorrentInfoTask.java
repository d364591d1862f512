/*
 * Fetches one torrent's detail page on a background thread, scrapes it with Jsoup into a Torrent,
 * and reports the outcome to a TorrentInfoCallback on the UI thread. onPreExecute shows a
 * non-cancelable progress dialog. doInBackground fills the Torrent from the picture, title, magnet
 * link, two detail columns, description and comments. onPostExecute dismisses the dialog and picks
 * the success or failure callback. Network and parsing exceptions set the Torrent's failed flag
 * instead of propagating, so onPostExecute is where every failure is routed.
 */
package com.rentebex.torrenttracker.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.rentebex.torrenttracker.callbacks.TorrentInfoCallback;
import com.rentebex.torrenttracker.model.CommentListItem;
import com.rentebex.torrenttracker.model.Torrent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class TorrentInfoTask extends AsyncTask<String, Integer, Torrent> {

    private static final String TAG = TorrentListTask.class.getSimpleName();

    private ProgressDialog dialog;
    private Context context;
    private TorrentInfoCallback callback;
    private GoogleAnalytics googleAnalytics;

    public TorrentInfoTask(Context context, TorrentInfoCallback callback) {
        this.context = context;
        this.callback = callback;
        googleAnalytics = GoogleAnalytics.getInstance(context);
    }

    @Override
    protected void onPreExecute() {
        // The context must be an Activity or this cast throws; if the activity is finishing no
        // dialog is created, which is why onPostExecute checks the dialog for null.
        if (!((Activity) context).isFinishing()) {
            dialog = new ProgressDialog(context);
            dialog.setMessage("Loading data from PirateBay");
            dialog.setCancelable(false);
            dialog.setIndeterminate(true);
            dialog.show();
        }
    }

    @Override
    protected void onPostExecute(Torrent torrent) {
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();

        if (torrent != null && !torrent.isFailed()) {
            callback.onTorrentLoadComplete(torrent);
        } else {
            callback.onTorrentLoadFailed();
        }
    }

    @Override
    public Torrent doInBackground(String... params) {
        // params[0] is a site-relative path appended directly to the fixed host below, so it is
        // expected to begin with a slash.
        googleAnalytics.getDefaultTracker().sendEvent("TorrentInfoTask", "Loading torrent info", params[0], -1l);
        String url = params[0];
        Torrent torrent = new Torrent();
        List<String> imageLinks = new ArrayList<String>();
        try {
            Document document = Jsoup.connect("http://thepiratebay.sx" + url).get();

            Elements images = document.select("[title=picture]");

            // The picture is taken only when exactly one element has title=picture; zero or
            // several leave the image URL unset.
            if (images != null && images.size() == 1) {
                torrent.setImageURL(images.get(0).attr("src"));
            }

            Element titleElem = document.getElementById("title");
            if (titleElem != null) {
                torrent.setTitle(titleElem.text());
            }

            Elements magnet = document.select("[href^=magnet:]");
            if (magnet != null && magnet.size() > 0) {
                torrent.setDownloadURL(magnet.get(0).attr("href"));
            }

            // Labels and their values are children of the first .col1 and .col2 elements; a
            // missing column yields null and is skipped, so the Torrent simply lacks those fields.
            Elements detailList = getChildrenOfFirstMatch(document, ".col1");
            if (detailList != null) populateFields(torrent, detailList);
            Elements secondDetails = getChildrenOfFirstMatch(document, ".col2");
            if (secondDetails != null) populateFields(torrent, secondDetails);

            Elements details = document.select(".nfo");
            Elements anchors = details.select("a");
            // The suffix checks are case-sensitive, so a link ending in ".JPG" is not collected.
            for (Element anchor : anchors) {
                String href = anchor.attr("href");
                if (href != null && (href.endsWith(".jpg") || href.endsWith(".png"))) {
                    imageLinks.add(href);
                }
            }
            // Removing the anchors from the document before reading its text keeps link text out
            // of the description.
            anchors.remove();
            torrent.setDescription(details.text());

            List<CommentListItem> commentList = new ArrayList<CommentListItem>();
            // Comment bodies and commenter names are selected separately and paired by index; if a
            // comment lacks a byline link, commenters.get(i) throws and the generic catch marks
            // the whole torrent failed.
            Elements commentSelect = document.select("div[id^=comment-]");
            Elements comments = commentSelect.select(".comment");
            Elements commenters = commentSelect.select(".byline a");
            for (int i = 0; i < comments.size(); i++) {
                CommentListItem commentListItem = new CommentListItem(comments.get(i).text(), commenters.get(i).text());
                commentList.add(commentListItem);
            }
            torrent.setImageLinks(imageLinks);
            torrent.setComments(commentList);

        } catch (IOException e) {
            Log.e(TAG, "Failed to contact PirateBay");
            // The Torrent is still returned with the flag set, so onPostExecute sends it to
            // onTorrentLoadFailed.
            torrent.setFailed(true);
        } catch (Exception e) {
            Log.e(TAG, "Failed during parsing");
            torrent.setFailed(true);
        }

        return torrent;
    }

    /**
     * Returns the children of the first element matching the selector, or null when nothing
     * matches.
     */
    private Elements getChildrenOfFirstMatch(Document document, String selector) {
        Elements select = document.select(selector);
        Elements elements = null;
        if (select.size() > 0) {
            Element first = select.get(0);
            elements = first.children();
        }
        return elements;
    }

    private void populateFields(Torrent torrent, Elements detailList) {
        // Each element whose text equals a label, ignoring case, hands its next sibling's text to
        // the matching setter; for example a "Seeders:" cell followed by "42" sets seeders to
        // "42". A label with no next sibling gives null here, and the resulting exception fails
        // the whole load.
        for (int i = 0; i < detailList.size(); i++) {
            Element currentElem = detailList.get(i);
            if (currentElem.text().equalsIgnoreCase("type:")) {
                Element nextElem = currentElem.nextElementSibling();
                torrent.setType(nextElem.text());
            }
            if (currentElem.text().equalsIgnoreCase("files:")) {
                Element nextElem = currentElem.nextElementSibling();
                torrent.setFiles(nextElem.text());
            }
            if (currentElem.text().equalsIgnoreCase("size:")) {
                Element nextElem = currentElem.nextElementSibling();
                torrent.setSize(nextElem.text());
            }
            if (currentElem.text().equalsIgnoreCase("Uploaded:")) {
                Element nextElem = currentElem.nextElementSibling();
                torrent.setUploader(nextElem.text());
            }


            if (currentElem.text().equalsIgnoreCase("By:")) {
                Element nextElem = currentElem.nextElementSibling();
                torrent.setUploadedBy(nextElem.text());
            }
            if (currentElem.text().equalsIgnoreCase("Seeders:")) {
                Element nextElem = currentElem.nextElementSibling();
                torrent.setSeeders(nextElem.text());
            }
            if (currentElem.text().equalsIgnoreCase("Leechers:")) {
                Element nextElem = currentElem.nextElementSibling();
                torrent.setLeechers(nextElem.text());
            }
        }
    }
}
