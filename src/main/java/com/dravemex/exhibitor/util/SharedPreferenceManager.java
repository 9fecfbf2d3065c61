/*
 * Static helpers for strings and booleans over the app's default SharedPreferences. Every call
 * looks the preferences up again from the Context it is given, so no instance or state is kept.
 */
package com.dravemex.exhibitor.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Reads and writes the app's default SharedPreferences file.
 */
public class SharedPreferenceManager {

    private static SharedPreferences getPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static String readFromPreference(Context context, String key, String defaultValue) {
        return getPreferences(context).getString(key, defaultValue);
    }

    public static void saveToPreference(Context context, String key, String value) {
        // apply updates memory at once and writes to disk in the background. A read right after
        // sees the new value, but no write failure is reported.
        getPreferences(context).edit().putString(key, value).apply();
    }

    /**
     * False when the key was never saved.
     */
    public static boolean readBooleanFromPreference(Context context, String key) {
        return getPreferences(context).getBoolean(key, false);
    }

    public static void saveBooleanToPreference(Context context, String key, boolean value) {
        // Uses the same apply behaviour as saveToPreference.
        getPreferences(context).edit().putBoolean(key, value).apply();
    }
}
