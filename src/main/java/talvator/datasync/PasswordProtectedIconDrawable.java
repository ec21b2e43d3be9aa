/*
 * Makes a password-protected version of an icon: the base drawable with a tinted badge overlay in
 * the bottom-right corner. For a BitmapDrawable base, it draws a mask into a blank bitmap of the
 * same size and cuts the base's alpha wherever the mask is opaque, leaving a transparent notch
 * under the badge. Any other drawable is shown unchanged.
 */
package talvator.datasync;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.galdetix.android.datasync.plugin.R;

public class PasswordProtectedIconDrawable extends ImageOverlayDrawable {

    private final Drawable baseDrawable;
    private final Paint maskPaint = new Paint();

    private static final float BADGE_SCALE = 1.1875f;

    public PasswordProtectedIconDrawable(Drawable base) {
        super(base, DataSyncUtils.pluginContext.getDrawable(R.drawable.ic_password_protected).mutate());
        setOverlayColor(DataSyncUtils.pluginContext.getResources().getColor(R.color.password_tint));
        // Badge in the bottom right corner
        setPosition(2);
        maskPaint.setAntiAlias(true);
        maskPaint.setStyle(Paint.Style.FILL);
        baseDrawable = base;

        // Runs after setPosition, since buildPasswordIcon reads position.
        buildPasswordIcon();
    }

    private static int[] getPixelArray(Bitmap b) {
        int[] ret = new int[b.getWidth() * b.getHeight()];
        b.getPixels(ret, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        return ret;
    }

    private void buildPasswordIcon() {
        if(!(baseDrawable instanceof BitmapDrawable)) {
            setDisplayDrawable(baseDrawable);
            return;
        }

        // Bitmap of supplied drawable
        Bitmap baseBm = ((BitmapDrawable) imageDrawable).getBitmap();

        // Bitmap of our mask
        BitmapDrawable maskDrawable = (BitmapDrawable) DataSyncUtils.pluginContext.getDrawable(R.drawable.mask_password);
        Bitmap mask = maskDrawable.getBitmap();

        int w = baseBm.getWidth();
        int h = baseBm.getHeight();

        // Create bitmap where mask will be drawn
        Bitmap newBm = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        newBm.setDensity(baseBm.getDensity());
        Canvas cv = new Canvas(newBm);

        // Draw our mask on its position: 1 and 2 on the right edge, 2 and 3 on the bottom edge
        int saveCount = cv.save();
        float x = 0, y = 0;
        // position 2 places the mask origin at the bottom-right corner, 1 at the top-right and 3
        // at the bottom-left; any other value leaves it at the top-left.
        if (position == 2) {
            x = (float) w;
            y = (float) h;
        } else if (position == 1)
            x = (float) w;
        else if (position == 3)
            y = (float) h;
        //Apply scale to mask bitmap before drawing
        float scale = 0.5f, xOff = 9.f, yOff = 8.f;
        cv.scale(scale, scale);
        cv.translate(x - xOff, y - yOff);
        cv.drawBitmap(mask, 0, 0, maskPaint);
        cv.restoreToCount(saveCount);

        // Sample mask and base original pixels
        int[] basePix = getPixelArray(baseBm);
        int[] maskPix = getPixelArray(newBm);

        // Cut the mask out of the base alpha
        int pos = 0;
        for (int oy = 0; oy < h; oy++) {
            for (int ox = 0; ox < w; ox++) {
                int r = Color.red(basePix[pos]);
                int g = Color.green(basePix[pos]);
                int b = Color.blue(basePix[pos]);
                // A fully opaque mask pixel makes the result transparent and a clear one keeps the
                // base alpha; base 200 with mask 100 gives min(200, 155) = 155. The colour
                // channels are kept.
                int a = Math.min(Color.alpha(basePix[pos]), 255 - Color.alpha(maskPix[pos]));
                basePix[pos] = Color.argb(a, r, g, b);
                pos++;
            }
        }

        // Overwrites the mask drawing in newBm with the cut base pixels; both bitmaps have the
        // base's dimensions.
        newBm.setPixels(basePix, 0, newBm.getWidth(), 0, 0, newBm.getWidth(), newBm.getHeight());
        setDisplayDrawable(new BitmapDrawable(DataSyncUtils.pluginContext.getResources(), newBm));
    }
}
