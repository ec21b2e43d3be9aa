package talvator.datasync;

import com.galdetix.android.datasync.plugin.R;
import com.galdetix.android.datasync.timeline.TimelineReceiver;
import com.galdetix.android.missionapi.model.json.Feed;
import com.galdetix.android.missionapi.model.json.FeedChange;
import com.galdetix.coremap.log.Log;

import java.io.BufferedReader;
import java.io.FileReader;

/**
 * Timeline entry for text files within a mission feed
 * Shows a preview of each text file
 */
public class TimelineTextFileEntry extends TimelineMissionFileEntry {

    private static final String TAG3 = "TimelineTextFileEntry";

    private long lastModified = 0;

    private String textPreview;

    public TimelineTextFileEntry(TimelineReceiver tr,
            Feed mission, FeedChange change) {
        super(tr, mission, change);
    }

    /**
     * Read only a small portion of text from the file
     * 
     * @return String of a few lines of text
     */
    private String readTextPreview() {
        if (missionFile == null)
            return null;

        // Read a limited number of lines or a limited amount of characters
        int maxLineCount = 10;
        // Whichever limit is hit first ends reading; a line already started is appended whole, so
        // the buffer can exceed 512 before trimming.
        int maxCharactercount = 512;
        StringBuilder sb = new StringBuilder();
        BufferedReader br = null;
        try {
            br = new BufferedReader(new FileReader(
                    missionFile.getFilePath()));
            String str;
            int lineCount = 0;
            // The line counter is only tested and incremented after a line was read, so reading
            // stops after 10 lines.
            while ((str = br.readLine()) != null
                    && lineCount++ < maxLineCount
                    && sb.length() < maxCharactercount) {
                sb.append(str).append("\n");
            }
        } catch (Exception e) {
            Log.e(TAG3, "Failed to get text preview", e);
        } finally {
            try {
                if (br != null)
                    br.close();
            } catch (Exception ignore) {
            }
        }

        // Cuts an overlong last line, for example 530 characters back down to 512.
        if (sb.length() > maxCharactercount)
            sb.delete(maxCharactercount, sb.length());
        // An unreadable file yields an empty preview rather than null.
        String ret = sb.toString().trim();

        // Remove trailing empty lines
        while (ret.endsWith("\n"))
            ret = ret.substring(
                    0, ret.lastIndexOf("\n"));

        return ret;
    }

    @Override
    public void refresh() {
        // Download the file if it is available
        if (getStatus() == EntryStatus.AVAILABLE
                && promptDownload())
            return;

        // Open the local file
        if (missionFile != null && missionFile.isDownloaded())
            com.galdetix.android.filesystem.b.a(
                    missionFile.getLocalFile(),
                    DataSyncUtils.getAppContext());
        else
            performAction(R.string.view_details);
    }

    @Override
    public boolean reload() {
        // Always reload text preview
        return true;
    }

    @Override
    public boolean isPrefetchable() {
        return false;
    }

    @Override
    public int[] getPrefetchProgress() {
        return null;
    }

    @Override
    public boolean isReady() {
        return false;
    }

    @Override
    public void bind(TimelineEntryViewHolder holder) {
        if (missionFile == null || !missionFile.isDownloaded()) {
            super.bind(holder);
            return;
        }

        // No text preview in view mode 1
        if (holder.timelineAdapter != null
                && holder.timelineAdapter.getViewMode() == 1) {
            super.bind(holder);
            return;
        }

        // Check if the latest text preview needs to be loaded
        long lastMod = missionFile.getLocalFile().lastModified();
        // The file is only re-read when its modification time changes, so redraws reuse the cached
        // preview.
        if (lastModified != lastMod) {
            lastModified = lastMod;
            textPreview = readTextPreview();
        }
        holder.setText(textPreview);
    }
}
