/*
 * Shared navigation steps for the transfer tests, all working on the list returned by hierarchy
 * and its adapter cast to b. Row lookups match titles exactly and scan every adapter item, not
 * only visible children. The back and drill-down loops have a fixed cap, so a missing title ends
 * the loop and leaves the failure to the caller's next lookup.
 */
package com.galdetix.android.datasync.transfer;

import static com.galdetix.android.datasync.example.JobSteps.*;

import android.view.View;
import android.widget.ListView;

import com.galdetix.android.datasync.example.HostSession;
import com.galdetix.android.hierarchy.b;

/** The transfer tests' own steps: moving through a mission's lists, rows and menus. */
final class Transfers {

    private Transfers() {
    }

    /** Goes back through the lists of the overlay manager until a row of that title shows. */
    static void backTo(HostSession.Session s, String title) throws Exception {
        // At most four steps; if the row never shows, this returns quietly and the caller's next
        // lookup fails.
        for (int depth = 0; depth < 4 && !hasRow(s, title); depth++) {
            ((b) hierarchy(s).getAdapter()).s();
            s.settle();
        }
    }

    /** Opens the mission's list (closing the dashboard hint) and downloads all of its files. */
    static void openAndDownload(HostSession.Session s, String mission) throws Exception {
        clickRow(s, mission);
        hint(s);
        downloadAll(s);
        backTo(s, "Files");
    }

    /** Opens the group, then its first sub-groups, until a row of that title shows. */
    static void reach(HostSession.Session s, String group, String title) throws Exception {
        clickRow(s, group);
        for (int depth = 0; depth < 3 && !hasRow(s, title); depth++) {
            // Always clicks position 0, so only the first sub-group at each level is opened, to a
            // depth of three.
            hierarchy(s).performItemClick(null, 0, 0);
            s.settle();
        }
    }

    static boolean hasRow(HostSession.Session s, String title) {
        b a = (b) hierarchy(s).getAdapter();
        for (int i = 0; i < a.getCount(); i++)
            if (title.equals(a.getItem(i).getTitle()))
                return true;
        return false;
    }

    /** The row of that title in the open overlay list, as the list shows it. */
    static View row(HostSession.Session s, String title) {
        ListView l = hierarchy(s);
        b a = (b) l.getAdapter();
        for (int i = 0; i < a.getCount(); i++)
            if (title.equals(a.getItem(i).getTitle()))
                return a.getView(i, null, l);
        throw new AssertionError("no row " + title);
    }

    /** Clicks the row at that position of the list in the latest dialog. */
    static void pickItem(int position) {
        ListView l = list(dialog());
        // When the position has no child view, null is passed; the click still reaches the list's
        // listener with that position and id.
        l.performItemClick(l.getChildCount() > position ? l.getChildAt(position) : null,
                position, position);
    }
}
