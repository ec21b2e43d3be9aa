/*
 * Builds the timeline for one feed or for several feeds taken together. A list of exactly one feed
 * acts as a single-feed view, while an empty list or several feeds act as the combined "All" view.
 * The title, description, key and summary entry all branch on getFeed. get() collects the change
 * and log entries of feeds still present in FeedDatabase, sorts them newest first, and puts a
 * summary entry on top.
 */
package talvator.datasync;

import com.galdetix.android.datasync.plugin.R;
import com.galdetix.android.datasync.timeline.TimelineAdapter;
import com.galdetix.android.datasync.timeline.TimelineReceiver;
import com.galdetix.android.missionapi.model.json.Feed;
import com.galdetix.android.missionapi.model.json.FeedChange;
import com.galdetix.coremap.filesystem.FileSystemUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * This is an object that represents the timeline for one or more feeds
 */
public class FeedTimelineModel implements MissionFeedSource {

    private final TimelineReceiver receiver;
    private final List<Feed> feeds;

    public FeedTimelineModel(TimelineReceiver receiver, List<Feed> feeds) {
        this.receiver = receiver;
        this.feeds = feeds;
    }

    @Override
    public boolean isEnabled() {
        return false;
    }

    @Override
    public Feed getFeed() {
        // Returns a feed only when the list holds exactly one: for example one feed gives
        // feeds.get(0), while three give null.
        return FileSystemUtils.isEmpty(this.feeds)
                || this.feeds.size() > 1 ? null : this.feeds.get(0);
    }

    @Override
    public boolean isSynced() {
        // True only for two or more feeds; a single or empty list gives false.
        return !FileSystemUtils.isEmpty(this.feeds)
                && this.feeds.size() > 1;
    }

    @Override
    public boolean contains(String feedUid) {
        if (FileSystemUtils.isEmpty(feedUid))
            return false;
        Feed feed = getFeed();
        // In the combined view any non-empty uid counts as contained; with a single feed the uids
        // must match.
        return feed == null || FileSystemUtils.isEquals(feedUid,
                feed.getUid());
    }

    @Override
    public List<TimelineEntry> get() {
        List<TimelineEntry> entries = new ArrayList<>();

        // Get all feed UIDs currently in the database
        FeedDatabase db = FeedDatabase.getInstance();
        Set<String> feedUidSet = db.getUids();

        // Get the list of individual changes and contents from each feed
        for (Feed f : this.feeds) {
            // Feeds that are null, invalid, or already gone from the database are skipped even
            // though the list still holds them.
            if (f != null && f.isValid()
                    && feedUidSet.contains(f.getUid())) {
                List<FeedChange> changes = f.getChanges();
                if (!FileSystemUtils.isEmpty(changes)) {
                    for (FeedChange change : changes) {
                        entries.add(TimelineEntryFactory.createEntry(this.receiver, f, change));
                    }
                }

                for (ContentData content : f.getLogs()) {
                    FeedLogRow row = new FeedLogRow(this.receiver, f, content);
                    entries.add(row);
                }
            }
        }
        // The summary entry is added only after sorting, so it always stays at index 0 rather than
        // being placed by time.
        Collections.sort(entries, TimelineAdapter.NEWEST_FIRST);

        // Insert the summary item on top
        Feed feed = getFeed();
        entries.add(0, feed == null
                ? new TimelineSummaryAll(this.receiver)
                : new FeedSummaryItem(this.receiver, feed, this));
        return entries;
    }

    @Override
    public String getTitle() {
        Feed feed = getFeed();
        if (feed == null)
            return DataSyncUtils.getLocalizedString(R.string.timeline_title_default);
        return feed.getName();
    }

    @Override
    public String getDescription() {
        Feed feed = getFeed();
        if (feed == null)
            return DataSyncUtils.getLocalizedString(R.string.timeline_subtitle_default);
        return feed.buildDescription();
    }

    @Override
    public String getKey() {
        Feed feed = getFeed();
        if (feed != null)
            return feed.getUid();
        // The combined view always uses the fixed key "All".
        return "All";
    }
}
