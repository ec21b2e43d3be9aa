/*
 * Presents a FileContent from a feed as a map item action that exposes an icon uri, a content type
 * label and visibility. The constructor captures the item's content type, its file extension and
 * its icon uri once. getAction decides which action types this wrapper answers for by consulting
 * the item's content handler. Visibility calls go straight to the wrapped item cast to
 * VisibleItem.
 */
package talvator.datasync;

import atak.core.fd;
import atak.core.fo;

import com.galdetix.android.data.d;
import com.galdetix.android.data.h;
import com.galdetix.android.filesystem.ResourceFile;
import com.galdetix.android.missionapi.model.json.FileContent;
import com.galdetix.coremap.filesystem.FileSystemUtils;
import com.galdetix.coremap.locale.LocaleUtil;

/**
 * Wrapper around items that exist in a feed's dataset
 */
public class FeedItem extends MapItemAction implements fo {

    protected final FileContent jsonItem;
    protected final String sanitizedName;
    protected final String name;
    protected final String iconUri;

    public FeedItem(FileContent mi) {
        super(mi);
        jsonItem = mi;

        name = mi.getContentType();
        ResourceFile.a iconSet = mi.Y();
        sanitizedName = FileTypeUtils.getFileExtension(mi.getFileName());

        iconUri = (iconSet != null) ? iconSet.ab : null;
    }

    /**
     * A class implemented by both this wrapper and the content handler is returned only if the
     * handler supports it. Otherwise fo yields null, and OpenAction is returned only with at least
     * one child. Any other class falls through to the superclass.
     */
    @Override
    public <T extends fd> T getAction(Class<T> clazz) {
        h md = jsonItem.getContentHandler();
        if (clazz.isInstance(this) && clazz.isInstance(md)) {
            if(!md.isActionSupported(clazz))
                return null;
            return clazz.cast(this);
        } else if (clazz.equals(fo.class)) {
            return null;
        } else if (clazz.equals(OpenAction.class)) {
            if(getChildCount() < 1)
                return null;
            return clazz.cast(this);
        }
        return super.getAction(clazz);
    }

    public String getIconUri() {
        return this.iconUri;
    }

    /**
     * Gets the content type associated with the content.
     *
     * @return A short-string describing the content type.
     */
    public String getContentType2() {
        // Prefers the content type from a handler of type d, then the stored name, then the file
        // extension upper-cased for the current locale, and otherwise returns an empty string.
        h md = jsonItem.getContentHandler();
        if (md instanceof d) {
            return ((d) md).getContentType();
        } else {
            if (!FileSystemUtils.isEmpty(name)) {
                return name;
            } else if (!FileSystemUtils.isEmpty(sanitizedName)) {
                return sanitizedName.toUpperCase(LocaleUtil.getCurrent());
            }
            return "";
        }
    }

    @Override
    public boolean isVisible() {
        return ((VisibleItem)jsonItem).isVisible();
    }

    @Override
    public boolean setVisible(boolean v) {
        ((VisibleItem)jsonItem).setVisible(v);
        return false;
    }
}
