/*
 * Shows a mission map-item change in the timeline, using a screen-capture image of the item. The
 * constructor keeps the change's content only when it is a MapItemContent, and most getters
 * delegate to it. refresh decides what a tap does from the entry status. It can prompt a download,
 * request a capture through the receiver's sync controller when no capture file exists, or close
 * the timeline and go to the item. bind uses the same status and capture file to fill the view
 * holder, and its content button calls refresh again.
 */
package talvator.datasync;

import android.content.Intent;
import android.view.MenuItem;
import android.view.View;

import atak.core.gd;

import com.galdetix.android.datasync.plugin.R;
import com.galdetix.android.datasync.timeline.TimelineReceiver;
import com.galdetix.android.ipc.AtakBroadcast;
import com.galdetix.android.maps.am;
import com.galdetix.android.missionapi.model.json.Feed;
import com.galdetix.android.missionapi.model.json.FeedChange;
import com.galdetix.coremap.filesystem.FileSystemUtils;
import com.galdetix.coremap.log.Log;
import com.galdetix.coremap.maps.coords.GeoBounds;
import com.galdetix.coremap.maps.coords.GeoPoint;
import com.galdetix.coremap.maps.coords.MutableGeoBounds;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

public class TimelineMapItemEntry extends TimelineImageEntry
        implements Actionable, com.galdetix.android.maps.z,
        gd, View.OnClickListener {

    private static final String logTag = "TimelineMapItemEntry";

    /**
     * Stays null when the change content is another type; the location getters then return null
     * and refresh returns at once.
     */
    private com.galdetix.android.missionapi.model.json.MapItemContent missionItem;
    /**
     * Written by getScreenCapFile: true only when it is given a null item, and false otherwise,
     * even when no capture file exists.
     */
    private boolean screenCapMissing = false;

    public TimelineMapItemEntry(TimelineReceiver receiver, Feed feed,
            FeedChange feedChange) {
        super(receiver, feed, feedChange);

        ChangeData rawData = feedChange.getContent();
        if (rawData instanceof com.galdetix.android.missionapi.model.json.MapItemContent) {
            this.missionItem = (com.galdetix.android.missionapi.model.json.MapItemContent) rawData;
        }

    }

    /**
     * Returns false without capturing when the entry is MISSING. With no item, or an item whose
     * group is null, it prompts a download and shows a toast. Otherwise it returns whether the
     * sync controller accepted the capture request.
     */
    private boolean prefetchMapItem(final am mapItem) {
        if (getStatus()==EntryStatus.MISSING) {
            return false;
        }

        if(mapItem == null || mapItem.getGroup() == null){
            promptDownload();
            DataSyncUtils.showToastResource(R.string.timeline_prefetch_content_missing);
            return false;
        }

        DataSyncUtils.showToastResource(R.string.timeline_prefetch_message2);
        return this.receiver.getSyncController().capture(this);
    }

    @Override
    public void refresh() {
        if (this.missionItem == null) {
            return;
        }
        // MISSING stops here. AVAILABLE returns only when promptDownload returns true. Any other
        // status falls through to the capture-file check.
        EntryStatus status = getStatus();
        if (status == EntryStatus.MISSING){
            return;
        }
        else if (status == EntryStatus.AVAILABLE){
            if (promptDownload()){
                return;
            }
        }

        File screenCapFile = getScreenCapFile(missionItem.getMapItem());
        // With no capture file on disk, the entry requests one through prefetchMapItem instead of
        // opening the item.
        if (!FileSystemUtils.isFile(screenCapFile)) {
            prefetchMapItem(missionItem.getMapItem());
        } else {

            // Opens only when the content is downloaded and either the item resolves or U() holds.
            // The receiver is closed for this entry before goTo runs. Otherwise it logs, falls
            // back to the view_details action and shows a failure toast.
            if (missionItem.isDownloaded() && (missionItem.getMapItem() != null || missionItem.U())) {
                // Only open the map item if we can do this without any further prompts
                this.receiver.closeWithState(true, this);
                missionItem.goTo(false);
            } else {
                Log.w(logTag, "onClick failed to open: " + this);
                performAction(R.string.view_details);
                DataSyncUtils.showToastResource(R.string.timeline_failed_to_open);
            }
        }
    }

    @Override
    public boolean reload() {
        // Unlike prefetchMapItem, this requests a capture with no status or item checks.
        return this.receiver.getSyncController().capture(this);
    }

    @Override
    public boolean isPrefetchable() {
        // True while the sync controller has this entry's latest hash queued; bind then leaves the
        // content area untouched.
        return receiver.getSyncController().isQueued(getLatestHash());
    }

    @Override
    public int[] getPrefetchProgress() {
        // Passes through the controller's capture-size array for this hash.
        return this.receiver.getSyncController().getCaptureSize(getLatestHash());
    }

    @Override
    public boolean isReady() {
        // After the base check passes, the result is true when no capture file is returned or
        // isMissing reports the file.
        if (!super.isReady()) {
            return false;
        } else {
            File f = getScreenCapFile(
                    missionItem.getMapItem());
            return f==null || isMissing(f);
        }
    }

    /**
     * Returns null for a null item or when the FileStore capture path is not a file, so a non-null
     * result names an existing file.
     */
    public File getScreenCapFile(am item) {
        if (item == null) {
            Log.w(logTag, "getCurrentScreenCap no map item");
            screenCapMissing = true;
            return null;
        }
        screenCapMissing = false;
        File f = FileStore.getCaptureFile(item);
        if (!FileSystemUtils.isFile(f))
            return null;
        return f;
    }

    @Override
    public GeoBounds getBounds(MutableGeoBounds update) {
        // Each of these three getters returns null when the change carried no map-item content.
        return this.missionItem != null
                ? missionItem.getBounds(update)
                : null;
    }

    @Override
    public am getMapItem() {
        return this.missionItem != null
                ? missionItem.getMapItem()
                : null;
    }

    @Override
    public GeoPoint getPoint(GeoPoint update) {
        return this.missionItem != null
                ? missionItem.getPoint(update)
                : null;
    }

    /**
     * For a chat message an empty set is returned, dropping even the base class menu ids.
     */
    @Override
    public Set<Integer> getVisibleMenuItems() {
        // The base set is extended in place; the chat case below discards it.
        Set<Integer> menuIds = super.getVisibleMenuItems();

        if(missionItem.isChatMessage()){
            return new HashSet<>();
        }

        Feed server = this.feed;

        // Hashtags are offered only when the feed has permission 2 and supports AppVersion.RECENT;
        // failing either leaves the base set unchanged.
        AppVersion requiredVer = AppVersion.RECENT;
        if(server.hasPermission(2) &&
                server.supports(requiredVer)){
            menuIds.add(R.id.timeline_entry_hashtags);
        }

        return menuIds;
    }

    @Override
    public void onClick(View view) {
        // User clicked the attachment button
        int viewId = view.getId();
        // Only the attachments view reacts; the broadcast carries the latest hash under the "uid"
        // extra.
        if (viewId == R.id.timeline_row_attachments)
            AtakBroadcast.a().a(new Intent("com.galdetix.android.attachment.VIEW_ATTACHMENTS")
                    .putExtra("uid", getLatestHash()));
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Export is handled and consumed here; any other id goes to the base class.
        if (item.getItemId() == R.id.timeline_entry_export) {
            MissionExportUtils.exportMapItem(this.missionItem.getMapItem());
            return true;
        }
        return super.onMenuItemClick(item);
    }

    @Override
    public String getSubtitle() {
        return super.getSubtitle();
    }

    @Override
    public void bind(TimelineEntryViewHolder holder) {

        // A chat message hides the message, the button and the image; any other item shows them.
        holder.contentMessage.setVisibility( missionItem.isChatMessage() ? View.GONE :View.VISIBLE);
        holder.contentButton.setVisibility( missionItem.isChatMessage() ? View.GONE :View.VISIBLE);
        holder.contentImage.setVisibility( !missionItem.isChatMessage() ? View.VISIBLE :View.GONE);

        // With no capture file, the message follows the status: AVAILABLE shows a download prompt,
        // MISSING shows the missing-content text, and any other status shows a snapshot label
        // unless the item is a chat message.
        if(!isPrefetchable()){
            File scFile = getScreenCapFile(missionItem.getMapItem());
            if (!FileSystemUtils.isFile(scFile)) {
                EntryStatus status = getStatus();
                if (status == EntryStatus.AVAILABLE) {
                    holder.setIconMessage(R.drawable.ic_download,
                            DataSyncUtils.getLocalizedString(R.string.tap_to_download_item));
                }
                else if (status == EntryStatus.MISSING){
                    holder.setMessage(DataSyncUtils.getLocalizedString(R.string.missing_content_title));
                }
                else if(!missionItem.isChatMessage()){
                    holder.setIconMessage(R.drawable.ic_menu_mapsnapshot,
                            DataSyncUtils.getLocalizedString(R.string.map_snapshot_label));
                }
                // A tap re-runs refresh, which may prompt a download, request a capture or open
                // the item.
                holder.contentButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        TimelineMapItemEntry.this.refresh();
                    }
                });
            } else {
                // An existing capture file is shown as the entry's image.
                holder.setFile(scFile);
            }
        }

        // The badge is set on every bind, whatever the capture state, with this entry as listener
        // so its onClick handles attachment taps.
        holder.setAttachmentBadge(com.galdetix.android.util.g.d(this.getLatestHash()),
                TimelineMapItemEntry.this);
    }
}
