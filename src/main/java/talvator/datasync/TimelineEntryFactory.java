/*
 * Chooses the timeline entry class that represents a feed change. createMissionEntry always wraps
 * a mission's initial content in a FeedLogRow. createEntry switches on the change type and, for
 * added content, on the content's kind, its file handler and its file flags. A removal, or an
 * addition whose content was most recently removed, becomes a TimelineRemoveEntry. Unrecognised
 * types become a TimelineConfigEntry, while mission create and delete changes, and added content
 * of no matched kind, end at TimelineFallbackEntry.
 */
package talvator.datasync;

import atak.core.adl;

import com.galdetix.android.datasync.timeline.TimelineReceiver;
import com.galdetix.android.grg.GRGContentHandler;
import com.galdetix.android.missionapi.model.json.Feed;
import com.galdetix.android.missionapi.model.json.FeedChange;
import com.galdetix.android.missionapi.model.json.FileContent;
import com.galdetix.android.missionapi.model.json.MapItemContent;
import com.galdetix.coremap.log.Log;

public class TimelineEntryFactory {

    private static final String TAG = "TimelineEntryFactory";

    public static TimelineEntry createMissionEntry(
            final TimelineReceiver host, final Feed feed,
            final ContentData initial) {
        return new FeedLogRow(host, feed, initial);
    }

    public static TimelineEntry createEntry(final TimelineReceiver host, final Feed feed,
                                        final FeedChange feedchange) {
        switch (feedchange.getChangeType()) {
            case REMOVE_CONTENT:
                return new TimelineRemoveEntry(host, feed, feedchange);
            case ADD_CONTENT: {
                // content that was removed later is shown as a removal
                FeedChange c = feed.changeLog.getLastChange(feedchange.getContentUid());
                // The latest change is looked up in the feed's change log by content uid; a null
                // result means it is built from its content as usual.
                if (c != null && c.getChangeType() == FeedChange.ChangeType.REMOVE_CONTENT)
                    return new TimelineRemoveEntry(host, feed, feedchange);
                ChangeData ctt = feedchange.getContent();
                if (ctt instanceof MapItemContent) {
                    MapItemContent cdctt = (MapItemContent) ctt;
                    // A map item with a connection entry is shown as a video stream; otherwise it
                    // gets a plain map item entry.
                    return cdctt.getConnectionEntry() != null
                            ? new VideoStreamTimelineEntry(host, feed, feedchange)
                            : new TimelineMapItemEntry(host, feed, feedchange);
                } else if (ctt instanceof FileContent) {
                    FileContent cdctt = (FileContent) ctt;
                    // These tests run in order and the first match wins. A tileset handler beats
                    // every file flag, and a missing image file gets TimelineImageEntry2 even when
                    // its handler is a GRGContentHandler.
                    com.galdetix.android.data.h handler = cdctt.getContentHandler();
                    if (handler instanceof com.galdetix.android.layers.f) {
                        return new TimelineTilesetEntry(host, feed, feedchange);
                    } else if (cdctt.isImage() && cdctt.isMissing()) {
                        return new TimelineImageEntry2(host, feed, feedchange);
                    } else if ((handler instanceof GRGContentHandler) ||
                            cdctt.isImagery()) {
                        return new TimelineImageFileEntry(host, feed, feedchange);
                    } else if (cdctt.isTextFile()) {
                        return new TimelineTextFileEntry(host, feed, feedchange);
                    } else if ((handler instanceof adl) ||
                            (cdctt.isOverlayFile() || cdctt.isMapDataFile())) {
                        // Reached by an adl handler, or by an overlay or map data file that no
                        // earlier test claimed.
                        return new TimelineOverlayFileEntry(host, feed, feedchange);
                    } else if (cdctt.isAttachment()) {
                        return new TimelineAttachmentEntry(host, feed, feedchange);
                    } else {
                        return new TimelineFileEntry(host, feed, feedchange);
                    }
                } else if (ctt instanceof ExternalDataItem) {
                    return new ExternalDataTimelineEntry(host, feed, feedchange);
                }
                // Content that is none of the three handled kinds, including null, leaves the
                // switch and gets the fallback entry.
                break;
            }
            // Mission creation and deletion changes skip the warning path and also end in the
            // fallback entry.
            case CREATE_MISSION:
            case DELETE_MISSION:
                break;
            // Any other change type logs two warnings, the second including the change itself, and
            // returns a config entry.
            default:
                Log.w(TAG, "invalid change type");
                Log.w(TAG, "create default content: " + feedchange);
                return new TimelineConfigEntry(host, feed, feedchange);
        }
        return new TimelineFallbackEntry(host, feed, feedchange);
    }
}
