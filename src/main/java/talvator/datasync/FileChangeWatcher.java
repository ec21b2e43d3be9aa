/*
 * Polls the local files of every feed's file contents on its own thread every four seconds. When a
 * file's vl.b value changes or the file disappears, it notifies registered listeners on the map
 * view's thread. Each poll first applies any requested cache clear and the pending ignore requests
 * under the object lock. It then walks all feeds from FeedRepository2, compares each file's
 * modification time with its cached state, and recomputes vl.b only when the time has moved.
 * Ignored files, such as both paths during renameWithWatch, are skipped. start begins polling, and
 * dispose stops it after the current sleep.
 */
package talvator.datasync;

import android.view.View;

import atak.core.akb;
import atak.core.vl;

import com.galdetix.android.maps.MapView;
import com.galdetix.android.missionapi.model.json.Feed;
import com.galdetix.android.missionapi.model.json.FileContent;
import com.galdetix.coremap.filesystem.FileSystemUtils;
import com.galdetix.coremap.maps.time.CoordinatedTime;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Watches the local files of feed contents for changes
 */
public class FileChangeWatcher extends Thread implements akb {

    private static final String TAG = "FileChangeWatcher";

    private static final int POLL_INTERVAL_MS = 4000;

    /**
     * Holds the first watcher constructed; later ones never replace it, and dispose clears it only
     * when called on that same watcher.
     */
    private static FileChangeWatcher _instance;

    private final MapView mapView;
    /**
     * Cached modification time and hash per file, used to tell real content changes from untouched
     * files between polls.
     */
    private final Map<File, CacheEntry> fileStates = new HashMap<>();
    private final Set<File> ignoredFiles = new HashSet<>();
    /**
     * Files whose cached state is dropped at the next poll, so they are recorded afresh instead of
     * being compared against state from before they were ignored.
     */
    private final Set<File> pendingFiles = new HashSet<>();
    private final Set<FileChangeListener> listeners = new HashSet<>();

    private volatile boolean running;
    /**
     * Set by clearCache from any thread and acted on by the polling thread at the start of its
     * next poll.
     */
    private volatile boolean clearRequested;

    public FileChangeWatcher(MapView mapView) {
        super("FileChangeWatcher");
        this.mapView = mapView;
        if (_instance == null)
            _instance = this;
    }

    public static FileChangeWatcher getInstance() {
        return _instance;
    }

    @Override
    public void run() {
        // Interruptions of the sleep are swallowed. The loop ends only after dispose clears
        // running, and the cache is then emptied.
        while (running) {
            refreshWatchedFiles();
            try {
                Thread.sleep(POLL_INTERVAL_MS);
            } catch (Exception ignore) {
            }
        }
        fileStates.clear();
    }

    @Override
    public void start() {
        if (running)
            return;
        running = true;
        super.start();
    }

    public synchronized void clearCache() {
        clearRequested = true;
    }

    public synchronized void ignoreFile(File f) {
        if (f == null)
            return;
        ignoredFiles.add(f);
        pendingFiles.add(f);
    }

    public synchronized void unignoreFile(File f) {
        if (f == null)
            return;
        ignoredFiles.remove(f);
    }

    /**
     * Both paths are ignored during the rename and marked pending, so the next poll records the
     * renamed file's state instead of reporting a change. The finally block unignores them even if
     * the rename throws.
     */
    public boolean renameWithWatch(File oldFile, File newFile) {
        ignoreFile(oldFile);
        ignoreFile(newFile);
        try {
            return FileSystemUtils.renameTo(oldFile, newFile);
        } finally {
            unignoreFile(oldFile);
            unignoreFile(newFile);
        }
    }

    private static class CacheEntry {
        long lastModified;
        String hash;

        CacheEntry(long lastModified, String hash) {
            this.lastModified = lastModified;
            this.hash = hash;
        }
    }

