/*
 * Routes shareable data, given as URIs or mission package manifests, into data sync feeds. Each
 * input is turned into a SendPayload of map item UIDs, files, video connections and external data.
 * dispatchPayload either prompts for a new feed or lets the user pick an existing one, and
 * sendToFeed publishes to the chosen feed. When the user creates a new feed, SubmitListener parks
 * the payload in pendingSends under that feed's UID. onItemChanged later takes it out and sends it
 * once a GetFeedRequest or PutFeedSubscriptionRequest for that feed succeeds. The constructor
 * registers with the PublishQueue, and dispose must be called to unregister.
 */
package talvator.datasync;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import atak.core.akb;
import atak.core.ke;

import com.galdetix.android.datasync.plugin.R;
import com.galdetix.android.filesystem.ResourceFile;
import com.galdetix.android.maps.MapView;
import com.galdetix.android.maps.am;
import com.galdetix.android.missionapi.model.json.Feed;
import com.galdetix.android.missionapi.net.http.get.GetFeedRequest;
import com.galdetix.android.missionapi.net.http.put.PutFeedRequest;
import com.galdetix.android.missionapi.net.http.put.PutFeedSubscriptionRequest;
import com.galdetix.android.missionpackage.file.MissionPackageContent;
import com.galdetix.android.missionpackage.file.MissionPackageManifest;
import com.galdetix.android.missionpackage.file.task.MissionPackageBaseTask;
import com.galdetix.coremap.cot.event.CotDetail;
import com.galdetix.coremap.cot.event.CotEvent;
import com.galdetix.coremap.filesystem.FileSystemUtils;
import com.galdetix.coremap.log.Log;

import gov.tak.api.video.ConnectionEntry;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Dispatches data into the datasync based on URIs
 */
