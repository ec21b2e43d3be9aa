// Stand-in for the host map application (not part of the plug-in): visibility action of a hierarchy list item.
package atak.core;

public interface fo extends fd {

    boolean isVisible();

    boolean setVisible(boolean visible);
}
