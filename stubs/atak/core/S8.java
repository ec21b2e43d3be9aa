// Stand-in for the host map application (not part of the plug-in): content handler that can import a file type.
package atak.core;

import android.util.Pair;

import java.io.File;

public interface S8 {

    /** @return content type and MIME type handled */
    Pair<String, String> getContentMIME();

    aij getIcon();

    String getDisplayableName();

    boolean match(File file);
}
