// Stand-in for the host map application (not part of the plug-in): a data package job run on a worker thread, reporting to its callback on the main thread.
package com.galdetix.android.missionpackage.file.task;

import android.os.Handler;
import android.os.Looper;

import com.galdetix.android.missionpackage.file.MissionPackageManifest;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class MissionPackageBaseTask implements Runnable {

    public interface Callback {
        void onMissionPackageTaskComplete(MissionPackageBaseTask task, boolean success);
    }

    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor();

    protected final MissionPackageManifest manifest;
    private final Callback callback;

    protected MissionPackageBaseTask(MissionPackageManifest manifest, Callback callback) {
        this.manifest = manifest;
        this.callback = callback;
    }

    public MissionPackageManifest getManifest() {
        return manifest;
    }

    /** Does the work; true on success. */
    protected abstract boolean work() throws Exception;

    public void execute() {
        WORKER.execute(this);
    }

    @Override
    public void run() {
        boolean ok;
        try {
            ok = work();
        } catch (Exception e) {
            ok = false;
        }
        final boolean success = ok;
        if (callback != null)
            new Handler(Looper.getMainLooper()).post(
                    () -> callback.onMissionPackageTaskComplete(this, success));
    }
}
