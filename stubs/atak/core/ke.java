// Stand-in for the host map application (not part of the plug-in): content sender that takes data packages
// ("mpm://" URIs) and hands their manifest to the subclass.
package atak.core;

import com.galdetix.android.data.o;
import com.galdetix.android.data.q;
import com.galdetix.android.maps.MapView;
import com.galdetix.android.missionpackage.file.MissionPackageManifest;
import com.galdetix.android.missionpackage.file.task.MissionPackageBaseTask;

public abstract class ke implements o {

    protected final MapView a_3;

    protected ke(MapView mapView) {
        this.a_3 = mapView;
    }

    /** @return whether the URI names a data package */
    @Override
    public boolean a(String uri) {
        return uri != null && uri.startsWith("mpm://") && q.d(uri) != null;
    }

    /** Send the data package the URI names */
    @Override
    public boolean a(String uri, o.a callback) {
        MissionPackageManifest manifest = uri != null ? q.d(uri) : null;
        return manifest != null && a(manifest, null, callback);
    }

    /** Send a data package */
    public abstract boolean a(MissionPackageManifest manifest,
            MissionPackageBaseTask.Callback callback, o.a sendCallback);
}
