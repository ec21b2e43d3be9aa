// Stand-in for the host map application (not part of the plug-in): the host's shared preferences.
package com.galdetix.android.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class a {

    private static a instance;

    private final SharedPreferences prefs;

    private a(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static synchronized a a(Context context) {
        if (instance == null)
            instance = new a(context.getApplicationContext() != null
                    ? context.getApplicationContext() : context);
        return instance;
    }

    public void a(SharedPreferences.OnSharedPreferenceChangeListener l) {
        prefs.registerOnSharedPreferenceChangeListener(l);
    }

    public void b(SharedPreferences.OnSharedPreferenceChangeListener l) {
        prefs.unregisterOnSharedPreferenceChangeListener(l);
    }

    public boolean a(String key, boolean fallback) {
        return prefs.getBoolean(key, fallback);
    }

    public void a(String key, Boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }
}
