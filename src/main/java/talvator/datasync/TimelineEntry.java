package talvator.datasync;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;

import com.galdetix.android.datasync.plugin.R;
import com.galdetix.android.datasync.timeline.TimelineAdapter;
import com.galdetix.android.datasync.timeline.TimelineReceiver;
import com.galdetix.android.http.rest.ServerContact;
import com.galdetix.android.ipc.AtakBroadcast;
import com.galdetix.android.maps.am;
import com.galdetix.android.maps.ap;
import com.galdetix.android.maps.ar;
import com.galdetix.android.maps.ay;
import com.galdetix.android.missionapi.model.json.Feed;
import com.galdetix.coremap.filesystem.FileSystemUtils;
import com.galdetix.coremap.log.Log;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * Abstract definition of timeline entry used by the list adapter
 */
public abstract class TimelineEntry implements PopupMenu.OnMenuItemClickListener {

    public final static String TAG = "TimelineEntry";

    protected final TimelineReceiver receiver;
    protected final FeedRefresh missionHandler;

    protected ImageOverlayDrawable headerIcon;

    protected TimelineEntry(TimelineReceiver receiver) {
        this.receiver = receiver;
        this.missionHandler = receiver.getMissionRepository();
    }

    /**
     * Set the header image associated with this entry
     * This is the image that appears when the user views the timeline
     * @param iv Image view
     */
    public void setHeaderIcon(ImageView iv) {

        // Generate icon first if not already done
        if (this.headerIcon == null) {

            // A creator that does not resolve to an ar map item leaves teamColor at -1 and the
            // badge bitmap null.
            am sender = DataSyncUtils.findMapItem(getCreator());
            int teamColor = -1;
            Bitmap teamBmp = null;

            // Get team color and badge image first
            if (sender instanceof ar) {
                ar m = (ar) sender;
                teamBmp = com.galdetix.android.util.b.d(
                        com.galdetix.android.util.b.d(m));
                teamColor = com.galdetix.android.util.b.e(m);
            }

            // Create layered icon
            Resources res = DataSyncUtils.pluginContext.getResources();
            final Drawable headerDrawable = getHeaderDrawable();
            if (headerDrawable != null) {
                // The team badge drawable may wrap a null bitmap when the creator has no team
                // badge.
                this.headerIcon = new ImageOverlayDrawable(headerDrawable,
                        new BitmapDrawable(res, teamBmp));
            } else {
                Bitmap icon = com.galdetix.android.util.b.d(getIconPath());
                // headerIcon stays null here, so every later bind retries building the icon.
                if (icon == null) {
                    Log.w(TAG, "setHeaderIcon no base icon");
                    iv.setVisibility(View.GONE);
                    return;
                }
                this.headerIcon = new ImageOverlayDrawable(res, icon, teamBmp);
            }

            // Both branches get the same status icon and team color on top of their base image.
            this.headerIcon.setIconResource(getIconResource());
            this.headerIcon.setOverlayColor(teamColor);

        }

        iv.setVisibility(View.VISIBLE);
        // Any color filter already on the view is removed before the shared icon is set.
        iv.clearColorFilter();
        iv.setImageDrawable(this.headerIcon);
    }

    /**
     * Whether or not this timeline entry can be swiped to access functions
     * @return True if supports swiping
     */
    public boolean isSwipeable() {
        // Defaults below are meant for subclasses to override.
        return false;
    }

    /**
     * Get the entry status
     * @return Entry status (OK = normal)
     */
    public EntryStatus getStatus() {
        return EntryStatus.OK;
    }

    /**
     * Get custom header {@link Drawable} to composite on top of the
     * creator's map item icon/background
     * @return Drawable header image or null if using icon resource
     */
    public Drawable getHeaderDrawable() {
        return null;
    }

    /**
     * Get icon path used when {@link #getHeaderDrawable()} is null
     * This will be used as the backdrop for the
     * creator's map item icon/background
     * @return Icon path or null if using icon resource
     */
    public String getIconPath() {
        return null;
    }

    /**
     * Return the values required by this timeline entry's actions
     * @return Required values or null
     */
    public Collection<String> getTags() {
        // Null means no required values.
        return null;
    }

