/*
 * Publishes an existing data package file to a feed on one shared background thread. The file is
 * extracted into a manifest, copying it to a temp directory first when its folder is not writable.
 * An invalid or missing manifest shows a failure toast and stops. Otherwise each CoT entry is
 * published by uid, files with a local path are published in one batch, and the callback is given
 * the original file and manifest.
 */
package talvator.datasync;

import atak.core.vl;

import com.galdetix.android.datasync.DataSyncMapComponent;
import com.galdetix.android.datasync.plugin.R;
import com.galdetix.android.missionapi.model.json.Feed;
import com.galdetix.android.missionpackage.file.MissionPackageContent;
import com.galdetix.android.missionpackage.file.MissionPackageExtractorFactory;
import com.galdetix.android.missionpackage.file.MissionPackageManifest;
import com.galdetix.coremap.filesystem.FileSystemUtils;
import com.galdetix.coremap.log.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Task used for publishing an existing Data Package file
 */
public class PublishDataPackageTask implements Runnable {

    public interface Callback {

        /**
         * Invoked when the file finishes publishing
         *
         * @param feed     Feed
         * @param packageFile     Data package file
         * @param manifest Manifest
         */
        void onPublished(Feed feed, File packageFile,
                         MissionPackageManifest manifest);
    }

    private static final String TAG = "PublishDataPackageFileTask";

    /**
     * One thread for all instances, so packages publish one at a time in submission order.
     */
    private static final ExecutorService PUBLISHER = Executors.newSingleThreadExecutor(
            new LowPriorityThreadFactory(TAG + "-publisher"));

    private final Feed feed;
    private final File file;
    private final Callback callback;

    /**
     * Set only by run; it stays null when extraction throws.
     */
    private MissionPackageManifest manifest;

    public PublishDataPackageTask(Feed feed, File packageFile,
                                  Callback callback) {
        this.feed = feed;
        this.file = packageFile;
        this.callback = callback;
    }

    /**
     * Returns at once; the work and the callback run on the publisher thread.
     */
    public void start() {
        PUBLISHER.submit(this);
    }

    @Override
    public void run() {
        Thread.currentThread().setName("DataSync-" + TAG);
        try {
            File tmp = file;
            // When the parent folder is not writable, extraction works on a copy in the plugin
            // temp folder named by the file's uid plus ".zip".
            if (!FileSystemUtils.canWrite(file.getParentFile())) {
                String fileUid = vl.b(file);
                tmp = new File(DataSyncMapComponent.TEMP_DIR,
                        fileUid + ".zip");
                FileSystemUtils.copyFile(file, tmp);
            }
            manifest = MissionPackageExtractorFactory.Extract(
                    DataSyncUtils.pluginContext,
                    tmp,
                    FileSystemUtils.getRoot(),
                    true);
        } catch (Exception e) {
            // The error is only logged; the null manifest then leads to the failure toast below.
            Log.e(TAG, "Failed to publish data package: " + file, e);
        }

        // The toast names the original file and the feed, even when a temp copy was extracted.
        if (manifest == null || !manifest.isValid()) {
            DataSyncUtils.showToastResource(
                    R.string.mn_publishing_item_failed,
                    file.getName(),
                    feed.getName());
            return;
        }

        // Publish CoT events and attachments if applicable
        List<File> localPaths = new ArrayList<>();
        for (MissionPackageContent content : manifest.getContents()
                .getContents()) {
            // CoT entries without a uid fall through and are published as files if they have a
            // local path.
            if (content.isCoT() && content.hasParameter("uid")) {
                // Publish CoT event by its UID
                String uid = content.getParameter("uid").getValue();
                DataSyncUtils.getSyncConfig().publishMapItem(feed, uid, false, false);
            } else if (content.hasParameter("localpath")) {
                // Collect file attachments to publish to the feed
                localPaths.add(new File(
                        content.getParameter("localpath").getValue()));
            }
        }
        // Files are sent in a single call rather than one call per file, and only when there are
        // any.
        if (!localPaths.isEmpty()) {
            DataSyncUtils.getSyncManager()
                    .publishFiles(feed, localPaths);
        }

        // Data package is now published
        if (callback != null) {
            callback.onPublished(feed, file, manifest);
        }
    }
}
