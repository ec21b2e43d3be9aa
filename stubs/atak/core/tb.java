// Stand-in for the host map application (not part of the plug-in): ticker calling its listeners on the main
// thread at a fixed period while any are registered.
package atak.core;

import android.os.Handler;
import android.os.Looper;

import com.galdetix.android.maps.MapView;
import com.galdetix.coremap.maps.time.CoordinatedTime;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class tb {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<ta> listeners = new CopyOnWriteArrayList<>();
    private final long periodMs;
    private CoordinatedTime last = new CoordinatedTime();

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            CoordinatedTime now = new CoordinatedTime();
            for (ta l : listeners)
                l.a(last, now);
            last = now;
            if (!listeners.isEmpty())
                handler.postDelayed(this, periodMs);
        }
    };

    public tb(MapView mapView, long periodMs) {
        this.periodMs = periodMs;
    }

    public void a(ta l) {
        if (listeners.contains(l))
            return;
        listeners.add(l);
        if (listeners.size() == 1) {
            last = new CoordinatedTime();
            handler.postDelayed(tick, periodMs);
        }
    }

    public void b(ta l) {
        listeners.remove(l);
        if (listeners.isEmpty())
            handler.removeCallbacks(tick);
    }

    public void addListener(ta l) {
        a(l);
    }

    public void removeListener(ta l) {
        b(l);
    }
}
