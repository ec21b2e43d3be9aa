/*
 * Subclass of com.galdetix.android.data.e that passes an empty string set to its super
 * constructor.
 */
package talvator.datasync;

import java.util.Collections;

/**
 * Data module of the plug-in's own content: it names no file type of its own, so the host keeps
 * handling mission files by their type
 */
public class DataContentHandler extends com.galdetix.android.data.e {

    public DataContentHandler() {
        super(Collections.<String>emptySet());
    }
}
