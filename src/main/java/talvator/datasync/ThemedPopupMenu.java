/*
 * Lets a popup menu be built in the plugin context but draw with another context's resources. Each
 * constructor wraps the plugin context so that resource lookups go to the theme context.
 * getMenuInflater builds its inflater directly on the theme context, so menu XML is resolved there
 * as well.
 */
package talvator.datasync;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.os.Build;
import android.view.MenuInflater;
import android.view.View;
import android.widget.PopupMenu;

import androidx.annotation.RequiresApi;

/**
 * A subclass of PopupMenu whose resources and menu inflater come from a
 * separate theme context. The PopupMenu is constructed with a
 * ThemedContextWrapper that returns the resources of the theme context.
 */
public class ThemedPopupMenu extends PopupMenu {

    private final Context themeContext;

    public ThemedPopupMenu(Context pluginContext, Context themeContext, View anchor) {
        super(new ThemedContextWrapper(pluginContext, themeContext), anchor);
        this.themeContext = themeContext;
    }

    @Override
    public MenuInflater getMenuInflater() {
        // A new inflater is made on every call, using the theme context's resources and theme
        // rather than the wrapper's.
        return new MenuInflater(themeContext);
    }

    public ThemedPopupMenu(Context pluginContext, Context themeContext, View anchor, int gravity) {
        super(new ThemedContextWrapper(pluginContext, themeContext), anchor, gravity);
        this.themeContext = themeContext;
    }

    /**
     * Callable only on API 22 or later, where PopupMenu gained this five-argument constructor.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP_MR1)
    public ThemedPopupMenu(Context pluginContext, Context themeContext, View anchor, int gravity,
            int popupStyleAttr,
            int popupStyleRes) {
        super(new ThemedContextWrapper(pluginContext, themeContext), anchor, gravity,
                popupStyleAttr, popupStyleRes);
        this.themeContext = themeContext;
    }

    /**
     * Only getResources is redirected; every other call, including getTheme and getSystemService,
     * still reaches the plugin context through ContextWrapper.
     */
    private static class ThemedContextWrapper extends ContextWrapper {
        private final Context themeContext;

        ThemedContextWrapper(Context pluginContext, Context themeContext) {
            super(pluginContext);
            this.themeContext = themeContext;
        }

        @Override
        public Resources getResources() {
            return themeContext.getResources();
        }
    }
}
