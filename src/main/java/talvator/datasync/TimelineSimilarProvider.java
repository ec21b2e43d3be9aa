/*
 * Finds timeline entries across all known feeds that resemble one source entry and returns them
 * ordered by how closely they match. get walks each feed's changes and logs and scores them with
 * changeMatchScore and logMatchScore. It wraps each positive score in a ScoredItem, sorts by
 * SCORE_ORDER and builds the entries through TimelineEntryFactory. A score adds up separate
 * signals: same creator, same feed, nearness in time via timeMatchScore, a type-specific match and
 * shared search keywords. The constructor loads the source's timestamp once into a UTC calendar,
 * which every time comparison reuses.
 */
package talvator.datasync;

import com.galdetix.android.datasync.plugin.R;
import com.galdetix.android.datasync.timeline.TimelineReceiver;
import com.galdetix.android.maps.am;
import com.galdetix.android.missionapi.model.json.Feed;
import com.galdetix.android.missionapi.model.json.FeedChange;
import com.galdetix.android.missionapi.model.json.MapItemContent;
import com.galdetix.android.missionapi.model.json.FileContent;
import com.galdetix.coremap.filesystem.FileSystemUtils;
import com.galdetix.coremap.log.Log;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.TimeZone;
import java.util.UUID;

public class TimelineSimilarProvider implements MissionFeedSource {

    private static final String LOG_TAG = "TimelineSimilarProvider";
    private final TimelineEntry source;
    private final String key;
    private final Calendar calendar;


    public TimelineSimilarProvider(TimelineReceiver receiver, TimelineEntry source) {
        this.source = source;
        // A new random key per instance, so each provider is distinct by getKey.
        this.key = UUID.randomUUID().toString();
        this.calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        this.calendar.setTimeInMillis(source.getTimestamp());
    }

    /**
     * Only file, mission file and log-row sources yield keywords, taken from the ChangeData each
     * wraps. Any other source returns null, which makes keywordMatch false.
     */
    private Collection<String> getKeywords() {
        if (source == null) {
            return null;
        }
        if (source instanceof TimelineFileEntry) {
            ChangeData change = (ChangeData) ((TimelineFileEntry) source).getFile();
            return change.getSearchKeywords();
        }
        else if (source instanceof TimelineMissionFileEntry) {
            ChangeData change = (ChangeData) ((TimelineMissionFileEntry) source).getMissionFile();
            return change.getSearchKeywords();
        }
        else if (source instanceof FeedLogRow) {
            ChangeData change = (ChangeData) ((FeedLogRow) source).getEntry();
            return change.getSearchKeywords();
        }
        return null;
    }

    /**
     * Compares UTC calendar fields from coarse to fine and stops at the first mismatch. A
     * different month scores 0, a different week of year 1, day of year 2, hour 3, minute 4, and a
     * match down to the minute 5. For example, the same day and hour but minute 10 against minute
     * 40 scores 4.
     */
    private int timeMatchScore(long candidateTimestamp) {
        Calendar calendar2 = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        calendar2.setTimeInMillis(candidateTimestamp);

        if (calendar.get(java.util.Calendar.MONTH) == calendar2.get(java.util.Calendar.MONTH)) {
            if (calendar.get(java.util.Calendar.WEEK_OF_YEAR) == calendar2.get(java.util.Calendar.WEEK_OF_YEAR)) {
                if (calendar.get(java.util.Calendar.DAY_OF_YEAR) == calendar2.get(java.util.Calendar.DAY_OF_YEAR)) {
                    if (calendar.get(java.util.Calendar.HOUR_OF_DAY) == calendar2.get(java.util.Calendar.HOUR_OF_DAY)) {
                        if (calendar.get(java.util.Calendar.MINUTE) == calendar2.get(java.util.Calendar.MINUTE)) {
                            return 5;
                        } else {
                            return 4;
                        }
                    } else {
                        return 3;
                    }
                } else {
                    return 2;
                }
            } else {
                return 1;
            }
        } else {
            return 0;
        }
    }

