package talvator.datasync;

import android.content.Context;
import android.content.Intent;
import android.os.BaseBundle;
import android.view.View;
import android.view.ViewGroup;

import atak.core.dp;
import atak.core.fd;
import atak.core.fh;
import atak.core.fj;
import atak.core.fl;
import atak.core.fm;
import atak.core.fo;
import atak.core.gd;

import com.galdetix.android.ipc.AtakBroadcast;
import com.galdetix.android.maps.am;
import com.galdetix.android.maps.be;
import com.galdetix.android.datasync.plugin.R;

import gov.tak.api.video.ConnectionEntry;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * List item representing a CoT item in the overlay manager
 */
public class FeedCoTHierarchyListItem extends FeedListItem3 implements fl, gd,
    fo, View.OnClickListener, ItemChooser.SelectionListener {

    private static final String logTag = "FeedCoTHierarchyListItem";

    private final com.galdetix.android.missionapi.model.json.MapItemContent feedItem;
    private String cachedDescription;

    private final FeedListItem listContext;

    public FeedCoTHierarchyListItem(
        com.galdetix.android.missionapi.model.json.MapItemContent feedItem,
        FeedListItem listContext) {
        super(listContext.getFeed(), feedItem);
        this.feedItem = feedItem;
        this.listContext = listContext;

        // When the map item is selected we want to keep the user in overlay manager
        this.setLocalData("showLocation", false);
    }

    @Override
    public void onItemSelected(int actionId) {
        am item = getMapItem();
        if (actionId == R.string.geofence_users) {
            new GeofenceInviteDialog().showInviteFor(feed, item);
        } else if (actionId == R.string.export) {
            // Map item is a video alias, so we export the underlying video
            ConnectionEntry video = feedItem.getConnectionEntry();
            if (video != null) {
                final File file = MissionExportUtils.exportVideoAlias(video);
                if (file != null && file.exists())
                    DataSyncUtils.showToastResource(R.string.content_exported, file);
                else
                    DataSyncUtils.showToastResource(R.string.content_export_failed,
                                                         getTitle());
            } else if (item != null)
                MissionExportUtils.exportMapItem(item);
        } else if (actionId == R.string.set_hashtags) {
            // Allow the user to select hashtags for the item
            new HashtagDialog(this.feed, this.feedItem)
                .showHashtagDialog();
        } else if (actionId == R.string.download) {
            new DownloadPrompt(this.feed, this.feedItem).showDownloadDialog();
            // Notify the user once the download has started
            if (isSelected()) {
                DataSyncUtils.showToastResource(
                    R.string.downloading_content,
                    getTitle());
            }
        } else if (actionId == R.string.delete) {
            // Delete this item (prompt if deleting a feed)
            new DeleteAction(this.feed).showDeleteDialog(this.feedItem);
        } else if (actionId == R.string.view_details)
            c();
    }

    /**
     * Called through {@link fl}
     *
     * @return True if onClick handled, false if not
     */
    @Override
    public boolean b() {

        // Downloadable item, show download prompt
        if (!this.feedItem.isDownloaded()) {
            // Items already deleted still report the click as handled, so nothing else acts on
            // them.
            if (!((ChangeData) feedItem).isDeleted())
                new DownloadPrompt(this.feed, feedItem).showDownloadDialog();
            return true;
        }

        return false;
    }

    /**
     * Called through {@link fl}
     *
     * @return True if details successfully shown
     */
    @Override
    public boolean c() {
        // Show item details in a dialog
        new FeedCoTDetailsDialog(this.feed, this.feedItem)
            .showDetailsDialog();
        return true;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends fd> T getAction(final Class<T> target) {

        // Pass on click events
        if (target.equals(fl.class)) {
            return (T) target.cast(this);
        }

        // Allow download click if the item is not already locally available
        if (target.equals(CanDownloadAction.class)) {
            // Download is offered while at least one piece of content still needs downloading.
            return getDownloadCount() >= 1 ? (T) target.cast(this)
                                                              : null;
        }

        final am item = getMapItem();

        // Don't add extra actions if the item is not in the map view
        if (item == null || item.getGroup() == null) {
            // With no map item or group, only this small set of actions is offered and the
            // parent's actions are skipped.
            if (target.equals(fm.class))
                return (T) target.cast(this);
            // Video aliases still support these actions
            else if (isVideoAlias() && (target.equals(fh.class)
                || target.equals(fj.class)))
                return (T) target.cast(this);
            // This call's result is discarded, so it has no effect on which action is returned.
            isChatMessage();
            return null;
        }

        return super.getAction(target);
    }

    @Override
    public String getDescription() {
        StringBuilder desc = new StringBuilder();

        // List the item type as its description
        if (!listContext.isHierarchyEnabled()) {
            am item = getMapItem();
            if (item != null) {
                // The description uses the sub-item when present, in place of the map item itself.
                final be sub = this.feedItem.Q();
                if (sub != null)
                    item = sub;
                if (item.getGroup() != null) {
                    desc.append(item.getGroup() != null ? item.getGroup().g()
                                                        : item.getType());
                }
            } else if (isVideoAlias()) {
                desc.append(DataSyncUtils.getLocalizedString(R.string.video_alias));
            } else if (isChatMessage()) {
                // The chat lookup runs once and is cached, falling back to the generic chat label
                // when no message text is found.
                if (cachedDescription == null) {
                    BaseBundle msg = com.galdetix.android.chat.b
                            .a((Context) null)
                            .i(((ChangeData) feedItem).uid);
                    if (msg != null)
                        cachedDescription = msg.getString("message");
                    if (cachedDescription == null)
                        cachedDescription = DataSyncUtils.getLocalizedString(AppResources.Strings.chat_message);
                }
                desc.append(cachedDescription);
            }
        }
        // A newline is added only when a type line was written, so the parent description is never
        // preceded by a blank line.
        if (desc.length() > 0)
            desc.append("\n");

        // Replace description data with feed description elements
        desc.append(super.getDescription());

        return desc.toString();
    }

    @Override
    public View getExtraView(View row, ViewGroup parent) {
        DatasyncItemHolder v = getViewHolder(row, parent);
        v.attachmentsButton.setVisibility(this.feedItem.isChatMessage()
                                                      ? View.GONE
                                                      : View.VISIBLE);

        // Download progress
        if (isDownloading()) {
            final am item = getMapItem();
            // Without a map item the progress is shown as zero.
            v.setProgress(item != null ? com.galdetix.android.util.g.d(item
                                                                       .getUID())
                                                               : 0);
        }

        return v.view;
    }

    @Override
    public am getMapItem() {
        return this.feedItem.getMapItem();
    }

    @Override
    public boolean goTo(boolean select) {
        // Mark this overlay manager select
        final am item = getMapItem();
        // The flag is set before moving the map, so selection handlers can tell the select came
        // from the overlay manager.
        if (item != null)
            item.setMetaBoolean("overlay_manager_select", true);
        return super.goTo(select);
    }

    @Override
    public boolean isVisible() {
        final am item = getMapItem();
        return item != null && item.getVisible();
    }

    public boolean isChatMessage() {
        return this.feedItem.isChatMessage();
    }

    public boolean isVideoAlias() {
        return this.feedItem.getConnectionEntry() != null;
    }

    // OnClickListener
    // Called through the extra view in the list item layout
    @Override
    public void onClick(View view) {
        final int viewId = view.getId();
        // Show archived item's attachments (if applicable)
        if (viewId == R.id.attachments) {
            // Handle in a sequence of events since some of the actions require a focus
            final ArrayList<Intent> events = new ArrayList<>(5);
            events.add(new Intent("com.galdetix.android.maps.UNFOCUS"));
            events.add(new Intent("com.galdetix.android.maps.HIDE_DETAILS"));
            events.add(
                new Intent("com.galdetix.android.maps.FOCUS").putExtra("uid",
                                                                                         getUID())
                                                                          .putExtra(
                                                                                         "useTightZoom",
                                                                                         true));
            events.add(new Intent("com.galdetix.android.maps.SHOW_DETAILS")
                                                                           .putExtra("uid",
                                                                                     getUID()));
            events.add(new Intent(
                "com.galdetix.android.attachment.VIEW_ATTACHMENTS")
                                                                           .putExtra("uid",
                                                                                     getUID()));
            AtakBroadcast.a().a(events);
        }
        // Show actions list that can be performed on the item
        else if (viewId == R.id.actions) {
            final am item = getMapItem();
            List<ItemChooser.ActionItem> choices = new ArrayList<>();

            // Allow client to invite users to geofenced marker
            if (item != null && item.hasMetaValue("geofenceMissions")) {
                choices.add(new ItemChooser.ActionItem(
                                              R.string.geofence_users,
                                              R.drawable.ic_geofence));
            }

            // Allow export of the record
            if (this.feedItem != null && !this.feedItem.isDeleted()
                && (item != null || isVideoAlias() || isChatMessage())) {
                choices.add(new ItemChooser.ActionItem(R.string.export,
                                                         R.drawable.ic_export));
            }

            // Download if feed item
            if (getAction(CanDownloadAction.class) != null
                && DataSyncUtils.getSyncManager().canDownload(this.feed)) {
                choices.add(new ItemChooser.ActionItem(R.string.download,
                                                         R.drawable.ic_download));
            }

            // Allow archive items to be tagged with hashtags
            if (this.feed.hasPermission(2)
                && this.feed.supports(AppVersion.RECENT))
                choices.add(new ItemChooser.ActionItem(
                                              R.string.set_hashtags,
                                              R.drawable.ic_hashtag));

            // View details
            choices.add(new ItemChooser.ActionItem(R.string.view_details,
                                                     R.drawable.ic_details));
            // Delete
            choices.add(new ItemChooser.ActionItem(R.string.delete,
                                                     R.drawable.ic_delete));

            // Show the choice dialog for the user
            ItemChooser.showList(this, choices);
        }
    }

    @Override
    public boolean setVisible(boolean visible) {
        am item = getMapItem();
        if (item == null)
            return false;
        final be sub = this.feedItem.Q();
        if (sub != null)
            item = sub;
        // Both branches make the same call, so visibility is always re-applied, even when it
        // already matches.
        if (visible != item.getVisible())
            item.setVisible(visible, true);
        else
            item.setVisible(visible, true);
        boolean itemVisible = item.getVisible();
        // If the item ignored the request, it is set directly and the folder is updated too, so
        // the item is not left hidden inside a hidden folder.
        if (itemVisible != visible) {
            // The visibility did not apply, so set it directly on the item and its folder
            item.setVisible(visible);
            am folder = dp
                                                    .b(item);
            if (folder != null) {
                folder.setVisible(visible);
            }
        }
        return true;
    }
}
