/*
 * Presents one feed change as a timeline entry. The constructor keeps the feed and the change, and
 * stores the result of feed.changeLog.p(update) as the latest flag. Most getters then read from
 * the change or from its content, if there is any. The latest flag drives the status, the
 * not-latest menu item and the pending check, while bind turns the change type into the row's text
 * and optional image. performAction sends menu selections to the hashtag, details and undo
 * dialogs, and subclasses supply refresh.
 */
package talvator.datasync;

import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;

import com.galdetix.android.datasync.plugin.R;
import com.galdetix.android.datasync.timeline.TimelineAdapter;
import com.galdetix.android.datasync.timeline.TimelineReceiver;
import com.galdetix.android.missionapi.model.json.Feed;
import com.galdetix.android.missionapi.model.json.FeedChange;
import com.galdetix.coremap.log.Log;
import com.galdetix.coremap.maps.time.CoordinatedTime;
import com.galdetix.math.c;

import java.io.File;
import java.util.Collection;
import java.util.Set;

/**
 * Base timeline entry for a feed change
 */
public abstract class EntryBase extends TimelineEntry {

    private static final String TAG7 = "TimelineContentEntry";
    protected final Feed feed;
    protected final FeedChange change;
    /**
     * Set once in the constructor and read through isLatest by getStatus, getVisibleMenuItems and
     * isPending.
     */
    protected boolean latest;
    /**
     * Filled lazily by getLatestHash and left null while the change has no content.
     */
    protected String cachedHash;

    public EntryBase(TimelineReceiver receiver, Feed feed,
            FeedChange update) {
        super(receiver);
        this.feed = feed;
        this.change = update;
        // Stored as a plain boolean, so later edits to the change log are not seen until a new
        // entry is built.
        latest = feed.changeLog.p(update);
        cachedHash = null;
    }

    @Override
    public void performAction(int action) {
        // The hashtag action needs both a feed from getFeed() and content; if either is missing,
        // nothing happens. The details and undo actions use the feed captured at construction
        // rather than getFeed().
        if (action == R.id.hashtags) {
            Feed feed = getFeed();
            if (feed != null) {
                ChangeData content = change.getContent();
                if (content != null) {
                    new HashtagDialog(feed, content).showHashtagDialog();
                    return;
                }
            }
        } else if (action == R.string.view_details) {
            new FeedChangeUndoHandler(feed, change).showChangeDetails();
            return;
        } else if (action == R.string.undo) {
            new FeedChangeUndoHandler(feed, change).showUndoDialog();
            return;
        }
    }

    public FeedChange getChange() {
        return change;
    }

    public boolean hasContent() {
        return change.getContent() != null;
    }

    public String getNotLatestMessage() {
        return DataSyncUtils.getLocalizedString(R.string.timeline_not_latest);
    }

    public boolean isLatest() {
        return latest;
    }

    /**
     * Decides whether a cached snapshot at dest can be reused. A missing or non-regular file is
     * rejected at once. A flags preference of 0 accepts any existing file without reading its
     * metadata. Each checked flag adds a further rejection rule.
     */
    public boolean hasValidSnapshot(File dest) {
        if (!dest.exists() || !dest.isFile())
            return false;

        // No filters
        int flags = (Integer) DataSyncPreferences
                .get("datasyncTimelineSnapshots");
        if (flags == 0)
            return true;

        // When c.b(flags, 4) holds, a snapshot whose ImageMetadata time is more than
        // daysToMillis(1) before the current coordinated time is rejected.
        long currentTime = new CoordinatedTime().getMilliseconds();
        ImageMetadata metadata = new ImageMetadata(dest);

        // Check if screenshot is older than 24 hours
        if (c.b(flags, 4) && currentTime
                - metadata.time > DataSyncUtils.daysToMillis(1))
            return false;

        // Check if this is still the latest file
        if (c.b(flags, 1)) {
            // The compared timestamp comes from the content that the change log finds by the
            // change's content UID, or from the change itself when that lookup gives null. For
            // example, a timestamp of 2000 against a snapshot time of 1000 rejects the snapshot.
            long fileTime = metadata.time;
            ChangeData content = feed.changeLog
                    .m(change.getContentUid());
            long updateTime = ((ChangeData) (content != null ? content
                    : change)).getTimestamp();
            if (updateTime > fileTime) {
                Log.d(TAG7, this + " - Latest change is newer than screenshot");
                return false;
            }
        }
        return true;
    }

    /**
     * Returns whatever the download dialog returns, or logs a warning and returns false when there
     * is no feed or no content.
     */
    protected boolean promptDownload() {
        Feed feed = getFeed();
        ChangeData content = change.getContent();
        if (feed != null && content != null) {
            DownloadPrompt dl = new DownloadPrompt(feed, content);
            return dl.showDownloadDialog();
        } else {
            Log.w(TAG7, "promptDownload, not download-able");
            return false;
        }
    }

    @Override
    public boolean matchesSearch(String search) {
        return change.matches(search);
    }

