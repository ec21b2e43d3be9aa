// Stand-in for the host map application (not part of the plug-in): a group of contacts.
package com.galdetix.android.contact;

import com.galdetix.android.hierarchy.d;

import java.util.ArrayList;
import java.util.List;

public class s extends c {

    /** Icon URI of the group. */
    protected String t;

    private final List<com.galdetix.android.contact.c> members = new ArrayList<>();

    public s(String uid, String name) {
        super(name, uid);
    }

    /** The members, with the members of member groups too when recursive. */
    public synchronized List<com.galdetix.android.contact.c> f(boolean recursive) {
        List<com.galdetix.android.contact.c> ret = new ArrayList<>();
        for (com.galdetix.android.contact.c m : members) {
            ret.add(m);
            if (recursive && m instanceof s)
                ret.addAll(((s) m).f(true));
        }
        return ret;
    }

    /** Adds members, one per uid (one added again replaces the one held); refreshes if shown. */
    public void c(List<com.galdetix.android.contact.c> add) {
        synchronized (this) {
            for (com.galdetix.android.contact.c m : add) {
                members.removeIf(o -> o.getUID().equals(m.getUID()));
                members.add(m);
            }
        }
        if (filter != null)
            refresh(filter);
    }

    /** Removes members, then refreshes if the group is shown. */
    public void d(List<com.galdetix.android.contact.c> remove) {
        synchronized (this) {
            members.removeAll(remove);
        }
        if (filter != null)
            refresh(filter);
    }

    @Override
    public String getIconUri() {
        return t;
    }

    @Override
    protected void refreshImpl() {
        List<d> items = new ArrayList<>(f(false));
        sortItems(items);
        updateChildren(items);
    }
}
