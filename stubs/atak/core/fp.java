// Stand-in for the host map application (not part of the plug-in): visibility action of a hierarchy list group.
package atak.core;

public interface fp extends fo {
}