    /**
     * A log scores +5 whenever the source is a FeedLogRow, +2 for the same creator, +1 for the
     * same feed and +6 for shared keywords, plus 0 to 5 for time. For example, a log-row source
     * against a log by the same creator, in the same feed, in the same hour but another minute
     * scores 5+2+1+4 = 12.
     */
    private int logMatchScore(Feed parentFeed, ContentData change) {
        int score = 0;

        if (change == null) {
            return 0;
        }

        if (source instanceof FeedLogRow) {
            score += 5;
        }

        if (FileSystemUtils.isEquals(source.getCreator(), ((ChangeData) change).getCreatorUid())) {
            score += 2;
        }

        if (FileSystemUtils.isEquals(source.getFeed().getUid(), parentFeed.getUid())) {
            score += 1;
        }

        if (keywordMatch(change)) {
            score += 6;
        }

        score += timeMatchScore(((ChangeData) change).getTimestamp());

        return score;
    }

    /**
     * A change score starts from creator (+2), feed (+1) and time (0 to 5). The type-specific
     * bonus and the +6 keyword bonus apply only when the change has content.
     */
    private int changeMatchScore(Feed parentFeed, FeedChange change) {
        int score = 0;

        if (change == null) {
            return 0;
        }

        if (FileSystemUtils.isEquals(source.getCreator(), ((ChangeData) change).getCreatorUid())) {
            score += 2;
        }

        if (FileSystemUtils.isEquals(source.getFeed().getUid(), parentFeed.getUid())) {
            score += 1;
        }

        score += timeMatchScore(((ChangeData) change).getTimestamp());

        ChangeData data = change.getContent();

        if (data != null) {
            switch (change.getChangeType()) {
                case CREATE_MISSION: {
                    if (change.getChangeType() == FeedChange.ChangeType.CREATE_MISSION) {
                        score += 5;
                    }
                    break;
                }
                // For an added map item, the source must be the matching entry kind. A video needs
                // a video stream entry. Other items need a map item entry, which gains +5 for the
                // same type and +7 for the same uid, so matching both gives +12.
                case ADD_CONTENT: {
                    if (data instanceof MapItemContent) {
                        MapItemContent addContent = (MapItemContent) data;
                        if (addContent.isVideo()) {
                            if (source instanceof VideoStreamTimelineEntry) {
                                score += 5;
                            }
                        } else if (source instanceof TimelineMapItemEntry) {
                            am mapItem = ((TimelineMapItemEntry) source).getMapItem();

                            if (mapItem != null && addContent.getMapItem() != null &&
                                    FileSystemUtils.isEquals(addContent.getMapItem().getType(), mapItem.getType())) {
                                score += 5;
                            }

                            if (mapItem != null && addContent.getMapItem() != null &&
                                    FileSystemUtils.isEquals(addContent.getMapItem().getUID(), mapItem.getUID())) {
                                score += 7;
                            }
                        }
                    } else if (data instanceof FileContent) {
                        // A file earns +5 when an image or imagery file meets the matching image
                        // entry kind, or when an overlay or file entry holds a file with the same
                        // hash.
                        FileContent entryContent = (FileContent) data;
                        if ((entryContent.isImage() && source instanceof TimelineImageEntry2) ||
                                (entryContent.isImagery() && source instanceof TimelineImageFileEntry)) {
                            score += 5;
                        } else if (source instanceof TimelineOverlayFileEntry &&
                                (entryContent.isOverlayFile() || entryContent.isOverlayFile())) {
                            FileContent matchFile = ((TimelineOverlayFileEntry) source).getMissionFile();

                            if (matchFile != null && FileSystemUtils.isEquals(matchFile.getHash(), entryContent.getHash())) {
                                score += 5;
                            }
                        } else if (source instanceof TimelineFileEntry) {
                            FileContent matchFile = ((TimelineFileEntry) source).getFile();

                            if (matchFile != null && FileSystemUtils.isEquals(matchFile.getHash(), entryContent.getHash())) {
                                score += 5;
                            }
                        }

                    }
                    break;
                }
                case REMOVE_CONTENT: {
                    if (source instanceof TimelineRemoveEntry) {
                        score += 5;
                    }
                    break;
                }
                case DELETE_MISSION: {
                    if (change.getChangeType() == FeedChange.ChangeType.DELETE_MISSION) {
                        score += 5;
                    }
                    break;
                }
            }

            if (score > 0) {
                Log.d(LOG_TAG, "after type match: " + score);
            }

            // Example: same creator and feed, same hour, an added map item with the same type and
            // uid, and shared keywords gives 2+1+4+12+6 = 25.
            if (keywordMatch(data)) {
                score += 6;
                Log.d(LOG_TAG, "keyword match: " + score);
            }

        }

        if (score > 0) {
            Log.d(LOG_TAG, "data score: " + score);
        }

        return score;
    }

