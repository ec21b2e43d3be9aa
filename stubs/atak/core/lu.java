// Stand-in for the host map application (not part of the plug-in): lists the host's content handlers and
// importers (those registered with ImportExportMapComponent).
package atak.core;

import android.content.Context;
import android.util.Pair;

import com.galdetix.android.importexport.ImportExportMapComponent;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipFile;

public class lu {

    /** @return the content handlers: KML and GPX overlays, data packages */
    public static List<S8> a(Context context, boolean includeHidden) {
        List<S8> ret = new ArrayList<>();
        ret.add(new Type("KML", "application/vnd.google-earth.kml+xml", "kml"));
        ret.add(new Type("GPX", "application/gpx+xml", "gpx"));
        ret.add(new Package());
        return ret;
    }

    /** A content type matched by the file extension */
    private static class Type implements S8 {

        private final String name, mime;
        private final List<String> extensions;

        Type(String name, String mime, String... extensions) {
            this.name = name;
            this.mime = mime;
            this.extensions = Arrays.asList(extensions);
        }

        @Override
        public Pair<String, String> getContentMIME() {
            return new Pair<>(name, mime);
        }

        @Override
        public aij getIcon() {
            return null;
        }

        @Override
        public String getDisplayableName() {
            return name;
        }

        @Override
        public boolean match(File file) {
            String n = file.getName().toLowerCase(Locale.US);
            return extensions.contains(n.substring(n.lastIndexOf('.') + 1));
        }
    }

    /** A data package: a zip holding a manifest */
    private static class Package extends Type implements P8 {

        Package() {
            super("Data Package", "application/x-zip-compressed", "zip");
        }

        @Override
        public boolean match(File file) {
            if (!super.match(file))
                return false;
            try (ZipFile zip = new ZipFile(file)) {
                return zip.getEntry("MANIFEST/manifest.xml") != null;
            } catch (IOException e) {
                return false;
            }
        }
    }

    /** @return the file importers (the registered ones, whatever the kinds asked) */
    public static List<lk> a(Context context, boolean files, boolean packages,
            boolean overlays, boolean hidden) {
        return new ArrayList<>(ImportExportMapComponent.a().getImporters());
    }
}
