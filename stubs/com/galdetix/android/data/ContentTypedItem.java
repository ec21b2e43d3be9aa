// Stand-in for the host map application (not part of the plug-in): data that carries a content type.
package com.galdetix.android.data;

public interface ContentTypedItem {

    String getContentType();
}
