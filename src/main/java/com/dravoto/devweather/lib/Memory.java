/*
 * Static helpers that get and put string and long values in the app's default SharedPreferences.
 * Every call looks the preferences up again from the given context, and the class keeps no state
 * of its own.
 */
package com.dravoto.devweather.lib;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Reads and writes the default SharedPreferences, the store that the settings screen shows.
 */
public class Memory {

    public static String getString(Context context, String key, String defaultValue) {

        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, defaultValue);
    }

    public static void setString(Context context, String key, String value) {

        // apply() writes to disk in the background. A read made right afterwards through the same
        // default preferences already sees the new value in memory.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).apply();
    }

    public static long getLong(Context context, String key, long defaultValue) {

        return PreferenceManager.getDefaultSharedPreferences(context).getLong(key, defaultValue);
    }

    public static void setLong(Context context, String key, long value) {

        PreferenceManager.getDefaultSharedPreferences(context).edit().putLong(key, value).apply();
    }
}
