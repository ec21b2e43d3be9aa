/*
 * Creates the plugin tool from the app name, an icon and an action string. It also lets callers
 * change the position of the item that the navigation lookup returns for this tool, and the view
 * update for that change is posted separately.
 */
package com.galdetix.android.datasync.plugin;

import android.content.Context;
import android.graphics.drawable.Drawable;

import atak.core.akb;
import atak.core.od;

import talvator.datasync.DataSyncUtils;
import talvator.datasync.FeedRepository2;

import com.atak.plugins.impl.AbstractPluginTool;
import com.galdetix.android.navigation.views.NavView;

public class DataSyncTool extends AbstractPluginTool implements akb {

    private static final String LOG_TAG = "DataSyncTool";

    /**
     * Each constructor call sets this, so it holds the most recently built tool and stays null
     * until one exists.
     */
    private static DataSyncTool instance;
    private final Drawable icon;

    public DataSyncTool(Context context) {
        super(context,
                context.getString(R.string.app_name),
                context.getString(R.string.app_name),
                context.getDrawable(R.drawable.ic_menu_datasync_white),
                "com.galdetix.android.datasync.SHOW_MISSIONS");

        instance = this;

        icon = super.getIcon();
    }

    public static DataSyncTool getInstance() {
        return instance;
    }

    public void resetPosition() {
        setPosition(-1);
    }

    /**
     * Example: with a repository default of 3, setPosition(-1) uses 3, and if e() on the found
     * item already returns 3, nothing is set or posted.
     */
    public void setPosition(int pos) {
        final od item = com.galdetix.android.navigation.a.a().a(this);
        if (item == null)
            return;

        // -1 means use the repository's default position
        if (pos == -1)
            pos = FeedRepository2.getInstance().getDefaultPosition();

        if (item.e() == pos)
            return;

        item.a(pos);
        // The NavView update is queued through DataSyncUtils.postRunnable after a(pos) has been
        // applied, rather than run inline.
        DataSyncUtils.postRunnable(new Runnable() {
            @Override
            public void run() {
                NavView.getInstance().b(item);
            }
        });
    }

    @Override
    public void dispose() {
    }
}
