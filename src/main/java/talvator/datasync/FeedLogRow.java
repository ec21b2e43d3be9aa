/*
 * Timeline row for one user log entry in a feed. Most getters pass straight through to the wrapped
 * ContentData, while the label is built from the creator's display name and the row's actions open
 * the log dialog, ask to delete the log, or show its image attachments. bind fills the row's
 * message and attachment badge and hands this object to the badge, and onClick handles clicks on
 * the attachments view.
 */
package talvator.datasync;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.galdetix.android.datasync.plugin.R;
import com.galdetix.android.datasync.timeline.TimelineReceiver;
import com.galdetix.android.datasync.view.dialog.UserLogDialog;
import com.galdetix.android.missionapi.model.json.Feed;
import com.galdetix.coremap.filesystem.FileSystemUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

/**
 * Feed log entry
 */
public class FeedLogRow extends TimelineEntry implements View.OnClickListener {

    private static final String TAG = "TimelineFeedLog";

    // Feed associated with the log
    private final Feed feed;

    // The actual entry
    private final ContentData entry;

    public FeedLogRow(TimelineReceiver receiver, Feed feed, ContentData entry) {
        super(receiver);
        this.feed = feed;
        this.entry = entry;
    }

    public ContentData getEntry() { return this.entry; }

    @Override
    public String getTitle() {
        return this.entry.getTitle();
    }

    @Override
    public String getSubtitle() {
        return this.entry.getLabel();
    }

    /**
     * Opens a UserLogDialog for this log instead of reloading data; performAction reuses it for
     * the view details action.
     */
    @Override
    public void refresh() {
        new UserLogDialog(DataSyncUtils.mapView,
                DataSyncUtils.pluginContext)
                        .setFeed(this.feed)
                        .setLog(this.entry)
                        .show();
    }

    @Override
    public long getTimestamp() {
        return this.entry.getTimestamp();
    }

    /**
     * An entry that is null or invalid is not deletable, and bind then shows the entry_invalid
     * text instead of the log content.
     */
    @Override
    public boolean isDeletable() {
        return this.entry != null && this.entry.isValid();
    }

    @Override
    public boolean isSyncable() {
        return this.entry.v(false);
    }

    @Override
    public boolean isPending() {
        return this.entry.n();
    }

    @Override
    public boolean matchesSearch(String username) {
        return this.entry.matches(username);
    }

    @Override
    public EntryStatus getStatus() {
        return this.entry.getStatus();
    }

    /**
     * Prefixes the creator's display name when one exists: a name of Ops gives "Ops: added a user
     * log", while an empty name gives just "added a user log".
     */
    @Override
    public String getLabel() {
        StringBuilder s = new StringBuilder();
        String creator = ClientNames.getDisplayName(
                this.entry.getCreatorUid(), this.feed);
        if (!FileSystemUtils.isEmpty(creator))
            s.append(creator).append(": ");
        s.append("added a user log");
        return s.toString();
    }

    @Override
    public Drawable getHeaderDrawable() {
        return this.entry.getIconDrawable();
    }

    @Override
    public Feed getFeed() {
        return this.feed;
    }

    /**
     * Logs get no export or hashtag items, so those two are taken out of the inherited menu set.
     */
    @Override
    public Set<Integer> getVisibleMenuItems() {
        Set<Integer> menu = super.getVisibleMenuItems();
        menu.remove(R.id.timeline_entry_export);
        menu.remove(R.id.timeline_entry_hashtags);
        return menu;
    }

    /**
     * The hash is the formatted timestamp, so it changes only when the entry's timestamp does.
     */
    @Override
    public String getLatestHash() {
        return DataSyncUtils.formatTimestamp(this.entry.getTimestamp());
    }

    @Override
    public int getIconResource() {
        return this.entry.getIconColor();
    }

    /**
     * Undo deletes the log through the delete dialog; any other action ID is ignored.
     */
    @Override
    public void performAction(int actionId) {
        if (actionId == R.string.view_details) {
            this.refresh();
        } else if (actionId == R.string.undo) {
            // Undo creating the log
            new DeleteAction(this.feed).showDeleteDialog(this.entry);
        }
    }

    @Override
    public Collection<String> getTags() {
        return this.entry.getHashtags();
    }

    @Override
    public String getCreator() {
        return this.entry.getCreatorUid();
    }

    @Override
    public void bind(TimelineEntryViewHolder row) {
        String message = this.isDeletable() ? this.entry.getContent()
                : DataSyncUtils.getLocalizedString(R.string.entry_invalid);
        row.setMessage(message);
        // The badge counts every attachment hash, including ones that onClick later cannot find in
        // the feed.
        int attachments = this.entry.getAttachmentHashes().size();
        row.setAttachmentBadge(attachments, this);
    }

    @Override
    public void onClick(View v) {
        // Attachments click
        if (v.getId() == R.id.timeline_row_attachments) {
            // Only clicks on the attachments view are handled; hashes with no matching content in
            // the feed are skipped, and nothing opens when the log has no hashes.
            List<String> attHashes = this.entry.getAttachmentHashes();
            if (!attHashes.isEmpty()) {
                List<com.galdetix.android.missionapi.model.json.FileContent> attachments = new ArrayList<>();
                for (String hash : attHashes) {
                    com.galdetix.android.missionapi.model.json.FileContent att = (com.galdetix.android.missionapi.model.json.FileContent) this.feed
                            .getContent(hash);
                    if (att != null)
                        attachments.add(att);
                }
                // The gallery title is the log_attachments string filled in with the entry's
                // label.
                DataSyncUtils.showImageGallery(
                        attachments,
                        DataSyncUtils.getLocalizedString(R.string.log_attachments,
                                this.entry.getLabel()));
            }
        }
    }
}
