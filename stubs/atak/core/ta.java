// Stand-in for the host map application (not part of the plug-in): receives the ticker's periodic ticks.
package atak.core;

import com.galdetix.coremap.maps.time.CoordinatedTime;

public interface ta {

    void a(CoordinatedTime previous, CoordinatedTime now);
}
