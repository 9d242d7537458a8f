/*
 * Reads and writes SharedPreferences in a private file named after the calling activity's fully
 * qualified class name. One static instance is cached and reloaded whenever the caller's class
 * differs from the previous one, so values written through one activity class are not seen through
 * another. Each write opens its own editor and calls apply(), which means several puts are not
 * batched together.
 */
package com.beldavel.LLActivity.util;

import android.app.Activity;
import android.content.SharedPreferences;

import java.util.Set;

// Indirect access to preferences with caching SharedPreferences instance.
// Cache used for limiting attempts to load SharedPreferences.
// Cached instance will delete and load again in situation when save preference just run from another activity.
public final class LLCustomPreferences {
    private static String activityClassName = "";
    private static SharedPreferences sharedPreferences;

    private static synchronized SharedPreferences getSharedPreferences(Activity activity) {
        // Synchronized so that callers on other threads, such as HttpTask's background work,
        // cannot interleave the swap of the class name and the instance. A null activity throws
        // here.
        if ((sharedPreferences == null) || !activityClassName.equals(activity.getClass().getName())) {
            activityClassName = activity.getClass().getName();
            sharedPreferences = activity.getSharedPreferences(activityClassName, Activity.MODE_PRIVATE);
        }

        return sharedPreferences;
    }

    private static SharedPreferences.Editor getEditorSharedPreferences(Activity activity) {
        return getSharedPreferences(activity).edit();
    }

    public static void putInt(Activity activity, String key, int value) {
        getEditorSharedPreferences(activity).putInt(key, value).apply();
    }

    public static void putBoolean(Activity activity, String key, boolean value) {
        getEditorSharedPreferences(activity).putBoolean(key, value).apply();
    }

    public static void putString(Activity activity, String key, String value) {
        getEditorSharedPreferences(activity).putString(key, value).apply();
    }

    public static void putStringSet(Activity activity, String key, Set<String> value) {
        getEditorSharedPreferences(activity).putStringSet(key, value).apply();
    }

    public static int getInt(Activity activity, String key, int defaultValue) {
        return getSharedPreferences(activity).getInt(key, defaultValue);
    }

    public static boolean getBoolean(Activity activity, String key, boolean defaultValue) {
        return getSharedPreferences(activity).getBoolean(key, defaultValue);
    }

    public static String getString(Activity activity, String key, String defaultValue) {
        return getSharedPreferences(activity).getString(key, defaultValue);
    }

    public static Set<String> getStringSet(Activity activity, String key, Set<String> defaultValue) {
        return getSharedPreferences(activity).getStringSet(key, defaultValue);
    }

    public static void remove(Activity activity, String key) {
        getEditorSharedPreferences(activity).remove(key).apply();
    }

    public static void clear(Activity activity) {
        // Removes every key, but only from the file of the current activity class.
        getEditorSharedPreferences(activity).clear().apply();
    }
}
