package talvator.datasync;

import com.galdetix.android.datasync.DataSyncMapComponent;
import com.galdetix.android.missionapi.model.json.Feed;
import com.galdetix.android.missionapi.model.json.JSONData;
import com.galdetix.coremap.cot.event.CotEvent;
import com.galdetix.coremap.filesystem.FileSystemUtils;
import com.galdetix.coremap.log.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Builds a ZIP package from the content requests on a single background thread, so builds run one
 * at a time.
 */
public class PackageBuilder implements Runnable {

    private static final String TAG = "OfflinePackageTask";

    // All these tasks go in the same pool
    private static final ExecutorService publisher = Executors
            .newSingleThreadExecutor(new LowPriorityThreadFactory(TAG
                    + "-publisher"));

    /**
     * Callback for when a package is ready
     */
    public interface PackageBuilderCallback {
        /**
         * The package ZIP file is ready
         *
         * @param files              Files included
         * @param zip                The package ZIP file
         */
        void onPackageReady(List<ContentRequest> files, File zip);
    }

    private final Feed feed;
    private final List<ContentRequest> requests;
    private final PackageBuilderCallback callback;

    // Output working directory
    private File workDir;

    // Manages requests for files and CoT
    public PackageBuilder(Feed feed,
                          List<ContentRequest> requests,
                          PackageBuilderCallback callback) {
        this.feed = feed;
        this.requests = requests;
        this.callback = callback;
    }

    /**
     * Write the changes for all requests to a JSON file
     *
     * @param jsonFile Output file
     * @param requests List of requests
     * @return True if JSON written
     */
    private boolean writeChangesJson(File jsonFile,
                                     List<ContentRequest> requests) {

        JSONData json = new JSONData(true);
        try {
            // Change order follows request order, matching the numbered item directories.
            List changes = new ArrayList<>(requests.size());
            for (ContentRequest req : requests)
                changes.add(req.change);
            json.set("missionChanges", changes);
        } catch (Exception e) {
            Log.e(TAG, "Failed to create changes JSON", e);
            return false;
        }

        // Write json to file
        try {
            // Replace "\/" with just "/"
            String content = json.toString().replaceAll("\\\\/", "/");
            FileSystemUtils.write(new FileOutputStream(jsonFile), content);
        } catch (Exception e) {
            Log.e(TAG, "Failed to write JSON to file: " + jsonFile, e);
            return false;
        }
        // A write error returns false above; otherwise success is judged by the file existing.
        return jsonFile.exists();
    }

    /**
     * Write a content request to the output working directory
     * @param cr Request
     * @param workDir Working directory
     */
    private void writeItem(ContentRequest cr, File workDir) {

        // Skip failed requests
        if (FileSystemUtils.isEmpty(cr.data))
            return;

        // Write CoT to file
        if (cr.type == ContentRequest.RequestType.COT) {
            // For a CoT request, data holds the event XML itself. The name field becomes the file
            // name.
            File cotFile = new File(workDir, cr.name + ".cot");
            try {
                FileSystemUtils.write(
                        new FileOutputStream(cotFile), cr.data);
            } catch (Exception e) {
                Log.e(TAG, "Failed to write CoT to " + cotFile, e);
            }

            // Also queue valid CoT events
            CotEvent cot = CotEvent.parse(cr.data);
            if (cot != null && cot.isValid())
                CotImporter.getInstance().queueEvent(cr.uid, cot);

        } else if (cr.type == ContentRequest.RequestType.FILE) {
            // Copy files to new directory
            File origFile = new File(cr.data);
            if (!origFile.exists() || !origFile.isFile()) {
                Log.e(TAG, "File is missing or invalid: " + origFile);
                return;
            }
            File destFile = new File(workDir,
                    origFile.getName());
            try {
                FileSystemUtils.copyFile(origFile, destFile);
            } catch (Exception e) {
                Log.e(TAG, "Failed to copy file " + origFile +
                        " -> " + destFile, e);
            }
        }
    }

    public void start() {
        publisher.submit(this);
    }

    @Override
    public void run() {

        // Null or empty requests produce no directory, ZIP or callback.
        if (FileSystemUtils.isEmpty(requests)) {
            Log.e(TAG, "No requests to process");
            return;
        }

        // Create working directory
        File feedDir = new File(DataSyncMapComponent
                .CONTENT_DIR, feed.getUid());
        String time = TimeUtils.getCurrentTime();
        // The timestamp keeps each package's working directory and ZIP name distinct within the
        // feed directory.
        workDir = new File(feedDir, "package_"
                + time);
        if (!workDir.mkdirs()) {
            Log.e(TAG, "Failed to make working zip directory: " + workDir);
            return;
        }

        // Write each request to its own directory
        int index = 0;
        // Each item gets its own directory named by its index, so items with the same name cannot
        // overwrite each other. Any directory failure aborts the whole package.
        for (ContentRequest cr : requests) {
            File indexDir = new File(workDir, String.valueOf(index));
            if (!indexDir.mkdir()) {
                Log.e(TAG, "Failed to make index dir: " + indexDir);
                return;
            }
            writeItem(cr, indexDir);
            index++;
        }

        // Write change JSON file
        File changesFile = new File(workDir, "changes.json");
        if (writeChangesJson(changesFile, requests)) {
            // Zip the files together
            File zip = new File(feedDir,
                    workDir.getName() + ".zip");
            try {
                FileSystemUtils.zipDirectory(workDir, zip);
            } catch (Exception e) {
                Log.e(TAG, "Failed to zip directory: " + workDir, e);
                return;
            }

            // Remove working directory
            if (FileSystemUtils.isFile(workDir))
                FileSystemUtils.delete(workDir);

            // Call back to UI
            if (FileSystemUtils.isFile(zip) && this.callback != null)
                this.callback.onPackageReady(this.requests, zip);
        }
    }
}
