/*
 * Wraps the default SharedPreferences in overloads chosen by the type of the default value or the
 * new value: boolean, String or int.
 */
package com.alpha.couple.zipper.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Reads and writes the app's settings in its default SharedPreferences, under the string keys the
 * activities use.
 */
@SuppressWarnings("deprecation")
public class PrefUtils {

    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static boolean getPref(Context context, String key, boolean defValue) {
        // Reading a key with a different type than it was written with throws ClassCastException,
        // so each key must keep one type across all callers.
        return prefs(context).getBoolean(key, defValue);
    }

    public static String getPref(Context context, String key, String defValue) {
        // With a null default this returns null for a missing key, which DualPhotoActivity uses to
        // test whether a photo is stored.
        return prefs(context).getString(key, defValue);
    }

    public static int getPref(Context context, String key, int defValue) {
        return prefs(context).getInt(key, defValue);
    }

    public static void setPref(Context context, String key, boolean value) {
        // apply() updates memory at once and writes to disk in the background, so a read right
        // after the write sees the new value.
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static void setPref(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static void setPref(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }
}
