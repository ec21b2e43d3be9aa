/*
 * Turns send-to-mission broadcasts into a DataSyncSender payload and routes it either to a new
 * mission or to an existing feed picked from the contact list, and it also keeps feed contacts in
 * step with the feed repository. The constructor builds the MissionsList, fills it from
 * FeedDatabase and then registers for FeedRepository2 callbacks, which dispose later removes. Feed
 * callbacks funnel into updateFeeds or removeFeeds. Both change n.a() and the MissionsList
 * together. onReceive gathers UIDs, files, CoT events, manifests and video connections from intent
 * extras, rejects an empty payload, and then dispatches on contactUID.
 */
package com.galdetix.android.datasync.contact;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import atak.core.akb;

import talvator.datasync.MissionsList;
import talvator.datasync.DataSyncSender;
import talvator.datasync.DataSyncUtils;
import talvator.datasync.FeedDatabase;
import talvator.datasync.FeedRepository2;
import talvator.datasync.FeedContact;

import com.galdetix.android.contact.n;
import com.galdetix.android.contact.s;
import com.galdetix.android.datasync.plugin.R;
import com.galdetix.android.filesharing.android.service.AndroidFileInfo;
import com.galdetix.android.filesharing.android.service.c;
import com.galdetix.android.filesystem.ResourceFile;
import com.galdetix.android.ipc.AtakBroadcast;
import com.galdetix.android.missionapi.model.json.Feed;
import com.galdetix.android.missionpackage.file.MissionPackageManifest;
import com.galdetix.coremap.cot.event.CotDetail;
import com.galdetix.coremap.cot.event.CotEvent;
import com.galdetix.coremap.filesystem.FileSystemUtils;
import com.galdetix.coremap.log.Log;

import gov.tak.api.video.ConnectionEntry;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Receiver for send to mission actions that use the contact list
 */
