// Stand-in for the host map application (not part of the plug-in): the contact list view, showing one group at a time.
package com.galdetix.android.contact;

public interface i {

    /** The group shown. */
    s i();

    /** Shows a group. */
    void a(s group);
}
