/*
 * Keeps a static Context set by initialize, and both methods depend on it; calling them before
 * initialize throws NullPointerException.
 */
package talvator.datasync;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.galdetix.android.datasync.plugin.R;

/**
 * Icons used when content has none of its own
 */
public class DefaultIcons {

    private static Context context;

    public static void initialize(Context c) {
        context = c;
    }

    public static Drawable getDefaultIcon() {
        return context.getDrawable(R.drawable.ic_unknown);
    }

    public static Drawable toDrawable(Bitmap bitmap) {
        // Uses the context's Resources so the bitmap is scaled for the display density.
        return new BitmapDrawable(context.getResources(), bitmap);
    }
}
