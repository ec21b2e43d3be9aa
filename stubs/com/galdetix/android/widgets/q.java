// Stand-in for the host map application (not part of the plug-in): a widget laying out child widgets in a row or column.
package com.galdetix.android.widgets;

import java.util.ArrayList;
import java.util.List;

public class q extends s {

    private final List<s> children = new ArrayList<>();

    public q() {
    }

    /** Adds a child widget. */
    public void a(s child) {
        if (child.parent != null)
            child.parent.children.remove(child);
        children.add(child);
        child.parent = this;
    }

    public void a(h l) {
        if (!pointListeners.contains(l))
            pointListeners.add(l);
    }

    /** @return the child widgets */
    public List<s> l() {
        return new ArrayList<>(children);
    }

    /** Sets the size; negative values are layout params. */
    public void a(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** Sets the orientation. */
    public void g(int orientation) {
    }

    /** Sets the gravity. */
    public void h(int gravity) {
    }

    /** Sets the background color. */
    public void e(int color) {
    }

    /** Sets whether the background is drawn rounded. */
    public void c(boolean rounded) {
    }
}
