/*
 * A timeline entry for an image file attached to a mission change. The image is either the
 * downloaded local file itself or a file inside a cache directory named after the file's hash,
 * which reload fills through FileCache. refresh opens a downloaded item through its content
 * handler, and bind hands the found image to the view holder once caching has finished.
 */
package talvator.datasync;

import atak.core.fj;

import com.galdetix.android.datasync.plugin.R;
import com.galdetix.android.datasync.timeline.TimelineReceiver;
import com.galdetix.android.missionapi.model.json.Feed;
import com.galdetix.android.missionapi.model.json.FeedChange;
import com.galdetix.coremap.filesystem.FileSystemUtils;
import com.galdetix.coremap.locale.LocaleUtil;
import com.galdetix.coremap.log.Log;

import java.io.File;
import java.io.FilenameFilter;

public class TimelineImageFileEntry extends TimelineMissionFileEntry {

    private static final String LOG_TAG = "TimelineGrgFileEntry";

    /**
     * Matches the extension regardless of case, since the name is lowercased before the check; the
     * directory argument is not used.
     */
    private static final FilenameFilter IMAGE_FILENAME_FILTER = new FilenameFilter() {
        @Override
        public boolean accept(File dir, String lowerName) {
            lowerName = lowerName.toLowerCase(LocaleUtil.getCurrent());
            return lowerName.endsWith(".jpg") || lowerName.endsWith(".jpeg")
                    || lowerName.endsWith(".png") || lowerName.endsWith(".bmp")
                    || lowerName.endsWith(".gif") || lowerName.endsWith(".tif")
                    || lowerName.endsWith(".tiff");
        }
    };

    public TimelineImageFileEntry(TimelineReceiver receiver, Feed feed, FeedChange change) {
        super(receiver, feed, change);
    }

    /**
     * Prefers the local file when it has an image extension. Otherwise it returns the first listed
     * image in the hash-named cache directory. Returns null when there is no mission file, when
     * the directory is missing or empty, or when it holds no image.
     */
    private File findImageFile() {
        if (this.missionFile == null)
            return null;

        File fileImage = this.missionFile.getLocalFile();
        if (fileImage != null && IMAGE_FILENAME_FILTER.accept(null, fileImage.getName()))
            return fileImage;

        File dirFiles = new File(CachePaths.CACHE_DIR,
                this.missionFile.getHash());
        if (dirFiles.exists() && dirFiles.isDirectory()) {
            File[] files = dirFiles.listFiles();
            if (FileSystemUtils.isEmpty(files))
                return null;
            for (File f : files) {
                if (IMAGE_FILENAME_FILTER.accept(null, f.getName()))
                    return f;
            }
        }
        return null;
    }

    @Override
    public void refresh() {
        // For an available entry, stops here when promptDownload returns true.
        if (super.getStatus() == EntryStatus.AVAILABLE && super.promptDownload())
            return;

        final com.galdetix.android.data.h item = this.missionFile != null
                ? this.missionFile.getContentHandler() : null;

        // Only a downloaded file whose content handler supports fj is opened, and the timeline
        // receiver is closed before goTo runs.
        if (this.missionFile != null && this.missionFile.isDownloaded()
                && item != null && item.isActionSupported(fj.class)) {
            super.receiver.closeWithState(true, this);
            ((fj) item).goTo(false);
        } else {
            // Any other case falls back to the details action and a failure toast.
            Log.w(LOG_TAG, "onClick not handled");
            super.performAction(R.string.view_details);
            DataSyncUtils.showToastResource(R.string.timeline_failed_to_open);
        }
    }

    @Override
    public boolean reload() {
        // Caches the downloaded file into the hash-named directory that findImageFile searches,
        // and refreshes the adapters when caching completes. Returns false when nothing is
        // downloaded.
        if (this.missionFile != null && this.missionFile.isDownloaded()) {
            File saveDir = new File(CachePaths.CACHE_DIR,
                    super.missionFile.getHash());
            FileCache.getInstance().cache(super.missionFile.getLocalFile(), saveDir,
                    new Runnable() {
                        @Override
                        public void run() {
                            TimelineImageFileEntry.super.receiver.refreshAdapters();
                        }
                    });
            return true;
        }
        Log.w(LOG_TAG, "cache no file");
        return false;
    }

    @Override
    public boolean isPrefetchable() {
        // True only while FileCache is still caching this entry's local file.
        return this.missionFile != null
                && FileCache.getInstance().isCaching(
                        this.missionFile.getLocalFile()
                );
    }

    @Override
    public int[] getPrefetchProgress() {
        return null;
    }

    @Override
    public boolean isReady() {
        return super.isReady() && this.findImageFile() == null;
    }

    @Override
    public void bind(TimelineEntryViewHolder holder) {
        // A file not yet downloaded uses the base binding. While caching is in progress the holder
        // is left as it is. Otherwise the holder gets the found image, which may be null.
        if (this.missionFile == null || !this.missionFile.isDownloaded()) {
            super.bind(holder);
            return;
        }
        if (this.isPrefetchable()) return;
        holder.setFile(this.findImageFile());
    }
}
