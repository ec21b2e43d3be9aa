// Stand-in for the host map application (not part of the plug-in): delete action of a hierarchy list item.
package atak.core;

public interface fh extends fd {

    boolean delete();
}
