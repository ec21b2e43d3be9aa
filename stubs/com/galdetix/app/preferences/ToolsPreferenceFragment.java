// Stand-in for the host map application (not part of the plug-in): the host's list of tool settings pages plug-ins add to.
package com.galdetix.app.preferences;

import android.graphics.drawable.Drawable;
import android.preference.PreferenceFragment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ToolsPreferenceFragment extends PreferenceFragment {

    private static final List<a> ENTRIES = new CopyOnWriteArrayList<>();

    /** A tool's settings entry. */
    public static class a {
        final String title, summary, key;
        final Drawable icon;
        final PreferenceFragment fragment;

        public a(String title, String summary, String key, Drawable icon,
                PreferenceFragment fragment) {
            this.title = title;
            this.summary = summary;
            this.key = key;
            this.icon = icon;
            this.fragment = fragment;
        }
    }

    public static void b(a entry) {
        ENTRIES.add(entry);
    }

    /** Removes the entry with this key. */
    public static void a(String key) {
        for (a e : ENTRIES)
            if (e.key.equals(key))
                ENTRIES.remove(e);
    }
}
