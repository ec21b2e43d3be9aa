// Stand-in for the host map application (not part of the plug-in): marker annotation on methods.
package atak.core;

public @interface aqp {
}
