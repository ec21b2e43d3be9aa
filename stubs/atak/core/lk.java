// Stand-in for the host map application (not part of the plug-in): importer of files with a given extension.
package atak.core;

import android.graphics.drawable.Drawable;
import android.util.Pair;

import com.galdetix.coremap.filesystem.FileSystemUtils;

import java.io.File;
import java.io.IOException;
import java.util.Locale;
import java.util.Set;

public abstract class lk {

    /** What to do with a file being imported */
    public enum a {
        /** import a copy, keep the original */
        e,
        /** move the file into place */
        f,
        /** copy the file into place */
        g
    }

    private final String ext;
    private final String displayName;
    private final Drawable icon;

    /**
     * @param ext extension handled ("json" or ".ntf")
     * @param folder folder files are sorted into, or null
     * @param displayName name shown for the importer
     * @param icon icon shown for the importer
     */
    protected lk(String ext, String folder, String displayName, Drawable icon) {
        this.ext = ext;
        this.displayName = displayName;
        this.icon = icon;
    }

    public String getExt() {
        return ext;
    }

    public String getDisplayableName() {
        return displayName;
    }

    public Drawable getIcon() {
        return icon;
    }

    public abstract Pair<String, String> getContentMIME();

    public File getDestinationPath(File file) {
        return file;
    }

    /** @return whether the file name ends with the extension, ignoring case */
    public boolean match(File file) {
        return file != null && ext != null && file.getName().toLowerCase(Locale.US)
                .endsWith(ext.toLowerCase(Locale.US));
    }

    /**
     * Sort the file to its destination (moved for f, copied for e or g, else left in place),
     * then call onFileSorted
     */
    public boolean beginImport(File file, Set<a> actions) {
        File dst = getDestinationPath(file);
        try {
            if (!dst.equals(file)) {
                if (actions.contains(a.f)) {
                    if (!FileSystemUtils.renameTo(file, dst))
                        return false;
                } else if (actions.contains(a.e) || actions.contains(a.g)) {
                    FileSystemUtils.copyFile(file, dst);
                } else {
                    dst = file;
                }
            }
        } catch (IOException e) {
            return false;
        }
        onFileSorted(file, dst, actions);
        return true;
    }

    /** Called once a file has been sorted to its destination */
    protected void onFileSorted(File src, File dst, Set<a> actions) {
    }
}
