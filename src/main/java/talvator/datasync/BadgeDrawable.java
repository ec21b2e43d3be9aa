/*
 * Wraps another drawable and paints over it a filled circle holding the count in the top-right
 * corner. When a status is set, it also paints a smaller status circle below that. Bounds, color
 * filter and intrinsic size are forwarded to the wrapped drawable, so the badge takes its layout
 * from it. The setters store state and invalidate, and draw then computes the badge geometry from
 * the current bounds. The scaled text size and baseline are cached until the count or badge size
 * changes.
 */
package talvator.datasync;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;

/**
 * A drawable that enhances an existing drawable by rendering a count badge in
 * one of its corners and an optional status dot.
 */
public class BadgeDrawable extends Drawable {
    // Default text size, used as the reference when measuring the count text.
    public static final float DEFAULT_TEXT_SIZE = 14.0f;
    public static final int STATUS_NONE = 0;
    public static final int STATUS_ONLINE = 1;
    public static final int STATUS_BUSY = 2;
    /**
     * Reused for measuring the count text, so draw does not allocate them on each frame.
     */
    private final RectF textBounds = new RectF();
    private final Path textPath = new Path();
    private Drawable drawable;
    private int count;
    /**
     * Null means no status circle is drawn.
     */
    private Integer status;
    private float textSize;
    private final Paint circlePaint;
    private final Paint statusPaint;
    private final Paint textPaint;
    /**
     * Count and badge diameter that textSize and textBaseline were last computed for. lastTextSize
     * holds a diameter, and its start value of -1 forces the first computation.
     */
    private int lastCount;
    private float lastTextSize = -1;
    private float textBaseline;

    public BadgeDrawable(Context context, int resid) {
        this(context.getDrawable(resid));
    }

    public BadgeDrawable(Drawable drawable) {
        // mutate gives this badge its own drawable state, so filter and bounds changes made here
        // do not reach other drawables loaded from the same resource.
        this.drawable = drawable != null ? drawable.mutate() : null;
        status = null;
        textSize = DEFAULT_TEXT_SIZE;
        circlePaint = new Paint();
        circlePaint.setColor(Color.RED);
        circlePaint.setAntiAlias(true);
        circlePaint.setStyle(Paint.Style.FILL);
        statusPaint = new Paint();
        statusPaint.setColor(Color.GREEN);
        statusPaint.setAntiAlias(true);
        statusPaint.setStyle(Paint.Style.FILL);
        textPaint = new Paint();
        textPaint.setColor(Color.WHITE);
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        textPaint.setTextSize(textSize);
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setDrawable(Drawable drawable) {
        // Null and the current instance are ignored, so the wrapped drawable cannot be cleared
        // here. Unlike the constructor, this stores the drawable unmutated, and it is given this
        // drawable's current bounds.
        if (drawable != null && drawable != this.drawable) {
            this.drawable = drawable;
            this.drawable.setBounds(getBounds());
            invalidateSelf();
        }
    }

    public void setCount(int count) {
        this.count = count;
        invalidateSelf();
    }

    public void setCountAndStatus(int count, Integer status) {
        this.status = status;
        // Status is stored first, so the one invalidate in setCount repaints both changes.
        setCount(count);
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        drawable.draw(canvas);

        // Draw the badge.
        if (count > 0 || status != null) {

            Rect drawableBounds = getBounds();
            float width = drawableBounds.right - drawableBounds.left;
            float height = drawableBounds.bottom - drawableBounds.top;
            // For 48 by 48 bounds, radius is ((48 / 2) - 1) / 2 = 11.5 and the centre is (35.5,
            // 12.5). Positions use only the bounds' size, measured from the canvas origin.
            float radius = ((Math.min(width, height) / 2) - 1) / 2;
            float centerX = width - radius - 1;
            float centerY = radius + 1;

            if (count > 0) {
                canvas.drawCircle(centerX, centerY, radius, circlePaint);
                String countString = String.valueOf(count);
                float fullBadgeSize = radius * 2;
                // The text paths are remeasured only when the count or the diameter has changed
                // since the last draw.
                if (count != lastCount || Float.compare(fullBadgeSize, lastTextSize) != 0) {
                    // Measuring at the fixed reference size keeps the ratio below independent of
                    // the previous scaled size.
                    textPaint.setTextSize(DEFAULT_TEXT_SIZE);
                    textPaint.getTextPath(countString, 0, countString.length(), 0, 0, textPath);
                    textPath.computeBounds(textBounds, true);
                    // Scales the text so its measured width fits the diameter, capped at the
                    // diameter. At diameter 23, a path 10 tall and 8 wide gives 1.25 * 23 = 28.75,
                    // which is capped to 23.
                    textSize = Math.min((textBounds.height() / textBounds.width()) * fullBadgeSize,
                            fullBadgeSize);
                    // Set the scaled text size and capture the bounds
                    textPaint.setTextSize(textSize);
                    textPaint.getTextPath(countString, 0, countString.length(), 0, 0, textPath);
                    textPath.computeBounds(textBounds, true);
                    float actualTextSize = textBounds.height();
                    // Baseline of the count text within the badge.
                    textBaseline = (fullBadgeSize - actualTextSize) / 2 + actualTextSize
                            + 12.0f / actualTextSize;

                    lastCount = count;
                    lastTextSize = fullBadgeSize;
                }
                textPaint.setTextSize(textSize);
                canvas.drawText(countString, centerX, textBaseline, textPaint);
            }

            if (status != null) {
                // For 48 by 48 bounds, the status circle sits at y = 48 - 11.5 + 1 = 37.5 with
                // radius 11.5 * 0.75 = 8.625. It shares the x of the count circle.
                float statusCenterY = height - radius + 1;
                float statusRadius = radius * 0.75f;
                // STATUS_ONLINE uses the fixed color value and STATUS_NONE uses green. Every other
                // value, including STATUS_BUSY, uses red, and the paint color is reset on each
                // draw.
                switch (status) {
                    case STATUS_ONLINE:
                        statusPaint.setColor(0xffe0b81a);
                        break;
                    case STATUS_NONE:
                        statusPaint.setColor(Color.GREEN);
                        break;
                    default:
                        statusPaint.setColor(Color.RED);
                        break;
                }
                canvas.drawCircle(centerX, statusCenterY, statusRadius, statusPaint);
            }
        }
    }

    @Override
    public void setAlpha(int i) {
        // No op.
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        // Only the wrapped drawable is filtered; the badge paints keep their colors.
        drawable.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.UNKNOWN;
    }

    @Override
    public int getIntrinsicWidth() {
        return drawable.getIntrinsicWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return drawable.getIntrinsicHeight();
    }

    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        super.setBounds(left, top, right, bottom);
        drawable.setBounds(left, top, right, bottom);
    }
}
