// Stand-in for the Flurry analytics SDK: the members the app calls, doing nothing but logging.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public final class FlurryAgent {
    private static final String TAG = "FlurryAgent";

    private FlurryAgent() {
    }

    public static void setUseHttps(boolean useHttps) {
    }

    /**
     * This only logs the context under the FlurryAgent tag and ignores the key, unlike the Flurry
     * SDK, which starts a reported analytics session; SparksSessionTest reads these lines.
     */
    public static void onStartSession(Context context, String apiKey) {
        Log.d(TAG, "onStartSession " + context);
    }

    public static void onEndSession(Context context) {
        Log.d(TAG, "onEndSession " + context);
    }

    public static void onPageView() {
    }

    public static void setReportLocation(boolean reportLocation) {
    }

    public static void logEvent(String eventId) {
        Log.d(TAG, "logEvent " + eventId);
    }

    public static void logEvent(String eventId, Map<String, String> parameters) {
        Log.d(TAG, "logEvent " + eventId + " " + parameters);
    }

    public static void logEvent(String eventId, boolean timed) {
        Log.d(TAG, "logEvent " + eventId + " timed=" + timed);
    }

    public static void endTimedEvent(String eventId) {
        Log.d(TAG, "endTimedEvent " + eventId);
    }

    public static void endTimedEvent(String eventId, Map<String, String> parameters) {
        Log.d(TAG, "endTimedEvent " + eventId + " " + parameters);
    }

    public static void setLocation(float latitude, float longitude) {
        Log.d(TAG, "setLocation " + latitude + "," + longitude);
    }
}