    @Override
    public EntryStatus getStatus() {
        // Entries that are not latest always report OK. Latest entries report their content's
        // status, or AVAILABLE when there is no content.
        if (!isLatest())
            return EntryStatus.OK;
        ChangeData content = change.getContent();
        return content != null ? content.getStatus()
                : EntryStatus.AVAILABLE;
    }

    @Override
    public String getTitle() {
        return change.getTitle();
    }

    @Override
    public String getCreator() {
        return ((ChangeData) change).getCreatorUid();
    }

    @Override
    public Feed getFeed() {
        return change.getFeed();
    }

    @Override
    public Collection<String> getTags() {
        ChangeData content = change.getContent();
        return content != null ? content.getHashtags() : null;
    }

    @Override
    public int getIconResource() {
        return ((ChangeData) change).getIconColor();
    }

    @Override
    public Drawable getHeaderDrawable() {
        return change.getIconDrawable();
    }

    @Override
    public String getSubtitle() {
        return DataSyncUtils.formatTimestamp(getTimestamp());
    }

    @Override
    public Set<Integer> getVisibleMenuItems() {
        // Starts from the base class's set. Create-mission and delete-mission changes then lose
        // undo, export and details, even if the base set offered them.
        Set<Integer> visible = super.getVisibleMenuItems();
        if (!isLatest())
            visible.add(R.id.timeline_entry_latest);
        boolean hasContent = change.getContent() != null;
        if (hasContent)
            visible.add(R.id.timeline_entry_hashtags);
        FeedChange.ChangeType type = change.getChangeType();
        if (type == FeedChange.ChangeType.CREATE_MISSION
                || type == FeedChange.ChangeType.DELETE_MISSION) {
            // No undo, export, or details for mission changes
            visible.remove(R.id.timeline_entry_undo);
            visible.remove(R.id.timeline_entry_export);
            visible.remove(R.id.timeline_entry_details);
        }
        return visible;
    }

    @Override
    public long getTimestamp() {
        return ((ChangeData) change).getTimestamp();
    }

    @Override
    public String getLabel() {
        return change.getTitle();
    }

    @Override
    public String getLatestHash() {
        // Only a non-null content UID is cached. Without content, null is returned and the lookup
        // runs again on the next call.
        if (cachedHash == null) {
            ChangeData content = change.getContent();
            if (content != null)
                cachedHash = content.getUid();
        }
        return cachedHash;
    }

    @Override
    @NonNull
    public String toString() {
        return change.toString();
    }

    @Override
    public void bind(TimelineEntryViewHolder holder) {
        // Get image drawable
        Drawable imageDrawable = null;

        // Get content description
        String dateString;
        // Invalid or null changes show the invalid-entry text and no image, whatever their change
        // type.
        if (!isDeletable())
            dateString = DataSyncUtils
                    .getLocalizedString(R.string.entry_invalid);
        else {
            switch (change.getChangeType()) {
                case REMOVE_CONTENT:
                    // Content has been removed/deleted - show description
                    // text for compact views
                    boolean compact = holder.viewType == 0;
                    dateString = DataSyncUtils
                            .getLocalizedString(
                                    compact ? R.string.entry_content_deleted
                                            : R.string.entry_content_deleted_short);
                    break;
                case CREATE_MISSION:
                    // Add mission name above the creation message
                    dateString = "";
                    // For example, a feed named Alpha gives "Alpha", a newline, then the
                    // mission-created text. Without a feed or a name, only the mission-created
                    // text appears.
                    Feed feed = getFeed();
                    if (feed != null) {
                        String name = feed.getName();
                        if (name != null)
                            dateString = name + "\n";
                    }
                    dateString += DataSyncUtils.getLocalizedString(
                            R.string.entry_mission_created);
                    break;
                case DELETE_MISSION:
                    dateString = DataSyncUtils
                            .getLocalizedString(R.string.entry_mission_deleted);
                    break;
                case ADD_CONTENT:
                    // Show the change image when the adapter's view mode is 1
                    dateString = "";
                    // The text stays empty here, and the image is set only when the holder has an
                    // adapter whose view mode is 1.
                    TimelineAdapter adapter = holder.timelineAdapter;
                    if (adapter != null && adapter.getViewMode() == 1)
                        imageDrawable = change.getIconDrawable();
                    break;
                default:
                    dateString = "";
                    break;
            }
        }

        // The icon resource is passed in every case, so rows without an image still get their icon
        // colour.
        holder.setImageContent(imageDrawable, getIconResource(), dateString);
    }

    @Override
    public boolean isPending() {
        ChangeData content = change.getContent();
        ChangeData update = (ChangeData) change;
        // The entry is pending when the change itself reports n(). It is also pending when its
        // content reports n() and this entry is the latest, so content on older changes never
        // makes the entry pending.
        return update.n()
                || (content != null && content.n() && isLatest());
    }

    @Override
    public boolean isDeletable() {
        // Guards against a null change. bind relies on this result to decide whether to show the
        // invalid-entry text.
        return change != null && change.isValid();
    }

    @Override
    public boolean isSyncable() {
        return ((ChangeData) change).v(false);
    }

    @Override
    public abstract void refresh();
}
