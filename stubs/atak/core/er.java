// Stand-in for the host map application (not part of the plug-in): eye icon showing a visibility state.
package atak.core;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class er extends Drawable {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int state = fz.VISIBLE;

    public er() {
        paint.setColor(0xFFFFFFFF);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2f);
    }

    public void setVisible(boolean visible) {
        a(visible ? fz.VISIBLE : fz.INVISIBLE);
    }

    /** Set the state: 0 invisible, 1 partly visible, 2 visible */
    public void a(int state) {
        this.state = state;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect r = getBounds();
        float cx = r.exactCenterX(), cy = r.exactCenterY();
        float rad = Math.min(r.width(), r.height()) / 4f;
        paint.setAlpha(state == fz.SEMI_VISIBLE ? 128 : 255);
        canvas.drawCircle(cx, cy, rad, paint);
        if (state == fz.INVISIBLE)
            canvas.drawLine(r.left, r.bottom, r.right, r.top, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public int getIntrinsicWidth() {
        return 32;
    }

    @Override
    public int getIntrinsicHeight() {
        return 32;
    }
}
