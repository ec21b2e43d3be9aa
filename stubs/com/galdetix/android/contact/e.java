// Stand-in for the host map application (not part of the plug-in): contact handlers, which act on a contact's connectors of the types they handle.
package com.galdetix.android.contact;

public class e {

    /** A contact as handlers see it. */
    public interface a {
    }

    public abstract static class b {

        /** Whether this handler handles connectors of the type. */
        public abstract boolean a(String type);

        /** Description. */
        public abstract String b();

        public abstract boolean a(a contact);

        /** Name shown for the action. */
        public abstract String a();

        /** Acts on the contact's connector; true when handled. */
        public abstract boolean a(String type, String contactUid, String value);

        /** A feature value for the contact; null if none. */
        public abstract Object a(String type, a contact, String key, String value);
    }
}
