// Stand-in for the host map application (not part of the plug-in): a tool's button on the navigation bar.
package atak.core;

public class od {

    private int position = -1;

    /** @return position on the bar */
    public int e() {
        return position;
    }

    public void a(int position) {
        this.position = position;
    }
}
