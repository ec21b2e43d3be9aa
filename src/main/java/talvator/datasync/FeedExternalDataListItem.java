/*
 * Presents an ExternalDataItem as a row in a feed list. onClick builds the action list shown
 * through ItemChooser, and the chosen string resource id comes back to onItemSelected, which
 * dispatches it. The view and details methods let the item's content handler act first when it
 * implements fl, and fall back to this plugin's own dialogs; getAction answers from this object
 * before trying the handler.
 */
package talvator.datasync;

import android.graphics.drawable.Drawable;
import android.view.View;

import atak.core.fd;
import atak.core.fl;

import com.galdetix.android.datasync.plugin.R;

import java.util.ArrayList;
import java.util.List;

public class FeedExternalDataListItem extends FeedListItem3 implements
        fl, View.OnClickListener,
        ItemChooser.SelectionListener {

    private static final String TAG = "FeedExternalDataListItem";

    private final ExternalDataItem feedItem;
    /**
     * This field has the same name as the inherited feed field; code below that writes super.feed
     * reaches the inherited field, not this one.
     */
    private final FeedListItem feed;

    public FeedExternalDataListItem(
            ExternalDataItem feedItem,
            FeedListItem feed) {
        super(feed.getFeed(), feedItem);
        this.feedItem = feedItem;
        this.feed = feed;
    }

    @Override
    public boolean isSelected() {
        // The result is true once importContent has been called on the handler; with no handler
        // nothing is imported and the result is false.
        com.galdetix.android.data.h item = feedItem.getContentHandler();
        if (item != null) {
            item.importContent();
            return true;
        }
        return false;
    }

    @Override
    public void onItemSelected(int action) {
        // The download toast appears only when isSelected found a handler and started the import.
        if (action == R.string.download) {
            if (isSelected()) {
                DataSyncUtils.showToastResource(R.string.downloading_content,
                        getTitle());
            }

        } else if (action == R.string.delete) {
            new DeleteAction(super.feed).showDeleteDialog(feedItem);
        } else if (action == R.string.view_data) {
            b();
        } else if (action == R.string.view_details) {
            c();
        }
    }

    // View the external data
    @Override
    public boolean b() {
        com.galdetix.android.data.h item = feedItem.getContentHandler();
        // The handler gets the first chance; only an fl whose b() returns true skips the
        // ViewDataAction, and either way the result is true.
        if (item instanceof fl
                && ((fl) item).b())
            return true;
        new ViewDataAction(super.feed, feedItem).show();
        return true;
    }

    // View the external data details
    @Override
    public boolean c() {
        com.galdetix.android.data.h item = feedItem.getContentHandler();
        if (item instanceof fl
                && ((fl) item).c())
            return true;
        new MissionDetailsDialog(super.feed,
                feedItem).showDetails();
        return true;
    }

    @Override
    public boolean delete() {
        // Deletion goes straight to the content handler, and false means there was none; the
        // delete menu choice uses DeleteAction instead.
        com.galdetix.android.data.h item = feedItem.getContentHandler();
        if (item != null) {
            item.deleteContent();
            return true;
        }
        return false;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends fd> T getAction(Class<T> action) {
        // Call here for any additional actions we require
        if (action.equals(CanDownloadAction.class)) {
            // Download is granted only when at least one download is counted; null hides the
            // option.
            if (getDownloadCount() < 1) {
                return null;
            } else {
                return (T) action.cast(this);
            }
        } else if (action.isInstance(this)) {
            return (T) action.cast(this);
        } else {
            com.galdetix.android.data.h item = feedItem.getContentHandler();
            // As a last step, the handler answers for action types this object does not implement.
            if (action.isInstance(item)) {
                return (T) action.cast(item);
            }
        }
        return null;
    }

    public ExternalDataItem getFeedItem() {
        return feedItem;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.actions) {
            List<ItemChooser.ActionItem> c = new ArrayList<>();
            // Download is listed only when getAction grants CanDownloadAction and the server is
            // connected; the other three entries are always added.
            if ((this.getAction(
                    CanDownloadAction.class) != null)
                    && super.feed.isServerConnected()) {
                c.add(new ItemChooser.ActionItem(R.string.download,
                        R.drawable.ic_download));
            }
            Drawable dt = getIconDrawable();
            if (dt == null) {
                dt = DataSyncUtils.pluginContext.getDrawable(R.drawable.ic_external_data);
            }
            c.add(new ItemChooser.ActionItem(R.string.view_data, dt));
            c.add(new ItemChooser.ActionItem(R.string.view_details,
                    R.drawable.ic_details));
            c.add(new ItemChooser.ActionItem(R.string.delete,
                    R.drawable.ic_delete));
            ItemChooser.showList(this, c);
        }
    }
}
