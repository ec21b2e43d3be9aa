package talvator.datasync;

import android.util.Pair;
import android.view.View;

import atak.core.S8;
import atak.core.lu;
import atak.core.uc;

import com.galdetix.android.filesystem.ResourceFile;
import com.galdetix.android.maps.MapView;
import com.galdetix.coremap.filesystem.FileSystemUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FileTypeUtils {

    private static final String TAG = "FileUtils";

    /**
     * @param file     File resource
     * @param mimeType MIME type
     * @return Content handler for MIME type
     */
    public static S8 findHandler(File file,
            String mimeType) {
        // The first handler whose content MIME equals the given type wins; order follows the
        // handler list.
        List<S8> handlers = getHandlers(file);
        for (S8 handler : handlers) {
            Pair contentMIME = handler.getContentMIME();
            if (contentMIME != null
                    && FileSystemUtils.isEquals(mimeType,
                    (String) contentMIME.first))
                return handler;
        }
        return null;
    }

    /**
     * Get a list of content handlers that support a file
     *
     * @param file File to import
     * @return List of content handlers
     */
    public static List<S8> getHandlers(File file) {
        return queryHandlers(file, false);
    }

    public static List<S8> queryHandlers(File file,
            boolean uniqueDisplayableNameOnly) {

        List<S8> result = new ArrayList<>();

        // Attempt to find content handlers for the file
        View mapView = MapView.getMapView();
        // Without a map view no handlers can be queried, so the list is empty.
        if (mapView != null) {
            List<S8> handlers = lu.a(
                    mapView.getContext(), false);

            // With uniqueDisplayableNameOnly set, the first handler seen for each displayable name
            // is kept and later ones with the same name are skipped.
            Set<String> seenDisplayables = new HashSet<>();

            // Build compatible handler list
            for (S8 handler : handlers) {
                // This is defined as a MIME content handler
                if (handler.getContentMIME() != null
                        && handler.match(file)) {

                    if (uniqueDisplayableNameOnly) {
                        String displayableName = handler.getDisplayableName();

                        // Only allow 1 handler per displayable name
                        if (seenDisplayables.contains(displayableName)) {
                            continue;
                        }

                        seenDisplayables.add(displayableName);

                    }

                    result.add(handler);

                }
            }
        }

        return result;
    }

    /**
     * Get the file extension (converted to lowercase) of a file
     *
     * @param nameOrPath File name or path
     * @return Lowercase file extension
     */
    public static String getFileExtension(String nameOrPath) {
        if (FileSystemUtils.isEmpty(nameOrPath))
            return null;
        // The last dot decides, so archive.tar.gz gives gz; a name ending in a dot gives an empty
        // string.
        int i = nameOrPath.lastIndexOf('.');
        if (i == -1)
            return null;
        return nameOrPath.substring(i + 1).toLowerCase();
    }

    public static boolean isRasterFile(File f) {
        if (f == null)
            return false;
        ResourceFile.a type = ResourceFile.a(f.getName());
        return type == ResourceFile.a.N
                || type == ResourceFile.a.O
                || type == ResourceFile.a.S
                || type == ResourceFile.a.T
                || type == ResourceFile.a.R;
    }

    public static boolean isVectorFile(File f) {
        if (f == null)
            return false;
        ResourceFile.a type = ResourceFile.a(f.getName());
        return type == ResourceFile.a.U
                || type == ResourceFile.a.V;
    }

    public static boolean isElevationFile(File f) {
        if (f == null)
            return false;
        ResourceFile.a type = ResourceFile.a(f.getName());
        return type == ResourceFile.a.a
                || type == ResourceFile.a.b
                || type == ResourceFile.a.c
                || type == ResourceFile.a.d
                || type == ResourceFile.a.g;
    }
    
    public static boolean isMissionFile(File f) {
        if(f == null)
            return false;
        
        ResourceFile.a type = ResourceFile.a(f.getName());
        return type == ResourceFile.a.z ||
               type == ResourceFile.a.W ||
               type == ResourceFile.a.M ||
               f.getName().endsWith(".json");
    }

    /**
     * @return True if the file is of no known type, so it is published without one
     */
    public static boolean isUntypedFile(File f) {
        return f != null && ResourceFile.a(f.getName()) == null
                && !isSupportedFileType(f);
    }

    public static boolean isSupportedFileType(File file) {
        if (file == null)
            return false;
        String ext = getFileExtension(file.getName());
        if (FileSystemUtils.isEmpty(ext))
            return false;
        // XML files count only under that exact path fragment; the comparison is case-sensitive.
        if (ext.equals("xml"))
            return file.getParent() != null
                    && file.getParent().contains("/atak/tools/videos");
        // Other extensions are matched against the uc.b set in lowercase.
        return uc.b.contains(ext);
    }

}