public class DataSyncContactReceiver extends BroadcastReceiver implements
        FeedRepository2.FeedListener, akb {

    private static final String TAG = "DataSyncContactReceiver";

    /**
     * Registered in createIntentFilter; onReceive also reads uid, targetsUID, filepath, mimeType,
     * quiet, CoT event and manifest extras for it.
     */
    public static final String SEND_TO_MISSION_ACTION = "com.galdetix.android"
            + ".datasync.SEND_TO_MISSION";

    /**
     * Receives every non-empty payload: through submitPayload for "new-mission", or through
     * sendToFeed for a resolved feed.
     */
    private final DataSyncSender missionSender;
    /**
     * Created in the constructor and cast to s in updateFeeds and removeFeeds, where d takes the
     * removed contacts and c the added ones.
     */
    private final MissionsList contactList;

    public DataSyncContactReceiver(Context context,
            DataSyncSender missionSender) {
        // contactList must exist before updateFeeds runs, since updateFeeds casts and updates it;
        // the listener is added only after this initial fill.
        this.missionSender = missionSender;

        // Create contact group handler
        n contacts = n.a();
        contactList = new MissionsList(context);
        contacts.b(contactList);

        // Add the list of feeds into the mission contact list
        updateFeeds(FeedDatabase.getInstance().getFeeds());

        // Keep this up to date every time we refresh the feeds list
        FeedRepository2.getInstance().addListener(this);
    }

    /**
     * Add a feed to the list of contacts
     *
     * @param feeds Feed objects
     */
    private void updateFeeds(List<Feed> feeds) {
        // Each feed becomes a FeedContact only when it is subscribed on the server and passes
        // hasPermission(2); any other feed is looked up by UID and dropped if it was registered.
        // For example, an update for a feed that is now unsubscribed removes its contact. A null
        // lookup means nothing to remove. Both batches go to contactList after the loop, removals
        // before additions.
        List<com.galdetix.android.contact.c> add = new ArrayList<>(feeds.size());
        List<com.galdetix.android.contact.c> remove = new ArrayList<>();
        for (Feed f : feeds) {
            if (f.isSubscribedOnServer() && f.hasPermission(2)) {
                com.galdetix.android.contact.c c = new FeedContact(f);
                n.a().b(c);
                add.add(c);
            } else {
                com.galdetix.android.contact.c c = n.a()
                        .b(f.getUid());
                if (c != null) {
                    n.a().c(c);
                    remove.add(c);
                }
            }
        }
        ((s) contactList).d(remove);
        ((s) contactList).c(add);
    }

    /**
     * Creates the contact list intent filter
     *
     * @return DocumentedIntentFilter object
     */
    public AtakBroadcast.DocumentedIntentFilter createIntentFilter() {
        AtakBroadcast.DocumentedIntentFilter intentFilter = new AtakBroadcast.DocumentedIntentFilter();
        // The description text lists the extras that onReceive reads for this action.
        intentFilter.a(SEND_TO_MISSION_ACTION,
                "Send item to mission through contacts:"
                        + "\ncontactUID: Mission UID"
                        + "\ntargetUID: Map item UID");
        // Handled in onReceive to show or hide the MissionsList when the send list opens.
        intentFilter.a("mil.arl.atak.CONTACT_LIST",
                "Contacts send list opened");
        return intentFilter;
    }

    /**
     * Undoes the constructor: removes the "DataSyncMissionsList" entry by name, then the
     * FeedContact entries, and finally the repository listener.
     */
    @Override
    public void dispose() {
        // Remove this group handler
        n.a()
                .a("DataSyncMissionsList");

        // Remove all dynamic mission contacts
        for (com.galdetix.android.contact.c c : (List<com.galdetix.android.contact.c>) (List) n
                .a().c()) {
            // Only FeedContact entries are removed; every other entry returned by n.a().c() stays.
            if (c instanceof FeedContact) {
                n.a().c(c);
            }
        }

        // Stop listening for mission updates
        FeedRepository2.getInstance().removeListener(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();
        if (action == null) {
            return;
        }

        if (SEND_TO_MISSION_ACTION.equals(action)) {
            final String contactUID = intent
                    .getStringExtra("contactUID");

            // contactUID is required; it is either the "new-mission" marker or a UID looked up
            // with n.a().b.
            if (FileSystemUtils.isEmpty(contactUID)) {
                return;
            }

            String uid = intent
                    .getStringExtra("uid");

            String targetUID = intent
                    .getStringExtra("targetUID");

            String[] targetsUID = intent
                    .getStringArrayExtra("targetsUID");

            CotEvent cotEvent = intent
                    .getParcelableExtra("com.galdetix.contact.CotEvent");

            Serializable cotEvents = intent
                    .getSerializableExtra(
                            "com.galdetix.contact.MultipleCotEvents");

            String filepath = intent
                    .getStringExtra("filepath");

            // Build sending payload
            DataSyncSender.SendPayload payload = new DataSyncSender.SendPayload();

            // Pass along the target and UID of the original item for mapping
            if (!FileSystemUtils.isEmpty(targetUID))
                payload.uids.add(targetUID);
            if (!FileSystemUtils.isEmpty(uid))
                payload.uids.add(uid);
            if (!FileSystemUtils.isEmpty(targetsUID))
                payload.uids.addAll(Arrays.asList(targetsUID));

            // Add single file payload
            if (!FileSystemUtils.isEmpty(filepath)) {
                // Without a mimeType the file is still keyed by its path, but with a null
                // ResourceFile value.
                ResourceFile rf = null;

                String mimeType = intent
                        .getStringExtra("mimeType");

                if (!FileSystemUtils.isEmpty(mimeType)) {
                    rf = new ResourceFile(filepath, mimeType, "");
                }
                payload.files.put(filepath, rf);
            }

            // Combine the CotEvents into a single set
            Set<CotEvent> cotEventSet = new HashSet<>();
            // Gathering into a HashSet means an event given both singly and in the list is kept
            // once when the two are equal.
            if (cotEvent != null) {
                cotEventSet.add(cotEvent);
            }
            // Only an ArrayList extra is read, and any element that is not a CotEvent is skipped.
            if (cotEvents instanceof ArrayList<?>) {
                ArrayList<?> objs = (ArrayList<?>) cotEvents;
                for (Object o : objs) {
                    if (o instanceof CotEvent) {
                        cotEventSet.add((CotEvent) o);
                    }
                }
            }

            // Add pre-configured manifest
            MissionPackageManifest manifest = intent
                    .getParcelableExtra("MissionPackageManifest");
            // The intent's manifest is added before any manifests that loadManifest finds from
            // events below.
            if (manifest != null)
                payload.addManifest(manifest);

            // Put CotEvents into our sending payload
            for (CotEvent cotEvent1 : cotEventSet) {

                // Invalid events contribute nothing to the payload.
                if (cotEvent1 == null || !cotEvent1.isValid()) {
                    continue;
                }

                // Attempt to attach any file content specified in the event
                String type = cotEvent1.getType();
                // A "b-f-t-r" event whose manifest cannot be found adds nothing at all, not even
                // its UID.
                if (type.equals("b-f-t-r")) {
                    MissionPackageManifest m = loadManifest(cotEvent1);
                    if (m != null) {
                        payload.addManifest(m);
                    }
                }

                // Handle video connection entries
                else if (type.equals("b-i-v")) {
                    // New video stream shared, create a connection for it
                    ConnectionEntry entry = DataSyncUtils
                            .parseConnectionEntry(cotEvent1);
                    if (entry == null)
                        continue;

                    // Each parsable "b-i-v" event becomes a connection rather than a UID.
                    payload.connections.add(entry);
                }

                // Use all other UIDs
                else {
                    payload.uids.add(cotEvent1.getUID());
                }
            }

            // Sending quietly - ok
            payload.extras.putBoolean("quiet",
                    intent.getBooleanExtra("quiet", false));

            // The toast is shown here even when the quiet extra is set.
            if (payload.isEmpty()) {
                DataSyncUtils.showToastResource(
                        R.string.content_unsupported_msg);
                return;
            }

            // Any UID other than "new-mission" that does not resolve to a FeedContact (null or
            // another contact type) ends here with no send and no message.
            if (contactUID.equals("new-mission")) {
                missionSender.submitPayload(payload);
            } else {
                // Get the mission/feed/contact
                com.galdetix.android.contact.c c = n.a().b(contactUID);
                if (c instanceof FeedContact) {
                    // Get the mission
                    FeedContact fc = (FeedContact) c;
                    Feed feed = FeedRepository2.getInstance()
                            .getFeed(fc.getUID());
                    // The contact exists but its feed is gone from the repository, so the user is
                    // told and nothing is sent.
                    if (feed == null) {
                        DataSyncUtils.showToastResource(R.string.failed_to_find_mission,
                                fc.e());
                        Log.w(TAG, "Failed to find manifest for contact: "
                                + fc.e());
                        return;
                    }
                    // Double-check the mission
                    if (DataSyncUtils.checkFeedState(feed,
                            true, true)) {
                        // Send to the selected mission
                        missionSender.sendToFeed(feed, payload);
                    }
                }
            }
        }

        // Contact list opening
        else if (action.equals("mil.arl.atak.CONTACT_LIST")) {
            // The list is hidden only when the event has type "t-x-m-i"; it is shown when no event
            // is supplied.
            MissionsList ch = DataSyncUtils.getMissionsListContact();
            if (ch != null) {
                CotEvent event = intent
                        .getParcelableExtra("com.galdetix.contact.CotEvent");
                ch.setVisible(
                        event == null || !event.getType().equals("t-x-m-i"));
            }
        }
    }

    /**
     * Attempt to load up a manifest data set from a file share content item
     * Assumes the item is already on disk somewhere
     *
     * @param requestCoT Event containing the file share request data
     * @return Matching manifest or null if none was found
     */
    private MissionPackageManifest loadManifest(CotEvent requestCoT) {

        // A manifest is found only when the detail has a "fileshare" child carrying filename,
        // sha256 and sizeInBytes; a missing or empty value returns null.
        if (requestCoT == null || !requestCoT.isValid()
                || requestCoT.getDetail() == null) {
            return null;
        }

        CotDetail fileshare = requestCoT.getDetail()
                .getFirstChildByName(0, "fileshare");

        if (fileshare == null) {
            return null;
        }

        String fileName = fileshare.getAttribute("filename");
        String sha256 = fileshare.getAttribute("sha256");
        String size = fileshare.getAttribute("sizeInBytes");

        if (FileSystemUtils.isEmpty(fileName)
                || FileSystemUtils.isEmpty(sha256)
                || FileSystemUtils.isEmpty(size)) {
            return null;
        }

        c fileService = c
                .a();

        // Both file lists from c.a() are searched, the c.a.b list first and then the c.a.a list.
        List<AndroidFileInfo> infoList = fileService
                .a(c.a.b);

        List<AndroidFileInfo> additionalItems = fileService
                .a(c.a.a);

        if (additionalItems != null) {

            // Appends to the list returned by the first call instead of copying it.
            infoList.addAll(additionalItems);
        }

        for (AndroidFileInfo item : infoList) {

            // The size is compared as text, so "1024" matches a length of 1024 but "01024" does
            // not. The first entry matching name, size and hash wins.
            if (fileName.equals(item.b()) &&
                    size.equals(String.valueOf(item.g())) &&
                    sha256.equals(item.e())) {
                // We found a match. Right now this relies on the fileName
                // the size, and the hash match
                return MissionPackageManifest.fromXml(
                        item.m(),
                        item.c().getAbsolutePath());
            }
        }

        return null;
    }

    /**
     * Remove feeds from the mission contact list
     *
     * @param removed List of removed feeds
     */
    private void removeFeeds(List<Feed> removed) {
        // Unlike updateFeeds, this removes without checking subscription or permission; feeds
        // never registered are skipped.
        List<com.galdetix.android.contact.c> remove = new ArrayList<>(
                removed.size());
        for (Feed f : removed) {
            com.galdetix.android.contact.c c = n.a()
                    .b(f.getUid());
            if (c != null) {
                n.a().c(c);
                remove.add(c);
            }
        }
        ((s) contactList).d(remove);
    }

    // ----------------------------------------------------------
    // Feed Listener
    // ----------------------------------------------------------

    @Override
    public void onFeedsUpdated(List<Feed> updated) {
        // Updates pass through the same subscription check, so a feed can gain or lose its contact
        // here.
        updateFeeds(updated);
    }

    @Override
    public void onFeedsRemoved(List<Feed> removed) {
        removeFeeds(removed);
    }

    @Override
    public void onFeedsAdded(List<Feed> added) {
        // Added feeds take the same path as updated ones.
        updateFeeds(added);
    }
}
