// Stand-in for the host map application (not part of the plug-in): overlay of imported files, one child group per file.
package atak.core;

public interface adk {
}
