// Stand-in for the host map application (not part of the plug-in): named worker that runs a task off the
// main thread; requests made while it runs coalesce into one more run.
package atak.core;

import com.galdetix.coremap.log.Log;

public class anw {

    private final String name;
    private final Runnable task;
    private boolean running, pending, disposed;

    public anw(String name, Runnable task) {
        this.name = name;
        this.task = task;
    }

    /** Request a run */
    public synchronized void a() {
        if (disposed)
            return;
        if (running) {
            pending = true;
            return;
        }
        running = true;
        Thread t = new Thread(this::loop, name);
        t.setDaemon(true);
        t.start();
    }

    /** Request a run (true) or drop a queued one (false) */
    public synchronized void a(boolean run) {
        if (run)
            a();
        else
            pending = false;
    }

    /** Stop for good; a run in progress finishes */
    public synchronized void dispose() {
        disposed = true;
        pending = false;
    }

    private void loop() {
        while (true) {
            try {
                task.run();
            } catch (Exception e) {
                Log.e(name, "task failed", e);
            }
            synchronized (this) {
                if (!pending || disposed) {
                    running = false;
                    return;
                }
                pending = false;
            }
        }
    }
}
