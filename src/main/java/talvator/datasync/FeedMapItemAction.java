/*
 * Wraps a MapItemContent as a MapItemAction, taking its map item from the content. getAction
 * answers some action-type queries with this object itself and passes the rest to the superclass.
 * Visibility is read from and written to the content's map item, or to the content's associated
 * item when one exists.
 */
package talvator.datasync;

import atak.core.dp;
import atak.core.fd;
import atak.core.fh;
import atak.core.fj;
import atak.core.fl;
import atak.core.fm;
import atak.core.fo;
import atak.core.gd;

import com.galdetix.android.maps.MapItem;
import com.galdetix.android.maps.am;
import com.galdetix.android.maps.be;
import com.galdetix.android.missionapi.model.json.MapItemContent;

public class FeedMapItemAction extends MapItemAction implements gd, fo {

    protected final MapItemContent item;

    public FeedMapItemAction(MapItemContent item) {
        super(item);
        this.item = item;
        setLocalData("showLocation", false);
    }

    @Override
    public <T extends fd> T getAction(Class<T> actionType) {
        if (this instanceof fl && actionType.equals(fl.class))
            return actionType.cast(this);
        if (actionType.equals(CanDownloadAction.class)) {
            if (getCount() < 1)
                return null;
            return actionType.cast(this);
        }
        MapItem mi = getMapItem();
        // Because && binds tighter than ||, fm matches whenever the item or its group is missing,
        // while fh and fj match only with a feed source; every other type gives null.
        if (mi == null || mi.getGroup() == null)
            return actionType.equals(fm.class)
                    || hasFeedSource() && (actionType.equals(fh.class)
                    || actionType.equals(fj.class)) ? actionType.cast(this) : null;
        return super.getAction(actionType);
    }

    @Override
    public am getMapItem() {
        return item.getMapItem();
    }

    @Override
    public boolean goTo(boolean select) {
        // The meta flag is set before super.goTo, so it is already there when navigation runs.
        MapItem mi = getMapItem();
        if (mi != null)
            mi.setMetaBoolean("overlay_manager_select", true);
        return super.goTo(select);
    }

    public boolean hasFeedSource() {
        // A feed source means the content has a non-null connection entry.
        return item.getConnectionEntry() != null;
    }

    @Override
    public boolean isVisible() {
        MapItem mi = getMapItem();
        // A missing map item counts as hidden.
        return mi != null && mi.getVisible();
    }

    @Override
    public boolean setVisible(boolean visible) {
        MapItem mi = getMapItem();
        if (mi == null)
            return false;

        // Toggle the associated item instead when there is one
        be shape = item.Q();
        if (shape != null)
            mi = shape;
        if (visible != mi.getVisible())
            mi.setVisible(visible);
        else
            mi.setVisible(visible);

        // Apply again, also to the resolved item, if the change did not take
        if (mi.getVisible() != visible) {
            mi.setVisible(visible);
            MapItem real = dp.b(mi);
            // When the resolved item is null, only the retry on mi is made.
            if (real != null)
                real.setVisible(visible);
        }
        return true;
    }
}
