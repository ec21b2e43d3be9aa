// Stand-in for the host map application (not part of the plug-in): the host's shared preferences.
package com.galdetix.android.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class a {

    private static a instance;

    private final Context app;
    private final SharedPreferences prefs;

    private a(Context context) {
        app = context;
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /** The preferences of the context's application (one instance per application). */
    public static synchronized a a(Context context) {
        Context app = context.getApplicationContext() != null
                ? context.getApplicationContext() : context;
        if (instance == null || instance.app != app)
            instance = new a(app);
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