public class DataSyncSender extends ke
        implements ItemChangeListener, akb {

    private static final String TAG = "DataSyncSender";

    /**
     * Collects everything bound for one feed. The sets and maps collapse duplicate UIDs,
     * connections and file paths, while external data entries are kept in order and may repeat.
     */
    public static class SendPayload {

        public final Set<String> uids = new HashSet<>();
        public final Map<String, ResourceFile> files = new HashMap<>();
        public final Set<ConnectionEntry> connections = new HashSet<>();
        public final List<FeedExternalData> externalData = new ArrayList<>();
        public final Bundle extras = new Bundle();

        /**
         * Set only through the private constructor. Once sendToFeed has published, contentSource
         * is told that this URI was sent; with the public constructor both are null and nothing is
         * notified.
         */
        private final String sourceUri;
        private final com.galdetix.android.data.o.a contentSource;

        /**
         * Copies the manifest's map item UIDs and file paths into the payload, skipping entries
         * whose "uid" or "localpath" is empty. Files are keyed by local path, so a path listed
         * twice keeps only the last entry.
         */
        public void addManifest(MissionPackageManifest manifest) {

            // Add Map Items / CoT Events
            for (MissionPackageContent item : manifest.getMapItems()) {
                String uid = (String) item.getParameterValue("uid");
                if (!FileSystemUtils.isEmpty(uid))
                    this.uids.add(uid);
            }

            // Add Files
            for (MissionPackageContent f : manifest.getFiles()) {
                String localRef = (String) f.getParameterValue("localpath");
                if (!FileSystemUtils.isEmpty(localRef)) {
                    String mimeType = (String) f
                            .getParameterValue("contentType");
                    ResourceFile feedFile = null;
                    if (!FileSystemUtils.isEmpty(mimeType))
                        feedFile = new ResourceFile(localRef, mimeType);
                    // A file with no content type is stored with a null ResourceFile, and
                    // sendToFeed passes that null value on to sendFile.
                    this.files.put(localRef, feedFile);
                }
            }
        }

        /**
         * extras is not checked, so a payload holding only extras still counts as empty and is
         * refused by dispatchPayload and sendToFeed.
         */
        public boolean isEmpty() {
            return uids.isEmpty() && files.isEmpty() && connections.isEmpty()
                    && externalData.isEmpty();
        }

        private SendPayload(String sourceUri,
                            com.galdetix.android.data.o.a contentSource) {
            this.sourceUri = sourceUri;
            this.contentSource = contentSource;
        }

        public SendPayload() {
            this(null, null);
        }
    }

    private final Context context;
    /**
     * Payloads waiting for a newly created feed, keyed by feed UID. There is one payload per feed:
     * a second put for the same UID replaces the first. Access is guarded by the map's own lock
     * because onItemChanged can arrive from request callbacks.
     */
    private final Map<String, SendPayload> pendingSends = new HashMap<>();

    /**
     * The sync manager is cast to PublishQueue so this sender can receive request results in
     * onItemChanged; any other manager type would throw here.
     */
    public DataSyncSender(MapView mapView, Context context) {
        super(mapView);
        this.context = context;
        ((PublishQueue) DataSyncUtils.getSyncManager())
                .addListener(this);
    }

    /**
     * Calls with an empty UID or a null payload are ignored, so nothing is parked and nothing is
     * sent later.
     */
    private void putPending(String feedUID, SendPayload payload) {
        if (FileSystemUtils.isEmpty(feedUID) || payload == null) {
            return;
        }

        synchronized (pendingSends) {
            pendingSends.put(feedUID, payload);
        }
    }

    private SendPayload removePending(String feedUID) {
        synchronized (pendingSends) {
            return pendingSends.remove(feedUID);
        }
    }

    /**
     * Only files with the "cot" extension are handled here; other files return false so the caller
     * falls back to a plain file send. The CoT event's first RemoteResource name decides the
     * target, and the file is moved to export/<name>.cot before being added to the payload. A
     * target outside the export directory, or a failed rename, returns false. Any exception while
     * parsing or renaming is logged instead, and the original file is sent under its own path.
     */
    private boolean handleCotFile(SendPayload payload, File f) {
        File toSend = f;
        String ext = FileTypeUtils.getFileExtension(f.getName());
        if (!"cot".equals(ext))
            return false;

        try {
            // Parse the CoT to find the name it is exported under
            CotEvent event = CotEvent.parse(new String(
                    FileSystemUtils.read(f), FileSystemUtils.UTF8_CHARSET));
            CotDetail remoteResourceDetail = event.findDetail("RemoteResources").getFirstChildByName(0,
                    "RemoteResource");
            String cotExportName = remoteResourceDetail.getAttribute("name");
            File dst = FileSystemUtils
                    .getItem("export" + File.separator + cotExportName + ".cot");
            // For example, a name of "../x" resolves to a path beside the export directory, not
            // inside it, so the file is not moved and the method returns false.
            if (!isInsideDir(FileSystemUtils.getItem("export"), dst))
                return false;
            if (!FileSystemUtils.renameTo(f, dst))
                return false;
            toSend = dst;
        } catch (Exception ex) {
            Log.e(TAG, "Failed to serialize CoT event", ex);
        }

        ResourceFile feedFile = new ResourceFile(toSend.getAbsolutePath(),
                "Remote Resource");
        payload.files.put(toSend.getAbsolutePath(), feedFile);
        return dispatchPayload(payload);
    }

    /**
     * Compares canonical paths, which resolves ".." and symbolic links first. The separator is
     * appended to the directory path so that a sibling such as "export2/a.cot" does not pass as
     * inside "export". The directory itself also fails the check.
     */
    private static boolean isInsideDir(File dir, File file)
            throws IOException {
        String dirPath = dir.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        return filePath.startsWith(dirPath + File.separator);
    }

    public String a() {
        return context.getString(R.string.app_name);
    }

    public Drawable b() {
        return context.getDrawable(R.drawable.ic_menu_datasync_white);
    }

    @Override
    public void dispose() {
        ((PublishQueue) DataSyncUtils.getSyncManager())
                .removeListener(this);
    }

    /**
     * Prompt for a new feed that receives the payload
     *
     */
    public void submitPayload(final SendPayload payload) {

        TimelineImporter importer = TimelineImporter.newInstance();
        importer.setListener(new SubmitListener(payload));
        importer.showAddMenu();
    }

    /**
     * Returns false only for an empty payload; every other case returns true once a prompt is
     * shown. With no known feeds, the user is sent straight to creating one. Otherwise a feed list
     * is shown whose selection goes to sendToFeed, and whose new-feed option parks the payload
     * through SubmitListener.
     */
    public boolean dispatchPayload(final SendPayload payload) {
        if (payload.isEmpty())
            return false;

        // Check available missions
        List<Feed> missions = FeedRepository2.getInstance().getFeeds();
        if (missions.isEmpty()) {
            submitPayload(payload);
            return true;
        }

        // Share data with existing mission/feed
        MissionListDialog dialog = new MissionListDialog(
                super.a_3, context);
        dialog.buildAndShow(null, missions, false,
                new MissionListDialog.MissionListCallback() {
                    @Override
                    public void onSelected(MissionListDialog dialog,
                                           List<Feed> selected) {
                        // Only the first selected feed receives the payload; any other selection
                        // is ignored.
                        if (!selected.isEmpty()) {
                            sendToFeed(selected.get(0), payload);
                        }
                        dialog.dismiss();
                    }
                });

        // Create new mission then share data with that mission
        dialog.setNewFeedHandler(new SubmitListener(payload));

        return true;
    }

    /**
     * Publishes the payload immediately and returns true. It returns false for an empty payload,
     * or when the feed is not subscribed or lacks permission 2. Map items go first, then video
     * connections, files and external data. After that the feed is shown unless the extras carry
     * "quiet" set to true, and the content source is notified last.
     */
    public boolean sendToFeed(Feed feed,
                              SendPayload payload) {

        if (payload.isEmpty()) {
            return false;
        }

        if (!feed.isSubscribed() || !feed.hasPermission(2)) {
            DataSyncUtils
                    .showToastResource(R.string.add_item_no_permission);
            return false;
        }

        // Assemble a list of map items
        List<am> items = new ArrayList<>(payload.uids.size());

        // Each UID is looked up on the map, and the result is added to the list as returned, with
        // no filtering.
        for (String uid : payload.uids) {
            am item = DataSyncUtils.findMapItem(uid);
            items.add(item);
        }

        // Send map items
        feed.getProvider().publishMapItems(items, true);

        // Publish the video connection entries
        for (ConnectionEntry ce : payload.connections) {
            DataSyncUtils.getSyncConfig().publishConnection(feed, ce);
        }

        // Send all of the files
        for (Map.Entry<String, ResourceFile> e : payload.files.entrySet()) {
            DataSyncUtils.getSyncManager().sendFile(feed,
                    e.getKey(), e.getValue());
        }

        // Publish external data
        for (FeedExternalData data : payload.externalData)
            DataSyncUtils.getSyncManager().publishExternalData(feed, data);

        // Show the mission
        if (!payload.extras.getBoolean("quiet", false))
            FeedRefresh.showFeed(feed);

        // Notify the content source that the payload was sent
        if (payload.contentSource != null)
            payload.contentSource.a(this, payload.sourceUri,
                    true);

        return true;
    }

    /**
     * Finishes the deferred send started by SubmitListener. A failed PutFeedRequest discards the
     * parked payload for that feed UID. A Get-feed or subscription response for a feed sends the
     * parked payload when the response succeeded and the feed has permission 2. Other request
     * types are ignored.
     */
    @Override
    public void onItemChanged(ApiRequest req, ApiResponse resp) {
        if (req instanceof PutFeedRequest && !resp.isSuccess()) {
            removePending(req.getFeedUID());
        } else if (req instanceof GetFeedRequest
                || req instanceof PutFeedSubscriptionRequest) {
            Feed feed = req.getFeed();
            if (feed == null)
                return;
            // The payload is removed before the success and permission checks, so an unsuccessful
            // response or a missing permission drops it for good.
            SendPayload payload = removePending(feed
                    .getUid());
            if (payload != null && resp.isSuccess()
                    && feed.hasPermission(2))
                sendToFeed(feed, payload);
        }
    }

    @Override
    public boolean a(String uri) {
        if (uri == null)
            return false;

        // Check for a valid mission package manifest first
        if (uri.startsWith("mpm://")) {
            MissionPackageManifest manifest = com.galdetix.android.data.q
                    .d(uri);
            if (manifest == null)
                return false;
            SendPayload payload = new SendPayload(uri, null);
            payload.addManifest(manifest);
            if (payload.isEmpty())
                return false;
        }

        return super.a(uri)
                || uri.startsWith("map-item://")
                || uri.startsWith("video://")
                || uri.startsWith("feed-external-data://");
    }

    /**
     * Sends the data behind a URI and returns whether a send or prompt was started. Each branch
     * fills a payload that is tagged with this URI and source, then dispatches it. Unknown
     * schemes, missing items and parse failures return false.
     */
    @Override
    public boolean a(String uri, com.galdetix.android.data.o.a source) {

        if (uri == null) {
            return false;
        }

        SendPayload payload = new SendPayload(uri, source);

        if (uri.startsWith("mpm://")) {

            // Mission package manifest
            return super.a(uri, source);

        } else if (uri.startsWith("file://")) {

            // Local file
            File f = com.galdetix.android.data.q.b(uri);
            if (!FileSystemUtils.isFile(f))
                return false;

            // Handle CoT file
            if (handleCotFile(payload, f))
                return true;

            // Reached for non-CoT files, and for CoT files that were not moved. No MIME type is
            // known here, so the ResourceFile value is null.
            payload.files.put(f.getAbsolutePath(), null);

            return dispatchPayload(payload);

        } else if (uri.startsWith("map-item://")) {

            // Local map item
            am item = com.galdetix.android.data.q
                    .a(super.a_3, uri);
            if (item == null)
                return false;
            payload.uids.add(item.getUID());

            return dispatchPayload(payload);

        } else if (uri.startsWith("video://")) {

            // Video connection entry
            ConnectionEntry ce = com.galdetix.android.data.q
                    .e(uri);
            if (ce == null)
                return false;

            payload.connections.add(ce);

            return dispatchPayload(payload);

        } else if (uri.startsWith("feed-external-data://")) {
            try {
                // The whole URI is handed to FeedExternalData. If that throws, the failure is
                // logged and the method falls through to return false.
                payload.externalData.add(new FeedExternalData(
                        uri));
                return dispatchPayload(payload);
            } catch (Exception e) {
                Log.e(TAG,
                        "Failed to serialize external data URI: "
                                + uri);
            }
        }

        return false;
    }

    /**
     * Send a missionpackage manifest to mission
     * <p/>
     * The user is prompted to select the mission to send the data to.
     *
     */
    public boolean a(MissionPackageManifest mpm,
                     MissionPackageBaseTask.Callback regfresh,
                     com.galdetix.android.data.o.a source) {

        // The URI built from the manifest is stored with the source so that sendToFeed can report
        // this manifest as sent once it is published.
        String uri = com.galdetix.android.data.q.a(mpm);
        SendPayload payload = new SendPayload(uri, source);
        payload.addManifest(mpm);
        return dispatchPayload(payload);
    }

    /**
     * Used both by the empty-feed-list path and by the list dialog's new-feed option. It does not
     * send anything itself: it only parks the payload until onItemChanged reports that the new
     * feed is available.
     */
    private class SubmitListener implements
            TimelineImporter.OnMissionCreatedListener {

        private final SendPayload payload;

        SubmitListener(SendPayload payload) {
            this.payload = payload;
        }

        @Override
        public void onMissionCreated(TimelineImporter importer,
                                     com.galdetix.comms.p server, Feed feed) {
            // The key must match the UID that onItemChanged later reads from feed.getUid();
            // otherwise the parked payload is never found.
            String feedUID = FeedUtils
                    .buildFeedUID(server.a(), feed.name);
            putPending(feedUID, payload);
        }
    }
}
