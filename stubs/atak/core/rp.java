// Stand-in for the host map application (not part of the plug-in): extra map layer passed to a capture task.
package atak.core;

public class rp {
}