    /**
     * Create a popup menu for this entry
     * @param anchor Anchor view
     * @return Popup menu
     */
    public PopupMenu createPopupMenu(View anchor) {

        // Inflate the menu
        Context pluginCtx = DataSyncUtils.pluginContext;
        PopupMenu menu = new ThemedPopupMenu(((View) DataSyncUtils.mapView)
                .getContext(), pluginCtx, anchor);
        MenuInflater inflater = menu.getMenuInflater();
        inflater.inflate(R.menu.timeline_entry, menu.getMenu());

        // Remove unused options depending on the item
        Set<Integer> options = getVisibleMenuItems();
        Menu m = menu.getMenu();
        // Items are hidden rather than removed, so they keep their positions in the inflated menu.
        for (int i = 0; i < m.size(); i++) {
            MenuItem item = m.getItem(i);
            // Anything absent from getVisibleMenuItems is hidden, including latest and hashtags,
            // which the base set never adds.
            if (item != null && !options.contains(item.getItemId()))
                item.setVisible(false);
        }

        return menu;
    }

    /**
     * Get the available popup menu items visible for this entry
     * @return Menu item ID set
     */
    public Set<Integer> getVisibleMenuItems() {

        Set<Integer> options = new HashSet<>();
        options.add(R.id.timeline_entry_details);
        options.add(R.id.timeline_entry_more);
        options.add(R.id.timeline_entry_contact);
        // The mission option is offered only while the adapter shows all feeds.
        if (hasMission())
            options.add(R.id.timeline_entry_mission);

        EntryStatus status = getStatus();

        // OK state menu items
        if (status == EntryStatus.OK) {
            // Export is offered only for OK entries, while save and undo are offered for every
            // status except MISSING.
            options.add(R.id.timeline_entry_export);
        }

        // Any state but missing menu items
        if (status != EntryStatus.MISSING) {
            options.add(R.id.timeline_entry_save);
            options.add(R.id.timeline_entry_undo);
        }

        return options;
    }

    /**
     * Get the attached timeline receiver
     * @return Timeline receiver
     */
    public TimelineReceiver getReceiver() {
        return this.receiver;
    }

    /**
     * Get the status icon resource identifier
     * @return Status icon resource or zero if no icon
     */
    public abstract int getIconResource();

    /**
     * Get the main label displayed on the timeline entry
     * @return Entry label
     */
    public abstract String getLabel();

    /**
     * Get the title displayed under the main label
     * @return Entry title
     */
    public abstract String getTitle();

    /**
     * Get the subtitle displayed under the title
     * @return Entry subtitle
     */
    public abstract String getSubtitle();

    /**
     * Get the timestamp displayed in the top right of the entry
     * @return Entry timestamp in milliseconds since epoch
     */
    public abstract long getTimestamp();

    /**
     * Check whether or not the timeline entry has a mission attached
     * Used mainly to determine if the mission popup menu options are enabled
     * @return True if assigned to a mission
     */
    protected boolean hasMission() {
        // The adapter may be null, which counts as having no mission.
        return this.receiver.getEntryAdapter() != null
                && this.receiver.getEntryAdapter().isShowingAllFeeds();
    }

    /**
     * Get the attached mission (if any)
     * @return Feed instance
     */
    public abstract Feed getFeed();

    /**
     * Get the timestamp/file hash of the latest similar item uploaded to the same feed
     * @return Hash/timestamp
     */
    public abstract String getLatestHash();

    /**
     * Get the item creator's identifying string (e.g. UID)
     * @return Creator string
     */
    public abstract String getCreator();

    /**
     * Bind a list view holder to this timeline entry
     * @param holder List view holder
     */
    public abstract void bind(TimelineEntryViewHolder holder);

    /**
     * Whether or not this item has pending syncs that must complete before it is considered saved
     * @return True if this data is pending a network sync (e.g. offline)
     */
    public abstract boolean isPending();

    /**
     * Check if this item can be deleted
     * @return True if can delete
     */
    public abstract boolean isDeletable();

    /**
     * Check if this item can be synced to an eligible mission
     * @return True if this item can be synced
     */
    public abstract boolean isSyncable();

    /**
     * Check if this entry matches a particular search
     * @param search Search query string
     * @return True if this entry should be shown for the provided query
     */
    public abstract boolean matchesSearch(String search);

    /**
     * Refresh this entry
     */
    public abstract void refresh();

    /**
     * Perform an action associated with a menu item
     * @param action Action resource ID
     */
    public abstract void performAction(int action);

