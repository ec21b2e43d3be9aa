// Stand-in for the host map application (not part of the plug-in): platform-neutral icon.
package atak.core;

public interface aij {
}
