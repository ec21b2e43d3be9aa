// Stand-in for the host map application (not part of the plug-in): MIME type of a file from its extension.
package atak.core;

import java.io.File;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class MimeTypes {

    private static final Map<String, String> TYPES = new HashMap<>();

    static {
        String[][] pairs = {
                {"cot", "application/xml"}, {"xml", "application/xml"},
                {"kml", "application/vnd.google-earth.kml+xml"},
                {"kmz", "application/vnd.google-earth.kmz"},
                {"zip", "application/zip"}, {"dpk", "application/zip"},
                {"json", "application/json"}, {"geojson", "application/geo+json"},
                {"txt", "text/plain"}, {"csv", "text/csv"}, {"html", "text/html"},
                {"htm", "text/html"}, {"pdf", "application/pdf"},
                {"png", "image/png"}, {"jpg", "image/jpeg"}, {"jpeg", "image/jpeg"},
                {"gif", "image/gif"}, {"bmp", "image/bmp"}, {"tif", "image/tiff"},
                {"tiff", "image/tiff"}, {"ntf", "application/vnd.nitf"},
                {"nitf", "application/vnd.nitf"}, {"sqlite", "application/x-sqlite3"},
                {"mp4", "video/mp4"}, {"mpg", "video/mpeg"}, {"mpeg", "video/mpeg"},
                {"ts", "video/mp2t"}, {"mov", "video/quicktime"}, {"avi", "video/x-msvideo"},
                {"mp3", "audio/mpeg"}, {"wav", "audio/wav"}, {"shp", "application/x-shapefile"},
                {"gpx", "application/gpx+xml"}
        };
        for (String[] p : pairs)
            TYPES.put(p[0], p[1]);
    }

    public static String getMimeType(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        if (dot >= 0) {
            String type = TYPES.get(name.substring(dot + 1).toLowerCase(Locale.US));
            if (type != null)
                return type;
        }
        String guess = URLConnection.guessContentTypeFromName(name);
        return guess != null ? guess : "application/octet-stream";
    }
}
