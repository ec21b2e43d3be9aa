/*
 * Draws a base image that fills the bounds, then two quarter-size drawables in opposite corners:
 * the overlay at position and the status icon diagonally across. The drawn image can be swapped
 * with setDisplayDrawable, while imageDrawable alone sets the intrinsic size. Every setter stores
 * its value and calls invalidateSelf so the next draw uses it. Alpha and colour filters reach only
 * the drawn image, never the overlay or the icon.
 */
package talvator.datasync;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;

/**
 * An image with a smaller overlay (a team or password badge) in one corner and an optional status
 * icon in the opposite corner.
 */
public class ImageOverlayDrawable extends Drawable {

    /** The image as given */
    protected final Drawable imageDrawable;
    /** Corner of the overlay: 0 top-left, 1 top-right, 2 bottom-right, 3 bottom-left */
    protected int position = 1;
    protected int level;

    private final Drawable overlay;
    /**
     * Starts as the given image; when null, only the corners are drawn.
     */
    private Drawable displayDrawable;
    /**
     * Status icon; null leaves its corner empty.
     */
    private Drawable icon;

    public ImageOverlayDrawable(Drawable image) {
        this(image, null);
    }

    public ImageOverlayDrawable(Drawable image, Drawable overlay) {
        this.imageDrawable = image;
        this.displayDrawable = image;
        this.overlay = overlay;
    }

    public ImageOverlayDrawable(Resources res, Bitmap image, Bitmap overlay) {
        this(new BitmapDrawable(res, image),
                overlay != null ? new BitmapDrawable(res, overlay) : null);
    }

    /**
     * Replaces the image that is drawn, e.g. by one with the overlay's shape cut out
     */
    public void setDisplayDrawable(Drawable d) {
        this.displayDrawable = d;
        invalidateSelf();
    }

    /**
     * Tints the overlay; white leaves it unchanged
     */
    public void setOverlayColor(int color) {
        if (overlay != null)
            overlay.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        invalidateSelf();
    }

    public void setPosition(int position) {
        this.position = position;
        invalidateSelf();
    }

    /**
     * @param resId Plug-in drawable of the status icon, 0 for none
     */
    public void setIconResource(int resId) {
        Drawable d = null;
        if (resId != 0) {
            try {
                // A missing resource leaves the icon null instead of throwing, so its corner stays
                // empty.
                d = DataSyncUtils.pluginContext.getDrawable(resId);
            } catch (Resources.NotFoundException ignore) {
            }
        }
        this.icon = d;
        invalidateSelf();
    }

    @Override
    protected boolean onLevelChange(int level) {
        // Returning true tells the framework the drawable changed.
        this.level = level;
        invalidateSelf();
        return true;
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        Rect b = getBounds();
        if (displayDrawable != null) {
            displayDrawable.setBounds(b);
            displayDrawable.draw(canvas);
        }
        drawCorner(canvas, overlay, position);
        // The icon sits diagonally opposite: position 1 (top-right) puts it at 3 (bottom-left),
        // position 2 puts it at 0.
        drawCorner(canvas, icon, (position + 2) % 4);
    }

    private void drawCorner(Canvas canvas, Drawable d, int corner) {
        if (d == null)
            return;
        Rect b = getBounds();
        // Each corner box is half the width and half the height. For bounds (0,0,100,80) and
        // corner 2: w=50, h=40, box (50,40,100,80). Any value other than 1, 2 or 3 lands top-left,
        // like 0.
        int w = b.width() / 2, h = b.height() / 2;
        int left = corner == 1 || corner == 2 ? b.left + w : b.left;
        int top = corner == 2 || corner == 3 ? b.top + h : b.top;
        d.setBounds(left, top, left + w, top + h);
        d.draw(canvas);
    }

    @Override
    public void setAlpha(int alpha) {
        // The overlay and the icon keep their own alpha.
        if (displayDrawable != null)
            displayDrawable.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        if (displayDrawable != null)
            displayDrawable.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public int getIntrinsicWidth() {
        // Size comes from the original image, not from a replacement set later; -1 means no
        // intrinsic size.
        return imageDrawable != null ? imageDrawable.getIntrinsicWidth() : -1;
    }

    @Override
    public int getIntrinsicHeight() {
        return imageDrawable != null ? imageDrawable.getIntrinsicHeight() : -1;
    }
}
