/*
 * Turns a tap on one of eight top-list buttons into a launch of TorrentListActivity. The view's id
 * picks a Top100Map key, an analytics event records that key's URL, and the same URL goes into the
 * intent under Constants.SEARCH_URL. That URL is a Top100Map value, so Top100Map.isQueryTop100
 * returns true for it.
 */
package com.rentebex.torrenttracker.intents;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.rentebex.torrenttracker.R;
import com.rentebex.torrenttracker.activities.TorrentListActivity;
import com.rentebex.torrenttracker.common.Constants;
import com.rentebex.torrenttracker.common.Top100Map;

/**
 * A static helper whose only state is the shared analytics field.
 */
public class Top100SearchIntent {

    /**
     * Static, reassigned on every call to startTop100Search, and read only inside that method.
     */
    private static GoogleAnalytics googleAnalytics;

    /**
     * v must be one of the listed buttons for the intent to carry a URL; any other id still starts
     * the activity, but without that extra.
     */
    public static void startTop100Search(View v, Activity activity) {
        googleAnalytics = GoogleAnalytics.getInstance(activity);
        Intent intent = new Intent(activity, TorrentListActivity.class);
        // The ids map to keys: topMoviesButton to VIDEOS, topMusicButton to AUDIO,
        // topMovies_sub_Button to MOVIES, and so on; each case sends one event with value -1 and
        // the URL as its label.
        switch(v.getId()) {
            case R.id.topMoviesButton:
                googleAnalytics.getDefaultTracker().sendEvent("Top100Intent","Top 100",
                        Top100Map.getUrlFromMap(Top100Map.VIDEOS),-1L);
                intent.putExtra(Constants.SEARCH_URL,Top100Map.getUrlFromMap(Top100Map.VIDEOS));
                break;
            case R.id.topMusicButton:
                googleAnalytics.getDefaultTracker().sendEvent("Top100Intent","Top 100",
                        Top100Map.getUrlFromMap(Top100Map.AUDIO),-1L);
                intent.putExtra(Constants.SEARCH_URL,Top100Map.getUrlFromMap(Top100Map.AUDIO));
                break;
            case R.id.topAppsButton:
                googleAnalytics.getDefaultTracker().sendEvent("Top100Intent","Top 100",
                        Top100Map.getUrlFromMap(Top100Map.APPLICATIONS),-1L);
                intent.putExtra(Constants.SEARCH_URL,Top100Map.getUrlFromMap(Top100Map.APPLICATIONS));
                break;
            case R.id.topGamesButton:
                googleAnalytics.getDefaultTracker().sendEvent("Top100Intent","Top 100",
                        Top100Map.getUrlFromMap(Top100Map.GAMES),-1L);
                intent.putExtra(Constants.SEARCH_URL,Top100Map.getUrlFromMap(Top100Map.GAMES));
                break;

            case R.id.topMovies_sub_Button:
                googleAnalytics.getDefaultTracker().sendEvent("Top100Intent","Top 100",
                        Top100Map.getUrlFromMap(Top100Map.MOVIES),-1L);
                intent.putExtra(Constants.SEARCH_URL,Top100Map.getUrlFromMap(Top100Map.MOVIES));
                break;

            case R.id.topMoivesHDButton:
                googleAnalytics.getDefaultTracker().sendEvent("Top100Intent","Top 100",
                        Top100Map.getUrlFromMap(Top100Map.MOVIESHD),-1L);
                intent.putExtra(Constants.SEARCH_URL,Top100Map.getUrlFromMap(Top100Map.MOVIESHD));
                break;

            case R.id.topTVShowsButton:
                googleAnalytics.getDefaultTracker().sendEvent("Top100Intent","Top 100",
                        Top100Map.getUrlFromMap(Top100Map.TV_SHOWS),-1L);
                intent.putExtra(Constants.SEARCH_URL,Top100Map.getUrlFromMap(Top100Map.TV_SHOWS));
                break;

            case R.id.topPCGamesButton:
                googleAnalytics.getDefaultTracker().sendEvent("Top100Intent","Top 100",
                        Top100Map.getUrlFromMap(Top100Map.PC_GAMES),-1L);
                intent.putExtra(Constants.SEARCH_URL,Top100Map.getUrlFromMap(Top100Map.PC_GAMES));
                break;

        }
        // Runs after whichever case matched, so each call starts exactly one activity.
        activity.startActivity(intent);
    }
}
