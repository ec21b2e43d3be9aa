// Stand-in for the host map application (not part of the plug-in): a file with its MIME and content type, and the known file types.
package com.galdetix.android.filesystem;

import java.util.Locale;

public class ResourceFile {

    private static final String IMAGE_ICON = "android.resource://android/"
            + android.R.drawable.ic_menu_gallery;
    private static final String MAP_ICON = "android.resource://android/"
            + android.R.drawable.ic_menu_mapmode;

    /** Known file types: MIME type (Z), extension (aa) and icon URI (ab). */
    public enum a {
        h("image/jpeg", "jpg", IMAGE_ICON),
        i("image/png", "png", IMAGE_ICON),
        N("image/nitf", "nitf", IMAGE_ICON),
        O("image/nitf", "ntf", IMAGE_ICON),
        S("image/tiff", "tif", IMAGE_ICON),
        T("image/tiff", "tiff", IMAGE_ICON),
        R("image/jp2", "jp2", IMAGE_ICON),
        U("application/x-shapefile", "shp", MAP_ICON),
        V("application/gpx+xml", "gpx", MAP_ICON),
        e("application/vnd.google-earth.kml+xml", "kml", MAP_ICON),
        f("application/vnd.google-earth.kmz", "kmz", MAP_ICON),
        a("application/x-dted", "dt0", MAP_ICON),
        b("application/x-dted", "dt1", MAP_ICON),
        c("application/x-dted", "dt2", MAP_ICON),
        d("application/x-dted", "dt3", MAP_ICON),
        g("application/x-dem", "dem", MAP_ICON),
        z("application/zip", "zip", MAP_ICON),
        W("application/xml", "cot", MAP_ICON),
        M("application/xml", "xml", MAP_ICON);

        public final String Z;
        public final String aa;
        public final String ab;

        a(String mime, String ext, String icon) {
            this.Z = mime;
            this.aa = ext;
            this.ab = icon;
        }
    }

    private final String path;
    private final String mimeType;
    private final String contentType;

    public ResourceFile(String path, String mimeType, String contentType) {
        this.path = path;
        this.mimeType = mimeType;
        this.contentType = contentType;
    }

    public ResourceFile(String path, String contentType) {
        this(path, null, contentType);
    }

    public String b() {
        return path;
    }

    public String getMimeType() {
        return mimeType;
    }

    public String getContentType() {
        return contentType;
    }

    /** The type of a file name or path by its extension; null if unknown. */
    public static a a(String nameOrPath) {
        if (nameOrPath == null)
            return null;
        String ext = nameOrPath.substring(nameOrPath.lastIndexOf('.') + 1)
                .toLowerCase(Locale.US);
        for (a t : a.values())
            if (t.aa.equals(ext))
                return t;
        return null;
    }
}
