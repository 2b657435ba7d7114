package com.dalrorel.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Small key-value store over the app's default preferences.
 */
public class TinyDB {
    private SharedPreferences mPreferences;

    public TinyDB(Context context) {
        // Goes through the application context, so every screen's context reaches the same default
        // preferences file.
        mPreferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    /**
     * A key that was never stored reads as false.
     */
    public boolean getBoolean(String key) {
        return mPreferences.getBoolean(key, false);
    }

    public void putBoolean(String key, boolean value) {
        // apply() writes to disk in the background and returns at once; a read right after already
        // sees the new value.
        mPreferences.edit().putBoolean(key, value).apply();
    }
}
