/*
 * Builds a copy of the background bitmap in which one quadrant is made transparent wherever a
 * half-size copy of the overlay is opaque, then shows the result through setDisplayDrawable. The
 * constructor and onLevelChange both run applyOverlay, so the cut-out moves whenever the level
 * changes. A background that is not a BitmapDrawable is shown unchanged.
 */
package talvator.datasync;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * Cuts the shape of the overlay out of one quadrant of the background,
 * the quadrant being chosen by the level.
 */
public class BadgedDrawable extends ImageOverlayDrawable {

    private final Paint paint = new Paint();
    /**
     * base holds the drawable passed as background and is never replaced, so each rebuild starts
     * from the untouched bitmap rather than from an earlier result.
     */
    private final Drawable overlay, base;
    
    public BadgedDrawable(Drawable background, Drawable icon, Drawable overlay) {
        super(background, icon);
        this.overlay = overlay;
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        this.base = background;
        applyOverlay();
    }
    
    private static int[] getPixels(Bitmap b) {
        int[] pixels = new int[b.getWidth() * b.getHeight()];
        b.getPixels(pixels, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        return pixels;
    }
    
    private void applyOverlay() {
        if (!(base instanceof BitmapDrawable)) {
            setDisplayDrawable(base);
            return;
        }
        
        Bitmap baseBitmap = ((BitmapDrawable)base).getBitmap();
        // The overlay is cast without a check, so it must be a BitmapDrawable whenever the
        // background is one.
        Bitmap overlayBitmap = ((BitmapDrawable)overlay).getBitmap();
        
        int base_w = baseBitmap.getWidth();
        int base_h = baseBitmap.getHeight();
        
        int overlay_w = overlayBitmap.getWidth();
        int overlay_h = overlayBitmap.getHeight();
        
        Bitmap composed = Bitmap.createBitmap(base_w, base_h, Bitmap.Config.ARGB_8888);
        composed.setDensity(baseBitmap.getDensity());
        
        Canvas canvas = new Canvas(composed);
        int sc = canvas.save();
        
        float translate_x = 0.f;
        float translate_y = 0.f;
        
        // Level picks the quadrant: 0 is top-left, 1 top-right, 2 bottom-right and 3 bottom-left;
        // any other level falls back to top-left because both offsets stay 0.
        if (level == 1 || level == 2) {
            translate_x = base_w;
        }
        
        if (level == 3 || level == 2) {
            translate_y = base_h;
        }
        
        // Translation happens in the halved coordinate space, so an offset of base_w lands at
        // base_w/2 real pixels, and the extra term centres an overlay of a different size; with
        // base and overlay both 64 wide and level 1, the overlay covers x 32 to 64.
        canvas.scale(0.5f, 0.5f);
        canvas.translate(translate_x - (overlay_w - base_w) / 2.f, translate_y - (overlay_h - base_h) / 2.f);
        canvas.drawBitmap(overlayBitmap, 0, 0, paint);
        canvas.restoreToCount(sc);
        
        // Keep the base alpha, reduced by the alpha of the overlay
        // ARGB rendering uses non-premultiplied values
        
        int[] base_pixels = getPixels(baseBitmap);
        int[] over_pixels = getPixels(composed);
        int i = 0;
        
        for (int y = 0; y < base_h; y++) {
            for (int x = 0; x < base_w; x++, i++) {
                int red = Color.red(base_pixels[i]);
                int green = Color.green(base_pixels[i]);
                int blue = Color.blue(base_pixels[i]);
                // A fully opaque overlay pixel makes the result transparent; base alpha 200 under
                // overlay alpha 100 gives min(200, 155) = 155, and where nothing was drawn the
                // layer's alpha is 0, so the base alpha is kept.
                int alpha = Math.min(Color.alpha(base_pixels[i]), 255 - Color.alpha(over_pixels[i]));
                base_pixels[i] = Color.argb(alpha, red, green, blue);
            }
        }
            
        // write new pixels to composite icon
        composed.setPixels(base_pixels, 0, composed.getWidth(), 0, 0, composed.getWidth(), composed.getHeight());
        // composed now carries the base colours with reduced alpha, having replaced the drawn
        // overlay pixels.
        setDisplayDrawable(DefaultIcons.toDrawable(composed));
    }
    
    @Override
    protected boolean onLevelChange(int i) {
        // applyOverlay reads level only after super.onLevelChange has run, and returning true
        // reports that the appearance changed.
        super.onLevelChange(i);
        applyOverlay();
        return true;
    }
}
