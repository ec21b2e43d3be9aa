/*
 * Timeline entry for a feed video file. Refreshing calls goTo(false) on the mission file unless an
 * available entry's download prompt handles it. Binding shows a downloaded file with a video
 * caption, otherwise the image entry's view.
 */
package talvator.datasync;

import com.galdetix.android.datasync.timeline.TimelineReceiver;
import com.galdetix.android.missionapi.model.json.Feed;
import com.galdetix.android.missionapi.model.json.FeedChange;

import com.galdetix.android.datasync.plugin.R;

public class TimelineVideoFileEntry extends TimelineImageEntry2 {

    private static final String TAG = "TimelineVideoFileEntry";

    public TimelineVideoFileEntry(
            TimelineReceiver receiver,
            Feed feed,
            FeedChange change) {
        super(receiver, feed, change);
    }

    @Override
    public void refresh() {
        // promptDownload runs only when the status is AVAILABLE, and goTo is skipped only if it
        // returns true; any other status goes straight to goTo.
        if (getStatus() != EntryStatus.AVAILABLE || !promptDownload()) {
            if (missionFile != null)
                missionFile.goTo(false);
        }
    }

    @Override
    public void bind(TimelineEntryViewHolder vh) {
        // Files not yet downloaded keep the parent's rendering.
        if (missionFile != null && missionFile.isDownloaded()) {
            vh.setFileWithText(missionFile.getLocalFile(),
                    DataSyncUtils.getLocalizedString(R.string.display_video_file));
        } else {
            super.bind(vh);
        }
    }
}
