/*
 * A hierarchy node for external data under a feed list item that has no file entries of its own
 * and takes its icon from the first child of type fz that has a drawable.
 */
package talvator.datasync;

import android.graphics.drawable.Drawable;

import atak.core.fz;

import com.galdetix.android.datasync.plugin.R;
import com.galdetix.android.hierarchy.d;
import com.galdetix.android.missionapi.model.json.FileContent;

import java.util.ArrayList;
import java.util.List;

public class ExternalDataNode extends MissionGroupListItem {

    /**
     * Stays null until updateChildren finds a child icon, so getIconDrawable returns null before
     * the first update.
     */
    private Drawable iconDrawable;

    public ExternalDataNode(FeedListItem parent, String contentUid, String uid) {
        super(parent, contentUid,
                DataSyncUtils.getResourceUri(R.drawable.ic_external_data),
                new String[] {
                        uid
                });

    }

    @Override
    public Drawable getIconDrawable() {
        return this.iconDrawable;
    }

    @Override
    protected List<FileContent> getFeedEntries() {
        return new ArrayList<>();
    }

    /**
     * The icon is chosen before the parent update runs. A later call whose children have no icon
     * keeps the previous one.
     */
    @Override
    protected void updateChildren(List<d> children) {
        for (d child : children) {
            if (!(child instanceof fz))
                continue;

            Drawable icon = ((fz) child)
                    .getIconDrawable();
            if (icon != null) {
                this.iconDrawable = icon;
                break;
            }
        }

        super.updateChildren(children);
    }
}
