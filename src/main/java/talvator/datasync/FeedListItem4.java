package talvator.datasync;

import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;

import atak.core.fd;
import atak.core.fi;
import atak.core.fj;
import atak.core.fm;
import atak.core.fx;

import com.galdetix.android.missionapi.interfaces.Unread;
import com.galdetix.android.missionapi.model.json.Feed;
import com.galdetix.coremap.filesystem.FileSystemUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

public abstract class FeedListItem4 extends fx implements DownloadActionProvider, fj, Unread, CanDownloadAction, fm, fi {
    protected final Feed feed;
    protected final ChangeData model;
    protected FeedListItem4(ChangeData model) {
        // The feed is taken from the model, so getFeed() and hashCode() depend on it; it may be
        // null.
        this.feed = model.a_3;
        this.model = model;
    }

    @Override
    public boolean J() {
        return model.J();
    }

    @Override
    public List<CanDownloadAction> getDownloadActions() {
        List<CanDownloadAction> actions = new ArrayList<>();
        // Only non-container items offer themselves as a download action; a container returns an
        // empty list.
        if(!isContainer()) {
            actions.add(this);
        }
        return actions;
    }

    public ChangeData getTypedModel() {
        return model instanceof ChangeData ? (ChangeData) model : null;
    }

    public ChangeData getModel() {
        return model;
    }

    public Feed getFeed() {
        return feed;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        FeedListItem4 that = (FeedListItem4) o;
        // Equality uses only the model, while hashCode also uses the feed id. The two agree only
        // while equal models share a feed.
        return Objects.equals(model, that.model);
    }

    public ChangeData getUserModel() {
        return model;
    }

    @Override
    public Set<com.galdetix.android.hierarchy.d> find(String terms) {
        Set<com.galdetix.android.hierarchy.d> selection = new HashSet<>();
        if(model.matches(terms)) {
            selection.add(this);
        }
        return selection;
    }

    public boolean isContainer() {
        return model.isValid();
    }

    /**
     * Queues the download of this item's content
     *
     * @return True if anything was queued
     */
    @Override
    public boolean download() {
        return !FileSystemUtils.isEmpty(
                FeedListItem.downloadContent(feed, getChildren2()));
    }

    @Override
    public List<CanDownloadAction> getChildren2() {
        return getDownloadActions();
    }

    @Override
    public int getChildCount2() {
        return getCount();
    }

    /**
     * @return 1 while the content still has to be downloaded, 0 otherwise
     */
    public int getCount() {
        return !isContainer() && !model.isDownloaded() ? 1 : 0;
    }

    /**
     * @return True if unread content counts toward the badges (mission notifications are on)
     */
    public boolean isLoaded() {
        return feed != null && feed.p;
    }

    @Override
    public <T extends fd> T getAction(Class<T> cls) {
        // The fi action is offered only when the model supports export (p); other requests go to
        // the parent.
        if (fi.class.equals(cls) && !(model instanceof com.galdetix.android.importexport.Exportable)) {
            return null;
        }

        return super.getAction(cls);
    }

    public String getDescription() {
        return p();
    }

    public int getIconColor() {
        return model.getIconColor();
    }

    public Drawable getIconDrawable() {
        return model.getIconDrawable();
    }

    @Override
    public String getTitle() {
        return model.getTitle();
    }

    @Override
    public String getUID() {
        return model.getUid();
    }

    @Override
    public int getUnreadCount() {
        // A container counts as at most one unread entry, whatever the number of its children.
        return isContainer() && model.n() ? 1 : 0;
    }

    @Override
    public Object getUserObject() {
        return getUserModel();
    }

    @Override
    public boolean goTo(boolean select) {
        return model.goTo(select);
    }

    @Override
    public int hashCode() {
        if(feed != null) {
            return Objects.hash(this.feed.getUid(), model.getUid());
        } else {
            return model.getUid().hashCode();
        }
    }

    @Override
    public boolean isSupported(Class<?> target) {
        return this.model instanceof com.galdetix.android.importexport.Exportable
                && ((com.galdetix.android.importexport.Exportable) this.model).isSupported(target);
    }

    @Override
    public long k() {
        return this.model.getTimestamp();
    }

    @Override
    public String p() {
        return this.model.p();
    }

    @Override
    public int s() {
        // A leaf counts as one item and a container as zero.
        return !isContainer() ? 1 : 0;
    }

    @Override
    public Object toObjectOf(Class<?> target, com.galdetix.android.importexport.ExportFilters filters)
            throws com.galdetix.android.importexport.FormatNotSupportedException {
        if (this.model instanceof com.galdetix.android.importexport.Exportable)
            return ((com.galdetix.android.importexport.Exportable) this.model).toObjectOf(target,
                    filters);
        return null;
    }

    @NonNull
    @Override
    public String toString() {
        return model.toString();
    }
}
