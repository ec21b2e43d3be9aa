// Stand-in for the host map application (not part of the plug-in): disposable component.
package atak.core;

public interface akb {

    void dispose();
}
