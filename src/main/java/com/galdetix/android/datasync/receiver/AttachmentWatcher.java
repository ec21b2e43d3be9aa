/*
 * Polls a root directory on its own thread every two seconds and reports files that appear in or
 * vanish from the directories directly under it. Each pass lists one level below every child
 * except ".cache", compares that listing with the shared knownFiles set, and posts the differences
 * to the map view, where each registered listener gets added and removed callbacks. The first pass
 * after start only records a baseline. Callers can record or forget a file through addFile and
 * removeFile so that a change they made themselves is not reported. dispose ends the loop after
 * the current sleep, and the set is then emptied.
 */
package com.galdetix.android.datasync.receiver;

import atak.core.akb;

import com.galdetix.android.maps.MapView;
import com.galdetix.coremap.filesystem.FileSystemUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AttachmentWatcher extends Thread implements akb {

    private static final String TAG = "AttachmentWatcher";

    private static final int POLL_INTERVAL_MS = 2000;

    private final MapView mapView;
    private final File rootDir;
    /**
     * Files seen on the last pass, locked on itself because both the poll thread and
     * addFile/removeFile callers change it.
     */
    private final Set<File> knownFiles = new HashSet<>();
    /**
     * Guarded by this object's monitor, which is a separate lock from knownFiles.
     */
    private final Set<AttachmentListener> listeners = new HashSet<>();

    private boolean running = false;
    private boolean firstRun = false;

    public interface AttachmentListener {
        void onFileAdded(File file);
        void onFileRemoved(File file);
    }

    public AttachmentWatcher(MapView mapView, File rootDir) {
        super("DataSync-AttachmentWatcher");

        this.mapView = mapView;
        this.rootDir = rootDir;

        // Only the first watcher built becomes the shared instance; later ones are not registered,
        // even after dispose clears it.
        if (INSTANCE == null)
            INSTANCE = this;
    }

    private static AttachmentWatcher INSTANCE;

    public static AttachmentWatcher getInstance() {
        return INSTANCE;
    }

    /**
     * Listeners are notified from this copy, so adding or removing listeners during dispatch does
     * not disturb the loop.
     */
    private synchronized List<AttachmentListener> snapshotListeners() {
        return new ArrayList<>(listeners);
    }

    private void refreshFiles() {
        File[] dirs = rootDir.listFiles();
        if (dirs == null)
            dirs = new File[0];

        final Set<File> current = new HashSet<>();
        for (File dir : dirs) {
            if (dir.getName().equals(".cache"))
                continue;
            File[] files = dir.listFiles();
            if (!FileSystemUtils.isEmpty(files))
                current.addAll(Arrays.asList(files));
        }

        // Example: known {a,b} and listed {b,c} give removed {a} and added {c}, and known ends as
        // {b,c}.
        final Set<File> added, removed;
        synchronized (knownFiles) {
            removed = new HashSet<>(knownFiles);
            removed.removeAll(current); // Files not present any longer
            current.removeAll(knownFiles); // Files that have been added
            knownFiles.addAll(current);
            knownFiles.removeAll(removed); // Purge the removed files
            added = current;
        }
        // Skipping the first pass keeps files already present at start from being reported as new.
        if (firstRun)
            firstRun = false;
        else {
            mapView.post(new Runnable() {
                @Override
                public void run() {
                    for (AttachmentListener listener : snapshotListeners()) {
                        // Existence is checked again on the map view's thread, so a file that was
                        // deleted again before dispatch is not reported as added, and a removed
                        // file that came back is not reported as removed.
                        for (File file : added)
                            if (file.exists())
                                listener.onFileAdded(file);
                        for (File file : removed)
                            if (!file.exists())
                                listener.onFileRemoved(file);
                    }
                }
            });
        }
    }

    public synchronized void addListener(AttachmentListener listener) {
        listeners.add(listener);
    }

    public void addFile(File file) {
        // Before start or after dispose the call is ignored and the set is left unchanged.
        if (!running)
            return;
        synchronized (knownFiles) {
            knownFiles.add(file);
        }
    }

    public void removeFile(File file) {
        if (!running)
            return;
        synchronized (knownFiles) {
            knownFiles.remove(file);
        }
    }

    @Override
    public void dispose() {
        running = false;
        if (INSTANCE == this)
            INSTANCE = null;
    }

    public synchronized void removeListener(AttachmentListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void run() {
        while (running) {
            refreshFiles();
            try {
                Thread.sleep(POLL_INTERVAL_MS);
            } catch (Exception ignore) {
            }
        }

        // Clear known files once the watcher stops
        synchronized (knownFiles) {
            knownFiles.clear();
        }
    }

    @Override
    public void start() {
        // A second call while running does nothing, so the thread is started only once.
        if (!running) {
            running = true;
            firstRun = true;
            super.start();
        }
    }

}
