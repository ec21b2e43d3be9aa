// Stand-in for the host map application (not part of the plug-in): go-to action of a hierarchy list item.
package atak.core;

public interface fj extends fd {

    boolean goTo(boolean select);
}
