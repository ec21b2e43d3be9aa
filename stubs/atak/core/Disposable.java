// Stand-in for the host map application (not part of the plug-in): something that releases what it holds.
package atak.core;

public interface Disposable {

    void dispose();
}