    public interface FileChangeListener {
        void onFileUpdated(Feed feed, FileContent index, FileContent updatedIndex);

        void onFileDeleted(Feed feed, FileContent index);
    }

    @Override
    public void dispose() {
        running = false;
        if (_instance == this)
            _instance = null;
    }

    private void processFile(final Feed feed, final FileContent index) {
        final File file = index.getLocalFile();
        if (file == null || ignoredFiles.contains(file))
            return;
        // A missing file counts as time 0, and that is how a deletion is detected below.
        long lastModified = file.exists() ? file.lastModified() : 0L;
        CacheEntry state = fileStates.get(file);
        // The first sighting only records state, using the index's own hash, and notifies no one.
        // A file that does not exist yet is not recorded.
        if (state == null) {
            if (file.exists())
                fileStates.put(file, new CacheEntry(lastModified, index.getHash()));
        } else if (state.lastModified != lastModified) {
            // A file counts as deleted only when its stored time was non-zero and it now reads 0,
            // for example 1700 then 0.
            boolean deleted = state.lastModified != 0L
                    && lastModified == 0L;
            state.lastModified = lastModified;
            String hash = deleted ? null : vl.b(file);
            // A file that was touched but whose vl.b value matches the stored hash reports
            // nothing, although its new time is kept.
            if (FileSystemUtils.isEquals(state.hash, hash)) {
                return;
            }

            final FileContent updatedIndex;
            final boolean wasDeleted = deleted;
            state.hash = hash;
            if (deleted)
                updatedIndex = null;
            else
                updatedIndex = Feed.o(feed, index.U());
            // A non-null index from Feed.o gets the new hash, file size, current coordinated time
            // and absolute path, and index.S() is passed to addUid.
            if (updatedIndex != null) {
                updatedIndex.hash = hash;
                updatedIndex.size = file.length();
                updatedIndex.setTimestamp(
                        new CoordinatedTime().getMilliseconds());
                updatedIndex.p = file.getAbsolutePath();
                updatedIndex.addUid(index.S());
            } else {
                // Without an updated index the state is dropped, so the file is recorded afresh on
                // the next poll. If the file was not deleted, listeners still get onFileUpdated
                // with a null updated index.
                fileStates.remove(file);
            }

            ((View) mapView).post(new Runnable() {
                @Override
                public void run() {
                    // Works on a copy of the listener set, so listeners can add or remove
                    // themselves during dispatch.
                    for (FileChangeListener l : getListeners()) {
                        if (wasDeleted)
                            l.onFileDeleted(feed, index);
                        else
                            l.onFileUpdated(feed, index, updatedIndex);
                    }
                }
            });
        }
    }

    private void refreshWatchedFiles() {
        synchronized (this) {
            // A clear also forgets every ignored file. Otherwise only the pending files lose their
            // cached state, and in both cases the pending set is emptied.
            if (clearRequested) {
                fileStates.clear();
                ignoredFiles.clear();
                clearRequested = false;
            } else {
                for (File f : pendingFiles)
                    fileStates.remove(f);
            }
            pendingFiles.clear();
        }

        // Run new/modified checks
        Set<File> files = new HashSet<>();
        for (Feed feed : FeedRepository2.getInstance().getFeeds()) {
            for (FileContent index : feed.getFiles()) {
                processFile(feed, index);
                File f = index.getLocalFile();
                if (f != null)
                    files.add(f);
            }
        }

        // Clear old files
        Set<File> removedFiles = new HashSet<>(fileStates.keySet());
        removedFiles.removeAll(files);
        for (File f : removedFiles)
            fileStates.remove(f);
    }

    private synchronized List<FileChangeListener> getListeners() {
        return new ArrayList<>(listeners);
    }

    public synchronized void addListener(FileChangeListener l) {
        listeners.add(l);
    }

    public synchronized void removeListener(FileChangeListener l) {
        listeners.remove(l);
    }
}
