// Stand-in for the host map application (not part of the plug-in): a way to reach a contact through a plug-in (an intent action).
package com.galdetix.android.contact;

public class v {

    /** Connection type of plug-in connectors. */
    public static final String TYPE = "connector.plugin";

    private final String action;

    /** action: the intent action the contact list sends when the connector is used. */
    public v(String action) {
        this.action = action;
    }

    public String getAction() {
        return action;
    }

    public String getType() {
        return TYPE;
    }

    /** Icon URI; null for the default. */
    public String d() {
        return null;
    }
}
