/*
 * Adapts an ExternalDataItem into a MapItemAction: import and delete both go through the item's
 * content handler, and getAction looks for a requested action type on this wrapper first and on
 * the handler second.
 */
package talvator.datasync;

import atak.core.fd;

import com.galdetix.android.data.h;

/**
 * Wraps content items so that their data item can be imported or deleted.
 */
public class ContentItemWrapper extends MapItemAction {

    protected final ExternalDataItem content;

    public ContentItemWrapper(ExternalDataItem content) {
        super(content);
        this.content = content;
    }

    /**
     * With no content handler this does nothing and returns false; otherwise it asks the handler
     * to import its content and returns true.
     */
    @Override
    public boolean J() {
        h item = content.getContentHandler();
        if (item != null) {
            item.importContent();
            return true;
        }
        return false;
    }

    /**
     * Follows the same null-handler rule as J, but asks the handler to delete its content.
     */
    @Override
    public boolean delete() {
        h item = content.getContentHandler();
        if (item != null) {
            item.deleteContent();
            return true;
        }
        return false;
    }

    /**
     * Order of lookup: a CanDownloadAction request returns this wrapper only when getCount() is at
     * least 1, or null otherwise. A type this wrapper already implements returns the wrapper. Any
     * other type falls back to the handler, giving null when the handler is absent or is not of
     * that type.
     */
    @Override
    @SuppressWarnings("unchecked")
    public <T extends fd> T getAction(Class<T> clazz) {
        if (clazz.equals(CanDownloadAction.class)) {
            // So we can get the file bundle item needed for downloading
            if (getCount() < 1)
                return null;
            return (T) clazz.cast(this);
        } else if (clazz.isInstance(this))
            return clazz.cast(this);
        else {
            h item = content.getContentHandler();
            return clazz.isInstance(item) ? clazz.cast(item) : null;
        }
    }

    public ExternalDataItem getContent() {
        return content;
    }
}
