// Stand-in for Google Analytics v2's tracker: logs each hit and sends nothing anywhere.
package com.google.analytics.tracking.android;

public class Tracker {

    public void sendEvent(String category, String action, String label, Long value) {
        android.util.Log.i(Log.TAG, "event " + category + "/" + action + "/" + label + "/" + value);
    }

    public void sendException(String description, boolean fatal) {
        android.util.Log.i(Log.TAG, "exception " + description + (fatal ? " (fatal)" : ""));
    }
}
