// Stand-in for the host map application (not part of the plug-in): converts between content URIs and what they name.
package com.galdetix.android.data;

import com.galdetix.android.maps.MapView;
import com.galdetix.android.maps.am;
import com.galdetix.android.missionpackage.file.MissionPackageManifest;

import atak.core.ud;

import gov.tak.api.video.ConnectionEntry;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public final class q {

    private static final Map<String, MissionPackageManifest> manifests = new HashMap<>();

    private q() {
    }

    static String a(File f) {
        return "file://" + f.getAbsolutePath();
    }

    /** @return the file of a "file://" URI or of a plain path, else null */
    public static File b(String uri) {
        if (uri == null)
            return null;
        if (uri.startsWith("file://"))
            return new File(uri.substring(7));
        return uri.contains("://") ? null : new File(uri);
    }

    /** @return the archive path of a "zip://" URI */
    public static String a(String uri) {
        String path = uri.startsWith("zip://") ? uri.substring(6) : uri;
        int entry = path.indexOf('!');
        return entry >= 0 ? path.substring(0, entry) : path;
    }

    /** @return the map item of a "map-item://" URI */
    public static am a(MapView view, String uri) {
        if (view == null || uri == null || !uri.startsWith("map-item://"))
            return null;
        return view.a(uri.substring(11));
    }

    /** @return the URI naming a mission package manifest */
    public static synchronized String a(MissionPackageManifest manifest) {
        String uri = "mpm://" + UUID.randomUUID();
        manifests.put(uri, manifest);
        return uri;
    }

    /** @return the manifest of a "mpm://" URI */
    public static synchronized MissionPackageManifest d(String uri) {
        return manifests.get(uri);
    }

    /** @return the video connection of a "video://" URI */
    public static ConnectionEntry e(String uri) {
        if (uri == null || !uri.startsWith("video://"))
            return null;
        return ud.a().e(uri.substring(8));
    }
}
