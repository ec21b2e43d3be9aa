/*
 * Timeline row summarizing one feed, with buttons that open the matching dialogs or start a sync.
 * The FeedListItem is looked up once by feed UID at construction and may be null. createView
 * inflates a fresh row on each call and takes title and description from the optional
 * MissionFeedSource before falling back to the feed. It shows the server and creation lines only
 * for a valid feed and routes the buttons to onClick, which dispatches on the view id.
 */
package talvator.datasync;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.galdetix.android.datasync.plugin.R;
import com.galdetix.android.datasync.timeline.TimelineReceiver;
import com.galdetix.android.missionapi.model.json.Feed;
import com.galdetix.coremap.filesystem.FileSystemUtils;

public class FeedSummaryItem extends TimelineItem implements View.OnClickListener {

    private final Feed feed;
    private final FeedListItem feedItem;
    private final MissionFeedSource customInfo;

    public FeedSummaryItem(TimelineReceiver timelineReceiver, Feed feed, MissionFeedSource customInfo) {
        super(timelineReceiver);
        this.feed = feed;
        // Looked up only here, so a null result makes both sync taps do nothing for the life of
        // this item.
        this.feedItem = FeedRefresh.getInstance().getFeedItem(feed.getUid());
        this.customInfo = customInfo;
    }

    @Override
    public String getCreator() {
        return this.feed.G();
    }

    @Override
    public Feed getFeed() {
        return this.feed;
    }

    @Override
    public String getSubtitle() {
        return this.feed.buildDescription();
    }

    @Override
    public void onClick(View v) {
        if (this.feed == null)
            return;

        int id = v.getId();

        // Each action has two ids, a row area and its button, and both are handled the same way.
        if (id == R.id.datasync_timeline_summary_add
                || id == R.id.datasync_timeline_summary_addBtn) {
            // Nothing opens when canEdit returns false.
            if (DataSyncUtils.canEdit(feed, true))
                new AddContentDialog(
                        DataSyncUtils.mapView,
                        DataSyncUtils.pluginContext,
                        this.feed).promptAddItem();
        } else if (id == R.id.datasync_timeline_sync
                || id == R.id.datasync_timeline_syncBtn) {
            // Requests a full sync, passing true; without a FeedListItem the tap does nothing.
            if (this.feedItem != null)
                this.feedItem.requestFullSync(true);
        } else if (id == R.id.datasync_timeline_summary_settings
                || id == R.id.datasync_timeline_summary_settingsBtn) {
            new FeedDetailsDialog(this.feed).showDefault();
        } else if (id == R.id.datasync_timeline_summary_users
                || id == R.id.datasync_timeline_summary_usersBtn) {
            // The final flag is true only when both isSubscribed and isSubscribedOnServer hold.
            new FeedUsersDialog(
                    DataSyncUtils.mapView,
                    DataSyncUtils.pluginContext)
                    .showFeed(this.feed, null, feed.isSubscribed() && feed.isSubscribedOnServer());
        } else if (id == R.id.datasync_timeline_summary_delete
                || id == R.id.datasync_timeline_summary_deleteBtn) {
            new DeleteMissionDialog(this.feed).showDeleteDialog();
        }
    }

    @Override
    public String getTitle() {
        return this.feed.getName();
    }

    @Override
    public String getLatestHash() {
        // The feed UID stands in as the hash, so it stays the same as the feed's contents change.
        return this.feed.getUid();
    }

    @Override
    public View createView(View view, ViewGroup parent) {
        // The view argument is ignored; a new row is inflated on every call.
        View v = DataSyncUtils.inflateViewInGroup(R.layout.datasync_timeline_row_summary, parent);
        TextView title = v.findViewById(R.id.timeline_title);
        TextView subtitle = v.findViewById(R.id.timeline_subtitle);
        TextView server = v.findViewById(R.id.timeline_server);
        TextView creator = v.findViewById(R.id.timeline_creator);

        // Use summary info if available
        String name = this.customInfo != null
                ? this.customInfo.getTitle()
                : this.feed.getName();
        String desc = this.customInfo != null
                ? this.customInfo.getDescription()
                : this.feed.buildDescription();

        title.setText(name);
        subtitle.setText(desc);
        // An empty description is hidden so that it takes no space.
        subtitle.setVisibility(FileSystemUtils.isEmpty(desc)
                ? View.GONE : View.VISIBLE);

        // The server URL and creation lines appear only for a valid feed; otherwise both are
        // hidden.
        if (this.feed.isValid()) {
            server.setVisibility(View.VISIBLE);
            server.setText(this.feed.getServerUrl());
            creator.setVisibility(View.VISIBLE);
            creator.setText(DataSyncUtils.getLocalizedString(
                    R.string.mission_creation_time, this.feed.buildSubtitle()));
        } else {
            creator.setVisibility(View.GONE);
            server.setVisibility(View.GONE);
        }

        v.findViewById(R.id.datasync_timeline_summary_add)
                .setOnClickListener(this);
        v.findViewById(R.id.datasync_timeline_summary_addBtn)
                .setOnClickListener(this);
        // With a null feedItem, this button keeps its layout icon and gets no listener, while the
        // sync row area still does.
        ImageButton btnSync = v.findViewById(R.id.datasync_timeline_syncBtn);
        if (this.feedItem != null) {
            btnSync.setImageDrawable(this.feedItem.getPendingTracker().getIcon());
            btnSync.setOnClickListener(this);
        }
        v.findViewById(R.id.datasync_timeline_sync)
                .setOnClickListener(this);
        v.findViewById(R.id.datasync_timeline_summary_settings)
                .setOnClickListener(this);
        v.findViewById(R.id.datasync_timeline_summary_settingsBtn)
                .setOnClickListener(this);
        v.findViewById(R.id.datasync_timeline_summary_users)
                .setOnClickListener(this);
        v.findViewById(R.id.datasync_timeline_summary_usersBtn)
                .setOnClickListener(this);
        v.findViewById(R.id.datasync_timeline_summary_delete)
                .setOnClickListener(this);
        v.findViewById(R.id.datasync_timeline_summary_deleteBtn)
                .setOnClickListener(this);
        TextView txtDelete = v.findViewById(R.id.datasync_timeline_summary_deleteTxt);
        // A user subscribed on the server who lacks permission value 4 sees the leave text, but
        // the same DeleteMissionDialog opens either way.
        if (this.feed.isSubscribedOnServer() && !this.feed.hasPermission(4))
            txtDelete.setText(R.string.leave);

        return v;
    }
}
