// Stand-in for the host map application (not part of the plug-in): dialog picking server groups.
package com.galdetix.android.util;

import android.app.AlertDialog;
import android.content.Context;

import com.galdetix.android.http.rest.d;

import java.util.ArrayList;
import java.util.List;

public class x {

    /** Told the groups checked when the user confirms. */
    public interface h {
        void a(List<d> selected);
    }

    private final Context context;
    private final List<d> groups;
    private final boolean[] checked;
    private h callback;

    public x(Context context, List<d> groups) {
        this.context = context;
        this.groups = new ArrayList<>(groups);
        this.checked = new boolean[groups.size()];
    }

    /** Checks these groups at first. */
    public x l(List<d> selected) {
        for (int i = 0; i < groups.size(); i++)
            checked[i] = selected.contains(groups.get(i));
        return this;
    }

    public x k(h callback) {
        this.callback = callback;
        return this;
    }

    public void m() {
        String[] names = new String[groups.size()];
        for (int i = 0; i < names.length; i++)
            names[i] = groups.get(i).a();
        new AlertDialog.Builder(context)
                .setMultiChoiceItems(names, checked, (dialog, which, isChecked) -> checked[which] = isChecked)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    List<d> ret = new ArrayList<>();
                    for (int i = 0; i < checked.length; i++)
                        if (checked[i])
                            ret.add(groups.get(i));
                    if (callback != null)
                        callback.a(ret);
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
