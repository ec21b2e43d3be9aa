// Stand-in for the host map application (not part of the plug-in): a hierarchy list item with a description and an association key.
package com.galdetix.android.hierarchy;

public interface e extends d {

    String getDescription();

    String getAssociationKey();
}
