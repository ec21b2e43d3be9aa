// Stand-in for the host map application (not part of the plug-in): lists the host's content handlers and
// importers (those registered with ImportExportMapComponent).
package atak.core;

import android.content.Context;

import com.galdetix.android.importexport.ImportExportMapComponent;

import java.util.ArrayList;
import java.util.List;

public class lu {

    /** @return the content handlers */
    public static List<S8> a(Context context, boolean includeHidden) {
        return new ArrayList<>();
    }

    /** @return the file importers (the registered ones, whatever the kinds asked) */
    public static List<lk> a(Context context, boolean files, boolean packages,
            boolean overlays, boolean hidden) {
        return new ArrayList<>(ImportExportMapComponent.a().getImporters());
    }
}
