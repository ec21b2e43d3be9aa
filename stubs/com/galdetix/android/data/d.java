// Stand-in for the host map application (not part of the plug-in): the content handler of a local file.
package com.galdetix.android.data;

import java.io.File;

public abstract class d extends h implements DataItem, ContentTypedItem {

    protected final File _file;

    protected d(File file) {
        this._file = file;
    }

    @Override
    public String getURI() {
        return q.a(_file);
    }

    @Override
    public String getTitle() {
        return _file.getName();
    }

    public abstract String getMIMEType();
}
