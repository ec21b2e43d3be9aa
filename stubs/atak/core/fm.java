// Stand-in for the host map application (not part of the plug-in): search action of a hierarchy list item.
package atak.core;

import com.galdetix.android.hierarchy.d;

import java.util.Set;

public interface fm extends fd {

    Set<d> find(String terms);
}
