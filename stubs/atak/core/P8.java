// Stand-in for the host map application (not part of the plug-in): content handler for data packages.
package atak.core;

public interface P8 extends S8 {
}
