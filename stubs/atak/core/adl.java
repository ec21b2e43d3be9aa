// Stand-in for the host map application (not part of the plug-in): content handler of map overlay files.
package atak.core;

public interface adl {
}
