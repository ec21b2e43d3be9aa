// Stand-in for the host map application (not part of the plug-in): click actions of a hierarchy list item.
package atak.core;

public interface fl extends fd {

    /** Item clicked; true if handled */
    boolean b();

    /** Item long-clicked; true if handled */
    boolean c();
}