    /**
     * True when the source's keywords and the candidate's search keywords cross-match. A null or
     * empty source keyword set never matches.
     */
    private boolean keywordMatch(ChangeData data) {
        Collection<String> ourKeywords = getKeywords();
        if (ourKeywords != null && !ourKeywords.isEmpty()) {
            return TextUtils.hasCrossMatch(ourKeywords, data.getSearchKeywords());
        }
        return false;
    }

    /**
     * Compares c2 to c1, so higher scores come first. Collections.sort is stable, so equal scores
     * keep their feed and change order.
     */
    public static final Comparator<ScoredItem> SCORE_ORDER = new Comparator<ScoredItem>() {
        @Override
        public int compare(ScoredItem c1, ScoredItem c2) {
            return Integer.compare(c2.score, c1.score);
        }
    };

    /**
     * Pairs an entry with its score, used only for sorting inside get.
     */
    private static class ScoredItem {
        TimelineEntry item;
        int score;

        private ScoredItem(TimelineEntry item, int score) {
            this.item = item;
            this.score = score;
        }
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    /**
     * Not tied to a single feed: getFeed is null, while contains accepts every key and the
     * provider always reports enabled and synced.
     */
    @Override
    public Feed getFeed() {
        return null;
    }

    @Override
    public boolean isSynced() {
        return true;
    }

    @Override
    public boolean contains(String feedKey) {
        return true;
    }

    @Override
    public List<TimelineEntry> get() {
        List<Feed> feeds = FeedRepository2.getInstance().getFeeds();
        List<TimelineEntry> entries;

        // With no feeds, an empty mutable list is returned rather than null.
        if (FileSystemUtils.isEmpty(feeds)) {
            entries = new ArrayList<>();
            return entries;
        }

        List<ScoredItem> scored = new ArrayList<>();

        for (Feed feed : feeds) {
            List<FeedChange> changes = feed.getChanges();

            if (!FileSystemUtils.isEmpty(changes)) {
                for (FeedChange change : changes) {
                    int score = changeMatchScore(feed, change);
                    // Only positive scores are kept, so a change with no shared creator or feed, a
                    // different month and no content bonus is dropped.
                    if (score > 0) {
                        Log.d(LOG_TAG, "match: " + change.toString() +
                                ", score = " + score);
                        TimelineEntry entry = TimelineEntryFactory.createEntry(source.getReceiver(), feed, change);
                        scored.add(new ScoredItem(entry, score));
                    }
                }
            }
            //Match on logs too
            for (ContentData log : feed.getLogs()) {
                // Logs are scored separately and become mission entries rather than change
                // entries.
                int score = logMatchScore(feed, log);
                if (score > 0) {
                    Log.d(LOG_TAG, "match log: " + log + ", score = " + score);
                    TimelineEntry change = TimelineEntryFactory.createMissionEntry(source.getReceiver(), feed, log);
                    scored.add(new ScoredItem(change, score));
                }
            }
        }

        entries = new ArrayList<>();

        if (!FileSystemUtils.isEmpty(scored)) {
            Collections.sort(scored, SCORE_ORDER);

            for (ScoredItem entry : scored) {
                entries.add(entry.item);
            }
        }

        Log.d(LOG_TAG, "matched: " + entries.size());
        return entries;
    }

    @Override
    public String getDescription() {
        return DataSyncUtils
                .getLocalizedString(R.string.timeline_show_more_desc);
    }

    @Override
    public String getKey() {
        return key;
    }

    @Override
    public String getTitle() {
        // The title mirrors the source entry's title.
        return source.getTitle();
    }
}
