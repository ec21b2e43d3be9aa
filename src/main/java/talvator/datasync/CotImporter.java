/*
 * Imports CoT events on a worker thread that each instance starts in its constructor. queueEvent
 * and queueEvents validate events and append them to a shared pending list, and the thread drains
 * that list every 200 ms and imports the batch. Each import first updates CotEventCache, then
 * sends b-t-f events to the chat path and all other events to the general importer. A result of
 * CommsMapComponent.d.a ends the work, d.c earns one retry on a later pass, and any other result
 * shows a failure toast. dispose stops the thread and clears the shared instance, so getInstance
 * then builds a fresh importer.
 */
package talvator.datasync;

import android.os.Bundle;

import atak.core.akb;
import atak.core.aqp;

import com.galdetix.android.datasync.plugin.R;
import com.galdetix.comms.CommsMapComponent;
import com.galdetix.coremap.cot.event.CotEvent;
import com.galdetix.coremap.log.Log;

import java.util.ArrayList;
import java.util.List;

public class CotImporter implements Runnable, akb {

    private static final String LOG_TAG = "DataSyncCotImporter";
    private static final int POLL_INTERVAL_MS = 200;

    /**
     * Volatile so the worker loop and importCot see a dispose() made on another thread without
     * locking.
     */
    private volatile boolean disposed;

    /**
     * Guarded by its own monitor; both queue methods and drainPending lock it before touching it.
     */
    private final List<PendingImport> pending = new ArrayList<>();

    /**
     * Every construction starts a new worker thread named after LOG_TAG, which runs until this
     * importer is disposed.
     */
    public CotImporter() {
        new Thread(this, LOG_TAG).start();
    }

    private void enqueue(PendingImport p) {
        synchronized (pending) {
            pending.add(p);
        }
    }

    private boolean isValid(CotEvent event) {
        if (event == null || !event.isValid()) {
            Log.w(LOG_TAG, "importEvent event invalid " +
                    (event == null ? "" : event.getUID()));
            return false;
        }
        return true;
    }

    private static CotImporter instance;

    public static CotImporter getInstance() {
        // Creates the shared importer on first use; after dispose clears it, the next call creates
        // a new one with its own thread.
        return instance != null ? instance : (instance = new CotImporter());
    }

    private void importCot(PendingImport p) {
        if (disposed)
            return;

        Log.d(LOG_TAG, "importCot: " + p);
        try {
            // Record the event before it is imported
            CotEventCache.getInstance().updateFromEvent(p.event);

            Bundle extras = new Bundle();
            extras.putString("from", "DataSync");
            extras.putString("serverFrom", p.serverFrom);

            // Import chat event
            CommsMapComponent.d result;
            // The chat path returns no result, so it is always treated as done and never deferred
            // or reported as failed.
            if (p.event.getType().equals("b-t-f")) {
                extras.putBoolean("ensureOrder", true);
                com.galdetix.android.chat.l.a()
                        .a(p.event, extras);
                result = CommsMapComponent.d.a;
            } else {
                result = com.galdetix.android.importexport.u.a(p.event, extras);
            }

            // A disposed importer drops the result silently, failures included.
            if (disposed
                    || result == CommsMapComponent.d.a)
                return;
            // Retry a deferred import once on the next pass
            if (result == CommsMapComponent.d.c
                    && !p.deferred) {
                // Setting deferred before re-queueing means a second d.c result for the same event
                // falls through to the failure toast.
                p.deferred = true;
                enqueue(p);
                Log.d(LOG_TAG, "Deferring import for CoT event: "
                        + p);
                return;
            }
            DataSyncUtils.showToastResource(R.string.failed_to_import_cot,
                    com.galdetix.android.cot.f.a(p.event));
            Log.d(LOG_TAG, "Failed to import CoT event: " + p);
        } catch (Exception e) {
            Log.w(LOG_TAG, "Failed to import CoT event: " + p, e);
        }
    }

    private void drainPending() {
        List<PendingImport> batch;
        synchronized (pending) {
            if (pending.isEmpty()) {
                return;
            }
            // Copying and clearing under the lock lets the imports run without holding it, and a
            // deferred event re-queued during the loop lands in the next batch instead of the list
            // being iterated.
            batch = new ArrayList<>(pending);
            pending.clear();
        }

        for (PendingImport p : batch) {
            importCot(p);
        }
    }

    public void queueEvent(String serverFrom, CotEvent event) {
        if (disposed || !isValid(event))
            return;
        enqueue(new PendingImport(serverFrom, event));
    }

    @Override
    public void dispose() {
        disposed = true;
        if (instance == this)
            instance = null;
    }

    public void queueEvents(String serverFrom, List<CotEvent> events) {
        if (disposed)
            return;

        List<PendingImport> queued = new ArrayList<>();
        // Invalid events are skipped and logged one by one; the valid ones join the queue in a
        // single locked step.
        for (CotEvent event : events) {
            if (isValid(event))
                queued.add(new PendingImport(serverFrom, event));
        }
        synchronized (pending) {
            pending.addAll(queued);
        }
    }

    @Override
    public void run() {
        while (!disposed) {
            try {
                drainPending();
                Thread.sleep(POLL_INTERVAL_MS);
            } catch (Exception e) {
                Log.e(LOG_TAG,
                        "Fatal error running CoT importer thread - shutting down",
                        e);
                dispose();
            }
        }
    }

    private static class PendingImport {
        final String serverFrom;
        final CotEvent event;
        boolean deferred;

        PendingImport(String serverFrom, CotEvent event) {
            this.serverFrom = serverFrom;
            this.event = event;
        }

        @Override
        @aqp
        public String toString() {
            return event.getType() + " " + event.getUID()
                    + (deferred ? " [deferred]" : "");
        }
    }
}
