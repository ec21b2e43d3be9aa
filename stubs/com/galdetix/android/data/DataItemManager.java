// Stand-in for the host map application (not part of the plug-in): finds the data item of a local file.
package com.galdetix.android.data;

import java.io.File;

public final class DataItemManager {

    private static final DataItemManager INSTANCE = new DataItemManager();

    public static DataItemManager getInstance() {
        return INSTANCE;
    }

    /** @return the content handler registered for the file, when it is a data item */
    public DataItem getDataItem(File file) {
        h handler = j.b().a(file);
        return handler instanceof DataItem ? (DataItem) handler : null;
    }
}
