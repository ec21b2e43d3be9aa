// Stand-in for the host map application (not part of the plug-in): a dialog choosing video connections.
package com.galdetix.android.video;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.galdetix.android.maps.MapView;

import gov.tak.api.video.ConnectionEntry;

import java.util.ArrayList;
import java.util.List;

public class f {

    /** Receives the chosen connections. */
    public interface a {
        void a(List<ConnectionEntry> selected);
    }

    private final MapView mapView;

    public f(MapView mapView) {
        this.mapView = mapView;
    }

    /** Shows the connections and hands the chosen ones to the callback. */
    public void a(String title, final List<ConnectionEntry> entries,
            boolean multiSelect, final a callback) {
        String[] names = new String[entries.size()];
        for (int i = 0; i < names.length; i++)
            names[i] = entries.get(i).g();
        final boolean[] checked = new boolean[names.length];
        AlertDialog.Builder b = new AlertDialog.Builder(mapView.getContext())
                .setTitle(title);
        if (multiSelect) {
            b.setMultiChoiceItems(names, checked,
                    new DialogInterface.OnMultiChoiceClickListener() {
                        @Override
                        public void onClick(DialogInterface d, int which, boolean isChecked) {
                            checked[which] = isChecked;
                        }
                    });
        } else {
            b.setSingleChoiceItems(names, -1, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface d, int which) {
                    for (int i = 0; i < checked.length; i++)
                        checked[i] = i == which;
                }
            });
        }
        b.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                List<ConnectionEntry> selected = new ArrayList<>();
                for (int i = 0; i < checked.length; i++)
                    if (checked[i])
                        selected.add(entries.get(i));
                callback.a(selected);
            }
        });
        b.setNegativeButton(android.R.string.cancel, null);
        b.show();
    }
}
