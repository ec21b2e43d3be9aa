/*
 * Content item that hands display, map, search and deletion behaviour to a delegate that
 * subclasses supply through getDelegate. Each method fetches the delegate again and checks its
 * type before using an optional interface. When the delegate is null or lacks that interface, the
 * method falls back to a neutral result: false, null, -1 or the object the caller passed in. The
 * class has no fields of its own, so the subclass's delegate decides every result.
 */
package talvator.datasync;

import android.graphics.drawable.Drawable;

import atak.core.fb;
import atak.core.fj;
import atak.core.fm;
import atak.core.fo;
import atak.core.gd;

import com.galdetix.android.data.h;
import com.galdetix.android.hashtags.a;
import com.galdetix.android.maps.am;
import com.galdetix.android.maps.z;
import com.galdetix.android.missionapi.model.json.Feed;
import com.galdetix.android.missionapi.model.json.JSONData;
import com.galdetix.coremap.maps.coords.GeoBounds;
import com.galdetix.coremap.maps.coords.GeoPoint;
import com.galdetix.coremap.maps.coords.MutableGeoBounds;

public abstract class VisibleItem extends ChangeData implements fj,
        gd, fo, z {

    protected VisibleItem(Feed feed) {
        super(feed);
    }

    public VisibleItem(Feed feed, ContentBase contentBase) {
        super(feed, contentBase);
    }

    protected VisibleItem(Feed feed, JSONData changeBase) {
        super(feed, changeBase, null);
    }

    public abstract h getDelegate();

    @Override
    public boolean delete() {
        // Returns true once deleteContent has been called, without reporting that call's own
        // outcome, and false when there is no delegate.
        h delegate = getDelegate();
        if (delegate != null) {
            delegate.deleteContent();
            return true;
        }
        return false;
    }

    @Override
    public void setHashtags(fb tags) {
        h d = getDelegate();
        // The tags are dropped unless the delegate is an instance of a.
        if (d instanceof a)
            ((a) d).setHashtags(tags);
    }

    @Override
    public GeoBounds getBounds(MutableGeoBounds geoBounds) {
        h d = getDelegate();
        // Without a z delegate, the caller's bounds object comes back unchanged; getPoint treats
        // its argument the same way.
        return d instanceof z ? ((z) d).getBounds(geoBounds)
                : geoBounds;
    }

    @Override
    public am getMapItem() {
        h d = getDelegate();
        return d instanceof gd ? ((gd) d)
                .getMapItem() : null;
    }

    @Override
    public GeoPoint getPoint(GeoPoint geoPoint) {
        h d = getDelegate();
        return d instanceof z ? ((z) d).getPoint(geoPoint)
                : geoPoint;
    }

    @Override
    public boolean goTo(boolean select) {
        h d = getDelegate();
        return d instanceof fj && ((fj) d).goTo(select);
    }

    @Override
    public int getIconColor() {
        h d = getDelegate();
        // Returns -1 when there is no delegate.
        return d != null ? d.getIconColor() : -1;
    }

    @Override
    public Drawable getIconDrawable() {
        h d = getDelegate();
        return d != null ? d.getIcon() : null;
    }

    @Override
    public boolean isVisible() {
        h d = getDelegate();
        return d instanceof fo && ((fo) d).isVisible();
    }

    @Override
    public String getTitle() {
        h d = getDelegate();
        return d != null ? d.getTitle() : null;
    }

    @Override
    public boolean matches(String text) {
        h delegate = getDelegate();
        if (delegate != null) {
            // A match on the delegate's title wins first, then any non-empty find result from an
            // fm delegate. Only after both does ChangeData's own matching decide; with no
            // delegate, the parent's rule alone applies.
            if (TextUtils.containsText(delegate.getTitle(), text))
                return true;
            else if (delegate instanceof fm
                    && !((fm) delegate).find(text).isEmpty())
                return true;
        }
        return super.matches(text);
    }

    @Override
    public boolean setVisible(boolean visible) {
        h d = getDelegate();
        // Returns false when the delegate is null or is not an fo, so the caller can tell that
        // visibility was not changed.
        return d instanceof fo
                && ((fo) d).setVisible(visible);
    }

}
