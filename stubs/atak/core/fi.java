// Stand-in for the host map application (not part of the plug-in): export action of a hierarchy list item.
package atak.core;

public interface fi extends fd, com.galdetix.android.importexport.Exportable {
}
