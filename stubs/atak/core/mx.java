// Stand-in for the host map application (not part of the plug-in): callback run after a data package was sent.
package atak.core;

public class mx {
}
