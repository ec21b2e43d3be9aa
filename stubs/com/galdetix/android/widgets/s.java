// Stand-in for the host map application (not part of the plug-in): a map widget (drawn by the host's renderer; the stand-in keeps its state).
package com.galdetix.android.widgets;

import android.graphics.PointF;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

public abstract class s {

    /** Told when a widget is clicked. */
    public interface b {
        void onMapWidgetClick(s widget, MotionEvent event);
    }

    /** Told when a widget moves. */
    public interface h {
        void onWidgetPointChanged(s widget);
    }

    private String name;
    private boolean visible = true;
    private final PointF point = new PointF();
    float width, height;
    q parent;
    final List<b> clickListeners = new ArrayList<>();
    final List<h> pointListeners = new ArrayList<>();

    /** Sets the name. */
    public void e(String name) {
        this.name = name;
    }

    /** @return the name */
    public String y() {
        return name;
    }

    /** Sets the visibility; true when it changed. */
    public boolean a_(boolean visible) {
        boolean changed = this.visible != visible;
        this.visible = visible;
        return changed;
    }

    /** @return whether the widget is visible */
    public boolean B() {
        return visible;
    }

    /** @return the layout holding this widget */
    public q H() {
        return parent;
    }

    public void a(b l) {
        if (!clickListeners.contains(l))
            clickListeners.add(l);
    }

    /** @return the position */
    public PointF E() {
        return point;
    }

    /** Moves the widget. */
    public void a(float x, float y) {
        point.set(x, y);
        for (h l : new ArrayList<>(pointListeners))
            l.onWidgetPointChanged(this);
    }

    /** @return width and height */
    public float[] a(boolean withPadding, boolean withMargin) {
        return new float[] {
                width, height
        };
    }

    /** @return the height */
    public float J() {
        return height;
    }

    /** Sets the padding. */
    public void g(float padding) {
    }

    /** Sets the margins. */
    public void b(float left, float top, float right, float bottom) {
    }

    /** Sets the alpha. */
    public void f(int alpha) {
    }

    /** Fades the alpha over a duration in ms. */
    public void a(int fromAlpha, int toAlpha, int durationMs) {
    }
}
