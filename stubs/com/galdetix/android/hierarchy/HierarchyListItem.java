// Stand-in for the host map application (not part of the plug-in): the named view of a hierarchy list item (see d).
package com.galdetix.android.hierarchy;

public interface HierarchyListItem {
}
