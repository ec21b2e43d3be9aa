/*
 * Picks icons for CoT events and loads plug-in drawables from resource URIs. getIconUri returns a
 * URI string that getIcon can turn back into a Drawable when it names a plug-in resource.
 */
package talvator.datasync;

import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.galdetix.android.datasync.plugin.R;
import com.galdetix.coremap.filesystem.FileSystemUtils;

/**
 * Icons of CoT events: the user icon (icon set path) the event names, else one for its type
 */
public class IconUtils {

    /**
     * @param iconSetPath Icon set path of the event's user icon, or null
     * @return URI of the event's icon
     */
    public static String getIconUri(String type, String iconSetPath) {
        // A non-empty icon set path always wins over the type.
        if (!FileSystemUtils.isEmpty(iconSetPath))
            return "iconset://" + iconSetPath;
        // Only type "b-t-f" gets the chat icon; every other type gets the unknown icon.
        return DataSyncUtils.getResourceUri("b-t-f".equals(type)
                ? R.drawable.ic_menu_chat : R.drawable.ic_unknown);
    }

    /**
     * @return The icon of a resource URI, null for other URIs
     */
    public static Drawable getIcon(String uri) {
        Uri u = Uri.parse(uri);
        // Only the android.resource scheme is handled, and iconset URIs give null.
        if (!"android.resource".equals(u.getScheme())
                || u.getLastPathSegment() == null)
            return null;
        // The last path segment must be a number (the resource id); a non-numeric one throws
        // NumberFormatException.
        return DataSyncUtils.getDrawableResource(
                Integer.parseInt(u.getLastPathSegment()));
    }
}
