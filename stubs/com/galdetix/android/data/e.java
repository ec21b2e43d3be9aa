// Stand-in for the host map application (not part of the plug-in): keeps the handlers of files with given extensions.
package com.galdetix.android.data;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class e {

    private final Set<String> extensions = new HashSet<>();
    private final Map<String, d> handlers = new LinkedHashMap<>();

    public e(Set<String> extensions) {
        for (String ext : extensions)
            this.extensions.add(ext.toLowerCase(Locale.US).replace(".", ""));
    }

    boolean accepts(File f) {
        String n = f.getName();
        int dot = n.lastIndexOf('.');
        return dot >= 0 && extensions.contains(n.substring(dot + 1).toLowerCase(Locale.US));
    }

    /** @return the handler registered for the URI (or path), null when none */
    public d getHandler(String type, String uri) {
        File f = q.b(uri);
        if (f == null)
            return null;
        synchronized (handlers) {
            return handlers.get(f.getAbsolutePath());
        }
    }

    /** Registers the handler of a file; one replacing the file's handler reports a change. */
    public void addHandler(d handler) {
        d replaced;
        synchronized (handlers) {
            replaced = handlers.put(handler._file.getAbsolutePath(), handler);
        }
        if (replaced == null)
            j.b().added(handler);
        else
            j.b().changed(handler);
    }

    List<d> getHandlers() {
        synchronized (handlers) {
            return new ArrayList<>(handlers.values());
        }
    }
}
