// Stand-in for the host map application (not part of the plug-in): hint dialog with "do not show again".
package com.galdetix.android.gui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.CheckBox;

public class d {

    public interface a {
        /** The user closed the hint. */
        void a();

        /** The hint was not shown: the user turned it off before. */
        void b();
    }

    public static void a(Context context, String title, String message, String key) {
        a(context, title, message, key, null);
    }

    /** Shows the hint unless turned off under preference key "hint." + key. */
    public static void a(Context context, String title, String message, String key,
            final a callback) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        final String pref = "hint." + key;
        if (prefs.getBoolean(pref, false)) {
            if (callback != null)
                callback.b();
            return;
        }
        final CheckBox dontShow = new CheckBox(context);
        dontShow.setText("Do not show again");
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setView(dontShow)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    if (dontShow.isChecked())
                        prefs.edit().putBoolean(pref, true).apply();
                    if (callback != null)
                        callback.a();
                })
                .show();
    }
}
