/*
 * Helpers for working with the TAK Chat plugin: intent action names, an installed-and-loaded
 * check, a prompt that opens app management for the plugin, and a JID parser. parseJid splits a
 * node@domain/resource string into a Jid or throws IllegalArgumentException on malformed input.
 * isValidJid builds on it by turning any parse failure into false.
 */
package talvator.datasync;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.atak.plugins.impl.TalvaTorRegistry;
import com.galdetix.android.datasync.plugin.R;
import com.galdetix.android.update.AppMgmtActivity;
import com.galdetix.coremap.filesystem.FileSystemUtils;
import com.galdetix.coremap.log.Log;

public class TakChatUtils {

    private static final String TAG = "XmppUtils";

    // TAKChat Information
    public static final String PLUGIN_PACKAGE = "com.galdetix.android.takchat.plugin";
    public static final String PLUGIN_NAME = "TAK Chat";

    // TAKChat Intents

    /**
     * Send a conference list
     */
    public static final String ACTION_SEND_CONFERENCE_LIST = 
            "com.galdetix.android.takchat.api.SEND_CONFERENCE_LIST";

    /**
     * Request a conference list
     */
    public static final String ACTION_REQUEST_CONFERENCE_LIST = 
            "com.galdetix.android.takchat.api.REQUEST_CONFERENCE_LIST";

    /**
     * Join a chatroom
     */
    public static final String ACTION_JOIN_CHATROOM = 
            "com.galdetix.android.takchat.api.JOIN_CHATROOM";

    /**
     * Leave a chatroom
     */
    public static final String ACTION_LEAVE_CHATROOM = 
            "com.galdetix.android.takchat.api.LEAVE_CHATROOM";

    /**
     * Show an existing chat
     */
    public static final String ACTION_SHOW_CHAT = 
    		"com.galdetix.android.takchat.SHOW_CHAT";

    /**
     * Event broadcast when the total unread count has changed
     */
    public static final String ACTION_SEND_UNREAD_COUNT_CHANGED = 
            "com.galdetix.android.takchat.api.SEND_UNREAD_COUNT_CHANGED";

    /**
     * Check if the plugin is installed before attempting to interact with it.
     *
     * @return true if TAK Chat is installed and loaded.
     */
    public static boolean isPluginInstalled() {
        // The package must be installed according to the update helper and also loaded in the
        // plugin registry.
        Context ctx = DataSyncUtils.getAppContext();
        return com.galdetix.android.update.b.h(ctx,
                PLUGIN_PACKAGE)
                && TalvaTorRegistry.get().isPluginLoaded(PLUGIN_PACKAGE);
    }

    /**
     * Parse failures are logged and reported as false. A parsed JID must also have a non-empty
     * node and domain: "example.org" parses but is rejected, as is "alice@", whose domain comes
     * out empty.
     */
    public static boolean isValidJid(String jidStr) {
        Jid jid;
        try {
            jid = TakChatUtils.parseJid(jidStr);
        } catch (IllegalArgumentException ex) {
            Log.w(TAG, "Failed to parse jid: " + jidStr, ex);
            return false;
        }

        return (jid != null) && jid.hasNodeAndDomain();
    }

    public static Jid parseJid(String jid) {
        if (jid == null) {
            throw new IllegalArgumentException("Argument cannot be null.");
        }

        String domain;
        String resource;
        String node;

        int slashIndex = jid.indexOf("/");
        int atIndex = jid.indexOf("@");

        // An "@" after the first "/" belongs to the resource, so it is ignored: "host/a@b" yields
        // domain "host", resource "a@b" and no node.
        if (slashIndex > -1 && atIndex > slashIndex) {
            atIndex = -1;
        }
        if (atIndex == 0) {
            throw new IllegalArgumentException("Existing at-character at the first character of the string indicates "
                    + "that an empty node part is provided. This is illegal. Offending value: '"
                    + jid + "'");
        }
        if (slashIndex == jid.length() - 1) {
            throw new IllegalArgumentException("Existing slash at the very end of the string indicates that an empty "
                    + "resource part is provided. This is illegal. Offending value: '"
                    + jid + "'");
        }

        if (atIndex > 0) {
            node = jid.substring(0, atIndex);
        } else {
            node = null;
        }

        if (atIndex + 1 > jid.length()) {
            throw new IllegalArgumentException("JID with empty domain not valid. Offending value: '"
                    + jid + "'");
        }

        // The domain runs from just after "@" (or from the start) up to the first "/" (or to the
        // end).
        if (atIndex < 0) {
            // Non existing at char.
            if (slashIndex > 0) {
                domain = jid.substring(0, slashIndex);
            } else {
                domain = jid;
            }
        } else {
            // At char existing but maybe not in the first position.
            if (slashIndex > 0) {
                domain = jid.substring(atIndex + 1, slashIndex);
            } else {
                domain = jid.substring(atIndex + 1);
            }
        }

        if (slashIndex + 1 > jid.length() || slashIndex < 0) {
            resource = null;
        } else {
            resource = jid.substring(slashIndex + 1);
        }

        return new Jid(node, domain, resource);
    }

    /**
     * Ask user if they want to install TAK Chat
     */
    public static void showInstallPrompt() {
        // The builder is made on the calling thread and shown on the main thread. The positive
        // button casts the app context to Activity, so this relies on getAppContext returning an
        // Activity.
        final AlertDialog.Builder builder = new AlertDialog.Builder(
                DataSyncUtils.getAppContext())
                .setIcon(com.galdetix.app.m.h.xmpp_icon)
                .setTitle(
                        DataSyncUtils.getLocalizedString(R.string.mission_takchat_install))
                .setMessage(
                        DataSyncUtils.getLocalizedString(R.string.mission_takchat_notinstalled))
                .setPositiveButton(
                        DataSyncUtils.getLocalizedString(R.string.mission_takchat_search),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface,
                                    int i) {
                                // Open app management for the plugin package
                                Intent appMgmt = new Intent(
                                        DataSyncUtils.getAppContext(),
                                        AppMgmtActivity.class);
                                // The app management screen receives the plugin package and its
                                // display title as extras.
                                appMgmt.putExtra("package",
                                        PLUGIN_PACKAGE);
                                appMgmt.putExtra("packageTitle",
                                        PLUGIN_NAME);
                                ((Activity) DataSyncUtils.getAppContext())
                                        .startActivityForResult(appMgmt, 53279);
                            }
                        })
                .setNegativeButton(
                        DataSyncUtils.getLocalizedString(R.string.cancel), null);
        DataSyncUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                builder.show();
            }
        });
    }

    /**
     * Immutable holder for two strings.
     */
    public static class StringPair {
        final String first;
        final String second;

        public StringPair(String first, String second) {
            this.first = first;
            this.second = second;
        }

        public String getSecond() {
            return second;
        }

        public String getFirst() {
            return first;
        }
    }

    /**
     * Simple class to represent a jid.
     */
    public static class Jid {
        /**
         * Any of the three parts may be null, as parseJid leaves a missing node or resource null.
         */
        final String node;
        final String domain;
        final String resource;

        public Jid(String node, String domain, String resource) {
            this.node = node;
            this.domain = domain;
            this.resource = resource;
        }

        public boolean hasNodeAndDomain() {
            return !FileSystemUtils.isEmpty(node) && !FileSystemUtils.isEmpty(domain);
        }
    }
}
