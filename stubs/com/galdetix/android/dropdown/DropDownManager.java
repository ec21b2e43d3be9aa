// Stand-in for the host map application (not part of the plug-in): keeps the open drop-downs, hides, restores and closes them.
package com.galdetix.android.dropdown;

import java.util.ArrayList;
import java.util.List;

public class DropDownManager {

    private static final DropDownManager INSTANCE = new DropDownManager();

    private final List<DropDownReceiver> open = new ArrayList<>();

    public static DropDownManager a() {
        return INSTANCE;
    }

    synchronized void a(DropDownReceiver r) {
        if (!open.contains(r))
            open.add(r);
    }

    synchronized void b(DropDownReceiver r) {
        open.remove(r);
    }

    private synchronized List<DropDownReceiver> snapshot() {
        return new ArrayList<>(open);
    }

    /** Closes every open drop-down. */
    public void e() {
        for (DropDownReceiver r : snapshot())
            r.closeDropDown();
    }

    /** The device's back button: the drop-down shown last handles it, or closes. */
    public boolean back() {
        List<DropDownReceiver> shown = snapshot();
        if (shown.isEmpty())
            return false;
        DropDownReceiver r = shown.get(shown.size() - 1);
        if (!r.onBackButtonPressed())
            r.closeDropDown();
        return true;
    }

    /** Hides the open drop-downs. */
    public void g() {
        for (DropDownReceiver r : snapshot())
            r.setHidden(true);
    }

    /** Shows the hidden drop-downs again. */
    public void h() {
        for (DropDownReceiver r : snapshot())
            r.setHidden(false);
    }
}
