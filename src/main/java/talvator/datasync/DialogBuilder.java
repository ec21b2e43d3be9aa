/*
 * Extends the platform alert-dialog builder so that resource ids are looked up in the plugin
 * context's resources rather than the dialog's context. Each int-taking setter turns the id into a
 * string, text array, drawable or view, then calls the matching value-taking overload. Icons set
 * by id or file path pass through setIconDrawable and are scaled to a dimension resource. Also
 * adds formatted text, buttons without listeners, and a show helper that confirms on the
 * keyboard's done action.
 */
package talvator.datasync;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.galdetix.android.datasync.plugin.R;

public class DialogBuilder extends AlertDialog.Builder {

    /**
     * Plugin resources used for every id lookup in this builder.
     */
    private final Resources resources;

    public DialogBuilder(final Context context) {
        super(context);
        // Must be assigned before the setIcon call below, because the overridden setIcon(int)
        // resolves the id through this field.
        this.resources = DataSyncUtils.pluginContext.getResources();
        setIcon(R.drawable.ic_menu_datasync);
    }

    public DialogBuilder() {
        // Uses the application context from DataSyncUtils for the dialog itself.
        this(DataSyncUtils.getAppContext());
    }

    /**
     * Specify an icon to be used (resource id) and the size to be used as a
     * dimension of size.
     *
     * @param iconId the resource id of the icon to be used.
     * @param sizeId the resource id of the dimension size.
     * @return the AlertDialog.Builder, so that chaining is possible.
     */
    public AlertDialog.Builder setIconResource(final int iconId, final int sizeId) {
        // getDrawable throws Resources.NotFoundException if the id is not in the plugin resources.
        return setIconDrawable(this.resources.getDrawable(iconId), sizeId);
    }

    public AlertDialog.Builder setIconDrawable(final Drawable drawable, final int sizeId) {
        // Non-bitmap drawables such as vectors or shapes are set unscaled.
        if (!(drawable instanceof BitmapDrawable))
            return super.setIcon(drawable);
        BitmapDrawable bd = (BitmapDrawable) drawable;
        // Fixing the target density at 240 dpi first makes the intrinsic size below independent of
        // the device.
        bd.setTargetDensity(DisplayMetrics.DENSITY_HIGH);
        float dr = Math.max(
                bd.getIntrinsicWidth(),
                bd.getIntrinsicHeight());
        // Picks a density that makes the larger side equal the dimension: size 48 px with dr 96
        // gives 48/96*240 = 120, and at 120 dpi the 96 px side becomes 48.
        int density = Math.round(this.resources.getDimension(sizeId)
                / dr
                * DisplayMetrics.DENSITY_HIGH);
        bd.setTargetDensity(density);
        setIcon(bd);
        return this;
    }

    public AlertDialog.Builder setIconPath(final String path) {
        Bitmap b = com.galdetix.android.util.b.d(path);
        // If no bitmap is returned, the current icon stays and the builder is still returned.
        if (b != null) {
            this.setIconDrawable(new BitmapDrawable(this.resources, b),
                    R.dimen.btnSmall);
        }
        return this;
    }

    @Override
    public AlertDialog.Builder setMessage(int resId) {
        // Resolved through the plugin resources, then handed to the String overload.
        return setMessage(this.resources.getString(resId));
    }

    @Override
    public AlertDialog.Builder setTitle(int resId) {
        return setTitle(this.resources.getString(resId));
    }

    @Override
    public AlertDialog.Builder setItems(int resId, DialogInterface.OnClickListener listener) {
        // Text arrays also come from the plugin resources, not the dialog context.
        return setItems(this.resources.getTextArray(resId), listener);
    }

    @Override
    public AlertDialog.Builder setMultiChoiceItems(int resId, boolean[] checkedItems, DialogInterface.OnMultiChoiceClickListener listener) {
        return setMultiChoiceItems(this.resources.getTextArray(resId), checkedItems, listener);
    }

    @Override
    public AlertDialog.Builder setNegativeButton(int resId, DialogInterface.OnClickListener listener) {
        return setNegativeButton(this.resources.getString(resId), listener);
    }

    @Override
    public AlertDialog.Builder setNeutralButton(int resId, DialogInterface.OnClickListener listener) {
        return setNeutralButton(this.resources.getString(resId), listener);
    }

    @Override
    public AlertDialog.Builder setPositiveButton(int resId, DialogInterface.OnClickListener listener) {
        return setPositiveButton(this.resources.getString(resId), listener);
    }

    @Override
    public AlertDialog.Builder setSingleChoiceItems(int resId, int checkedItem, DialogInterface.OnClickListener listener) {
        return setSingleChoiceItems(this.resources.getTextArray(resId), checkedItem, listener);
    }

    @Override
    public AlertDialog.Builder setIcon(int resourceId) {
        return setIconResource(resourceId, R.dimen.btnSmall);
    }

    @Override
    public AlertDialog.Builder setView(int resourceId) {
        // DataSyncUtils inflates the layout, so the parent's own inflation by id is bypassed.
        return setView(DataSyncUtils.inflateView(resourceId));
    }

    public AlertDialog.Builder setMessageFormat(int resourceId, Object... formatArgs) {
        // Format arguments are applied with String.format rules, e.g. "%d files" with 3 gives "3
        // files".
        return setMessage(this.resources.getString(resourceId, formatArgs));
    }

    public AlertDialog.Builder setTitleFormat(int resourceId, Object... formatArgs) {
        return setTitle(this.resources.getString(resourceId, formatArgs));
    }

    public AlertDialog.Builder setPositiveButtonRes(int resourceId) {
        // A null listener leaves the button to simply dismiss the dialog.
        return setPositiveButton(resourceId, null);
    }

    public AlertDialog.Builder setNegativeButtonRes(int resourceId) {
        return setNegativeButton(resourceId, null);
    }

    public AlertDialog.Builder setNeutralButtonRes(int resourceId) {
        return setNeutralButton(resourceId, null);
    }

    /**
     * Displays the dialog with an EditText and associates the enter/done action to trigger the
     * primary button click.
     * @param view the view to associate the action click.
     * @return the dialog
     */
    public AlertDialog showWithEnterAction(final EditText view) {
        // Creates the dialog instead of calling show() on the builder, so the window's soft input
        // mode can be set before it appears.
        final AlertDialog dialog = super.create();
        Window window = dialog.getWindow();
        if (window != null)
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        dialog.show();
        view.setOnEditorActionListener(
            new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        if (actionId == EditorInfo.IME_ACTION_DONE) {
                            // The positive button is looked up at action time, after show(); it is
                            // null if no positive button was set.
                            final View btn = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                            if (btn != null)
                                btn.performClick();
                        }
                        // Returning false lets the editor also run its default action handling.
                        return false;
                    }
            });

        return dialog;
    }

}
