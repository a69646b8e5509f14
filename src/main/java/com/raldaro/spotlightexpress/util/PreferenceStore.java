/*
 * Wraps one private SharedPreferences file behind a process-wide singleton. The first getInstance
 * call fixes the file name, and later calls return that same instance whatever storeName they
 * pass. Every put is applied at once, so the value is visible in memory immediately and written to
 * disk in the background.
 */
package com.raldaro.spotlightexpress.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceStore {
    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;
    private static PreferenceStore instance;

    private PreferenceStore(Context context, String storeName) {
        this.prefs = context.getSharedPreferences(storeName, Context.MODE_PRIVATE);
        // One editor is created up front and reused by every put.
        editor = prefs.edit();
        editor.apply();
    }

    public static PreferenceStore getInstance(Context context, String storeName) {
        if (instance == null) {
            instance = new PreferenceStore(context, storeName);
        }
        return instance;
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return prefs.getBoolean(key, defaultValue);
    }

    public int getInt(String key) {
        // Missing keys read as 0 here and as null from getString.
        return prefs.getInt(key, 0);
    }

    public String getString(String key) {
        return prefs.getString(key, null);
    }

    public void putInt(String key, int value) {
        if (editor == null) editor = prefs.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    public void putString(String key, String value) {
        if (editor == null) editor = prefs.edit();
        editor.putString(key, value);
        editor.apply();
    }

    public void putBoolean(String key, boolean value) {
        if (editor == null) editor = prefs.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }
}
