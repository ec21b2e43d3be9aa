/*
 * Copies files into folders on one background thread. It keeps a set of files in progress, so the
 * same file is never queued twice at once; isCaching reports that set. An optional callback is
 * posted to the main thread after each copy.
 */
package talvator.datasync;

import com.galdetix.coremap.filesystem.FileSystemUtils;
import com.galdetix.coremap.log.Log;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Copies files into cache folders in the background
 */
public class FileCache {

    private static final String TAG = "FileCache";
    private static final FileCache instance = new FileCache();

    /**
     * A single thread, so copies run one at a time in the order they were asked for.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor(
            new LowPriorityThreadFactory("FileCache"));
    /**
     * Guarded by its own lock; a file is in the set from the cache call until its copy ends.
     */
    private final Set<File> caching = new HashSet<>();

    public static FileCache getInstance() {
        return instance;
    }

    /**
     * Copy a file into a folder
     *
     * @param done Run on the main thread once the copy is in place
     */
    public void cache(final File file, final File dir, final Runnable done) {
        synchronized (caching) {
            // A second request for a file already in progress returns here, and its done callback
            // is never run.
            if (!caching.add(file))
                return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (!dir.exists() && !dir.mkdirs())
                        Log.w(TAG, "Failed to create " + dir);
                    // The copy keeps the source's file name. A failed folder creation is only
                    // logged, and the copy is still tried.
                    FileSystemUtils.copyFile(file, new File(dir, file.getName()));
                } catch (IOException e) {
                    Log.w(TAG, "Failed to cache " + file, e);
                } finally {
                    synchronized (caching) {
                        caching.remove(file);
                    }
                }
                // This sits outside the try, so done is posted even when the copy failed.
                if (done != null)
                    DataSyncUtils.postRunnable(done);
            }
        });
    }

    public boolean isCaching(File file) {
        synchronized (caching) {
            return caching.contains(file);
        }
    }
}
