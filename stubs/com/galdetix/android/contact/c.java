// Stand-in for the host map application (not part of the plug-in): a contact of the contact list (a hierarchy item).
package com.galdetix.android.contact;

import atak.core.fz;

public abstract class c extends fz {

    /** Update status of a contact. */
    public enum a {
        a, // current
        c, // stale
        d // unknown
    }

    private final String name;
    private final String uid;

    protected c(String name, String uid) {
        this.name = name;
        this.uid = uid;
    }

    @Override
    public String getUID() {
        return uid;
    }

    @Override
    public String getTitle() {
        return name;
    }

    /** Display name. */
    public String e() {
        return name;
    }

    @Override
    public Object getUserObject() {
        return this;
    }

    /** Update status; null when the contact does not track one. */
    public a h() {
        return null;
    }

    /** Unread message count; null when none is kept. */
    public Integer k() {
        return null;
    }

    public boolean isDisplayable() {
        return true;
    }
}
