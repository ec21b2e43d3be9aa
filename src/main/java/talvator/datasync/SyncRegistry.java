/*
 * Keeps one shared set of registered views and, on each change notice, calls refreshCurrent on
 * those that are TimelineReceivers; other objects stay registered but are skipped.
 */
package talvator.datasync;

import com.galdetix.android.datasync.timeline.TimelineReceiver;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Views that show feed contents and follow the changes of the mission map items
 */
public class SyncRegistry {

    private static final SyncRegistry instance = new SyncRegistry();

    /**
     * Copy-on-write so notifyChanged can iterate while views register or unregister; adding the
     * same view twice keeps one entry.
     */
    private final Set<Object> registered = new CopyOnWriteArraySet<>();

    public static SyncRegistry getInstance() {
        return instance;
    }

    public void register(Object view) {
        registered.add(view);
    }

    public void unregister(Object view) {
        registered.remove(view);
    }

    /**
     * A mission map item changed
     */
    public void notifyChanged(CotEventData data) {
        for (Object o : registered)
            if (o instanceof TimelineReceiver)
                ((TimelineReceiver) o).refreshCurrent();
    }
}
