package com.rentebex.torrenttracker.common;

import android.app.Activity;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Log;

/**
 * Google Analytics helper class
 */
public class Analytics {

    /**
     * Fire easy tracker start tracking for the activity
     * @param activity the active acitivity
     */
    public static final void startEasyTrack(Activity activity) {
        // Failures are only logged, so an analytics problem never breaks the activity lifecycle
        // call that invoked this.
        try {
            EasyTracker.getInstance().activityStart(activity);
        } catch (Exception e) {
            Log.w("Failed to start easy track for activity");
        }
    }

    /**
     * Fire easy tracker stop tracking for the activity
     * @param activity the active acitivity
     */
    public static final void stopEasyTrack(Activity activity) {
        // As with start, any exception is logged and swallowed.
        try {
            EasyTracker.getInstance().activityStop(activity);
        } catch (Exception e) {
            Log.w("Failed to start easy track for activity");
        }
    }
}
