// Stand-in for the host map application (not part of the plug-in): base of hierarchy list items that hold
// children; refreshImpl() builds them and updateChildren() hands them over.
package atak.core;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.galdetix.android.hierarchy.d;
import com.galdetix.android.hierarchy.e;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class fz implements e {

    /** Visibility states answered by getVisibility() */
    static final int INVISIBLE = 0, SEMI_VISIBLE = 1, VISIBLE = 2;

    private static final ExecutorService ASYNC = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "hierarchy-async");
        t.setDaemon(true);
        return t;
    });

    /** Run refreshImpl() off the caller's thread */
    protected boolean asyncRefresh;
    /** The item may be kept and shown again after its list is closed */
    protected boolean reusable;
    protected boolean disposed;
    protected com.galdetix.android.hierarchy.c filter;
    protected BaseAdapter listener;
    protected final List<d> children = new ArrayList<>();
    private final Map<String, Object> localData = new HashMap<>();

    /** Run work off the main thread */
    public static void async(Runnable r) {
        ASYNC.execute(r);
    }

    /** Build the children (calls updateChildren) */
    protected abstract void refreshImpl();

    @Override
    public String getUID() {
        return getTitle();
    }

    @Override
    public String getDescription() {
        return null;
    }

    @Override
    public String getAssociationKey() {
        return null;
    }

    @Override
    public boolean isChildSupported() {
        return true;
    }

    @Override
    public int getDescendantCount() {
        int count = 0;
        for (d item : getChildren())
            count += item.isChildSupported() ? item.getDescendantCount() : 1;
        return count;
    }

    @Override
    public <T extends fd> T getAction(Class<T> actionType) {
        return actionType.isInstance(this) ? actionType.cast(this) : null;
    }

    public Drawable getIconDrawable() {
        return null;
    }

    public int getIconColor() {
        return Color.WHITE;
    }

    public String getIconUri() {
        return null;
    }

    public View getExtraView() {
        return null;
    }

    public View getExtraView(View convertView, ViewGroup parent) {
        return getExtraView();
    }

    public View getHeaderView() {
        return null;
    }

    public View getFooterView() {
        return null;
    }

    /** @return the item's own row view for the list, or null for the list's plain row */
    public View getListItemView(View convertView, ViewGroup parent) {
        return null;
    }

    /** @return a view shown in place of the list, or null for the list */
    public View getCustomLayout() {
        return null;
    }

    public boolean hideIfEmpty() {
        return false;
    }

    public boolean isMultiSelectSupported() {
        return true;
    }

    public int getChildCount() {
        synchronized (children) {
            return children.size();
        }
    }

    public List<d> getChildren() {
        synchronized (children) {
            return new ArrayList<>(children);
        }
    }

    /** @return the children's actions of the given type */
    public <T extends fd> List<T> getChildActions(Class<T> actionType) {
        List<T> ret = new ArrayList<>();
        for (d item : getChildren()) {
            T action = item.getAction(actionType);
            if (action != null)
                ret.add(action);
        }
        return ret;
    }

    public boolean isVisible() {
        return getVisibility() != INVISIBLE;
    }

    /** @return INVISIBLE, SEMI_VISIBLE or VISIBLE from the children's visibility */
    public int getVisibility() {
        int shown = 0, total = 0;
        for (fo v : getChildActions(fo.class)) {
            total++;
            if (v.isVisible())
                shown++;
        }
        return shown == 0 ? INVISIBLE : shown == total ? VISIBLE : SEMI_VISIBLE;
    }

    public List<d.b> getSorts() {
        List<d.b> sorts = new ArrayList<>();
        sorts.add(new d.c());
        return sorts;
    }

    /** Sort items by the filter's sort */
    public void sortItems(List<d> items) {
        d.b sort = filter != null ? filter.sort : null;
        if (sort instanceof d.a)
            ((d.a) sort).a(items);
        else if (sort instanceof d.e)
            Collections.sort(items, new com.galdetix.android.hierarchy.b.DistanceComparator((d.e) sort));
        else if (sort instanceof d.c)
            Collections.sort(items, com.galdetix.android.hierarchy.b.t);
    }

    /** Replace the children with the given items that pass the filter */
    protected void updateChildren(List<d> items) {
        List<d> accepted = new ArrayList<>();
        for (d item : items) {
            if ((filter == null || filter.accept(item)) && postAccept(item))
                accepted.add(item);
        }
        synchronized (children) {
            children.clear();
            children.addAll(accepted);
        }
        notifyListener(false);
    }

    /** @return whether an item the filter accepted is kept */
    protected boolean postAccept(d item) {
        return true;
    }

    /** Tell the list adapter the items changed */
    protected void notifyListener(boolean reset) {
        final BaseAdapter l = listener;
        if (l != null)
            new Handler(Looper.getMainLooper()).post(l::notifyDataSetChanged);
    }

    /** Apply a filter and rebuild the children */
    public com.galdetix.android.hierarchy.c refresh(com.galdetix.android.hierarchy.c filter) {
        this.filter = filter;
        if (asyncRefresh)
            async(this::refreshImpl);
        else
            refreshImpl();
        return filter;
    }

    /** Rebuild the children with the current filter */
    public void refresh() {
        refresh(filter);
    }

    /** Rebuild the children on the calling thread */
    public void syncRefresh(BaseAdapter listener, com.galdetix.android.hierarchy.c filter) {
        this.listener = listener;
        this.filter = filter;
        refreshImpl();
    }

    public void setLocalData(String key, Object value) {
        synchronized (localData) {
            localData.put(key, value);
        }
    }

    public Object getLocalData(String key) {
        synchronized (localData) {
            return localData.get(key);
        }
    }

    public void dispose() {
        disposed = true;
        disposeChildren();
    }

    protected void disposeChildren() {
        List<d> items = getChildren();
        synchronized (children) {
            children.clear();
        }
        disposeItems(items);
    }

    protected void disposeItems(List<d> items) {
        for (d item : items) {
            if (item instanceof fz)
                ((fz) item).dispose();
        }
    }
}