    @Override
    public boolean onMenuItemClick(MenuItem item) {

        Log.d(TAG, "onMenuItemClick");

        int id = item.getItemId();

        if (id == R.id.timeline_entry_details) {

            Log.d(TAG, "details");
            performAction(R.string.view_details);
            return true;

        } else if (id == R.id.timeline_entry_undo) {

            // Status is checked again at click time, because it can change after the menu was
            // built.
            if (getStatus() == EntryStatus.MISSING) {
                DataSyncUtils.showToastResource(R.string.missing_cannot_undo);
                return true;
            }
            Log.d(TAG, "undo");
            performAction(R.string.undo);
            return true;

        } else if (id == R.id.timeline_entry_more) {

            // Show more items similar to this one
            Log.d(TAG, "more: " + this);
            // The search is cleared before the similar-items provider is queued, so its results
            // are not filtered by the old query.
            this.receiver.clearSearch();
            this.receiver.queueProviderRefresh(
                    new TimelineSimilarProvider(this.receiver, this), true);
            return true;

        } else if (id == R.id.timeline_entry_save) {

            Log.d(TAG, "save: " + this);
            TimelineAdapter.saveSnapshot(null, null, this);
            return true;

        } else if (id == R.id.timeline_entry_contact) {

            Log.d(TAG, "contact: " + this);

            // Quick Comms this entry's creator
            String creator = getCreator();
            // Each failed contact check shows a toast and still returns true, consuming the click.
            if (FileSystemUtils.isEmpty(creator)) {
                Log.w(TAG, "contact no creator");
                DataSyncUtils.showToastResource(R.string.timeline_creator_not_found);
                return true;
            }

            if (com.galdetix.android.util.b.a(DataSyncUtils.mapView, creator)) {
                Log.w(TAG, "contact creator is self: "
                        + creator);
                DataSyncUtils.showToastResource(R.string.timeline_creator_self);
                return true;
            }

            ServerContactManager manager = ServerContactManager.getInstance();
            ServerContact contact = manager.findContact(null, creator);
            if (contact == null) {
                Log.w(TAG, "contact creator not found: " + creator);
                DataSyncUtils.showToastResource(R.string.timeline_creator_not_found);
                return true;
            }

            am contactItem = DataSyncUtils.findMapItem(creator);
            if (!(contactItem instanceof ay)) {
                Log.w(TAG, "contact creator not online");
                DataSyncUtils.showToastResource(R.string.timeline_creator_offline, contact.c());
                return true;
            }
            // Only a creator whose map item is an ay gets this far; the details broadcast targets
            // its UID.
            ap.a(contactItem, false);
            Intent intent = new Intent(
                    "com.galdetix.android.cotdetails.COTINFO");
            intent.putExtra("targetUID", creator);
            AtakBroadcast.a().a(intent);

            return true;

        } else if (id == R.id.timeline_entry_mission) {

            Log.d(TAG, "view mission: " + this);
            Feed feed = getFeed();
            // With no feed, this falls through to return false.
            if (feed != null) {
                FeedRefresh.openFeedWithOption(feed, true);
                return true;
            }

        } else if (id == R.id.timeline_entry_latest) {

            Log.d(TAG, "latest: " + this);
            String filter = getLatestHash();
            Feed feed = getFeed();
            // Both a feed and a non-empty hash are required; otherwise the click is not consumed.
            if (feed != null && !FileSystemUtils.isEmpty(filter)) {
                FeedRefresh.openFeedWithFilter(feed, filter);
                return true;
            }

        } else if (id == R.id.timeline_entry_export) {

            Log.d(TAG, "export");
            DataSyncUtils.showToastResource(R.string.export_not_supported);
            return true;

        } else if (id == R.id.timeline_entry_hashtags) {

            // Unlike the other actions, this passes an id resource rather than a string resource
            // to performAction.
            performAction(R.id.hashtags);
            return true;

        } else {

            Log.w(TAG, "invalid menu: " + id);

        }

        // False tells the popup menu that the click was not handled.
        return false;
    }

    /**
     * Create the view for this timeline entry
     * @param convertView Convert view
     * @param parent Parent view
     * @return The entry view (or convert view)
     */
    public View createView(View convertView, ViewGroup parent) {
        // The base entry builds no view of its own.
        return null;
    }
}
