/*
 * Tracks one upload or download in progress: its uid, direction, local and remote paths, the
 * request doing the work, listeners and last progress. Each notify method posts a runnable through
 * DataSyncUtils.postRunnable that calls every listener registered at run time. notifyResponse also
 * stores progress from the response before calling listeners. The listener set is locked for adds
 * and copied for iteration, so the dispatch loops run outside the lock.
 */
package talvator.datasync;

import com.galdetix.coremap.filesystem.FileSystemUtils;
import com.foxykeep.datadroid.requestmanager.Request;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * An upload or download action that is currently in progress
 */
public class TransferTask {

    /**
     * Transfer type
     */
    public enum TransferType {
        UPLOAD, DOWNLOAD
    }

    public interface TransferListener {
        void onStart(TransferTask task);

        void onResponse(TransferTask task, com.galdetix.android.http.rest.a response);

        void onFinish(TransferTask task);
    }

    public final TransferType type;

    public final String localPath;

    public final String remotePath;

    public final String uid;

    // Request in progress (upload or download)
    public final Request request;

    // Registered listeners and progress
    private final Set<TransferListener> listeners = new HashSet<>();
    /**
     * Written inside the runnable that notifyResponse posts and read by getProgress without a
     * lock.
     */
    private int progress = 0;

    /**
     * Package-private, so tasks are created only within this package.
     */
    TransferTask(String uid, TransferType type, String localPath,
            String remotePath, Request request) {
        this.type = type;
        this.uid = uid;
        this.localPath = localPath;
        this.remotePath = remotePath;
        this.request = request;
    }

    /**
     * With no keys, returns a random UUID, so each such key is unique. Otherwise each key is
     * followed by a dot: ("u1","UPLOAD","/a") gives "u1.UPLOAD./a.", and a null key appends
     * "null".
     */
    public static String buildKey(String... keys) {
        if (FileSystemUtils.isEmpty(keys))
            return UUID.randomUUID().toString();

        StringBuilder retval = new StringBuilder();
        for (String k : keys)
            retval.append(k).append(".");
        return retval.toString();
    }

    public void addListener(TransferListener listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    /**
     * Two tasks with the same uid, type and remote path produce equal keys.
     */
    public String getKey() {
        return buildKey(this.uid, this.type.toString(), this.remotePath);
    }

    public List<TransferListener> getListeners() {
        synchronized (listeners) {
            // The copy lets the dispatch loops call listeners without holding the lock, even if a
            // listener registers another.
            return new ArrayList<>(listeners);
        }
    }

    public int getProgress() {
        return this.progress;
    }

    public void notifyFinish() {
        DataSyncUtils.postRunnable(new Runnable() {
            @Override
            public void run() {
                for (TransferListener l : getListeners())
                    l.onFinish(TransferTask.this);
            }
        });
    }

    public void notifyResponse(final com.galdetix.android.http.rest.a response) {
        DataSyncUtils.postRunnable(new Runnable() {
            @Override
            public void run() {
                // Progress is set before listeners run, so getProgress inside onResponse already
                // reflects this response.
                progress = response.c();
                for (TransferListener l : getListeners())
                    l.onResponse(TransferTask.this, response);
            }
        });
    }

    public void notifyStart() {
        DataSyncUtils.postRunnable(new Runnable() {
            @Override
            public void run() {
                for (TransferListener l : getListeners())
                    l.onStart(TransferTask.this);
            }
        });
    }
}
