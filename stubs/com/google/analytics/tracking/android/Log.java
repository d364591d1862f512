// Stand-in for Google Analytics v2's logger: writes to the Android log under the tag "GAV2".
package com.google.analytics.tracking.android;

public class Log {

    static final String TAG = "GAV2";

    public static void w(String message) {
        android.util.Log.w(TAG, message);
    }
}
