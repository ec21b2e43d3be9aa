// Stand-in for the host map application (not part of the plug-in): an action a hierarchy list item offers.
package atak.core;

public interface fd {
}
