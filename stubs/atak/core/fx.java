// Stand-in for the host map application (not part of the plug-in): base of hierarchy list items without children.
package atak.core;

public abstract class fx extends fz {

    @Override
    protected void refreshImpl() {
    }

    @Override
    public boolean isChildSupported() {
        return false;
    }

    @Override
    public int getDescendantCount() {
        return 0;
    }
}
