// Stand-in for the host map application (not part of the plug-in): the handler of one piece of local content, addressed by URI.
package com.galdetix.android.data;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;

import atak.core.fd;

public abstract class h {

    public abstract String getURI();

    public abstract String getTitle();

    public abstract void importContent();

    public abstract void deleteContent();

    public Drawable getIcon() {
        return null;
    }

    public int getIconColor() {
        return -1;
    }

    public View getView(View convertView, ViewGroup parent) {
        return null;
    }

    public PopupMenu getMenu(View anchor) {
        return null;
    }

    public boolean isActionSupported(Class<? extends fd> action) {
        return action.isInstance(this);
    }
}
