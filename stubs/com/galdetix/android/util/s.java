// Stand-in for the host map application (not part of the plug-in): counts references to the files of a cache folder and cleans out old, unused files.
package com.galdetix.android.util;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class s {

    private final File dir;
    private final Map<File, Integer> refs = new HashMap<>();

    public s(File dir) {
        this.dir = dir;
    }

    /** Takes a reference to a file of the folder; null for a file outside it. */
    public synchronized am.a c(File f) {
        if (f == null || !dir.equals(f.getParentFile()))
            return null;
        refs.merge(f, 1, Integer::sum);
        return new am.a(f);
    }

    /** Gives a reference back. */
    public synchronized void a(am.a ref) {
        if (ref != null && refs.merge(ref.file, -1, Integer::sum) <= 0)
            refs.remove(ref.file);
    }

    /** Deletes the folder's files last changed more than maxAgeMs ago and not referenced. */
    public void a(long maxAgeMs) {
        File[] files = dir.listFiles(File::isFile);
        if (files == null)
            return;
        long cutoff = System.currentTimeMillis() - maxAgeMs;
        for (File f : files) {
            synchronized (this) {
                if (!refs.containsKey(f) && f.lastModified() < cutoff)
                    f.delete();
            }
        }
    }
}
