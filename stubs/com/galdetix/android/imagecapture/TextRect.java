// Stand-in for the host map application (not part of the plug-in): lines of text with the rectangle they take, placed around a point.
package com.galdetix.android.imagecapture;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;

public class TextRect extends RectF {

    /** Placement bits: the text lies left (8) or right (32) of the point, above (1) or below (4). */
    public static final int LEFT = 8, RIGHT = 32, TOP = 1, BOTTOM = 4;

    private final Paint paint;
    private final float lineHeight;
    private final String[] lines;

    public TextRect(Paint paint, float lineHeight, String[] lines) {
        this.paint = paint;
        this.lineHeight = lineHeight;
        this.lines = lines;
        float w = 0;
        for (String l : lines)
            w = Math.max(w, paint.measureText(l));
        set(0, 0, w, lineHeight * lines.length);
    }

    /** Places the rectangle at the point; centred on each axis without a bit for it. */
    public void a(PointF p, int gravity) {
        float w = width(), h = height();
        float x = (gravity & LEFT) != 0 ? p.x - w : (gravity & RIGHT) != 0 ? p.x : p.x - w / 2;
        float y = (gravity & TOP) != 0 ? p.y - h : (gravity & BOTTOM) != 0 ? p.y : p.y - h / 2;
        set(x, y, x + w, y + h);
    }

    /** Draws the lines, each centred in the rectangle. */
    public void a(Canvas canvas) {
        Paint.Align align = paint.getTextAlign();
        paint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < lines.length; i++)
            canvas.drawText(lines[i], centerX(), top + (i + 1) * lineHeight - paint.descent(),
                    paint);
        paint.setTextAlign(align);
    }
}
