// Stand-in for Google Analytics v2's EasyTracker: logs each activity start and stop.
package com.google.analytics.tracking.android;

import android.app.Activity;

public class EasyTracker {

    private static final EasyTracker INSTANCE = new EasyTracker();

    public static EasyTracker getInstance() {
        return INSTANCE;
    }

    public void activityStart(Activity activity) {
        android.util.Log.i(Log.TAG, "start " + activity.getClass().getSimpleName());
    }

    public void activityStop(Activity activity) {
        android.util.Log.i(Log.TAG, "stop " + activity.getClass().getSimpleName());
    }
}
