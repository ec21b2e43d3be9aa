/*
 * Holds the views of a mission row's status area and ties them to a FeedListItem. create reuses
 * the holder kept in a view's tag, or inflates the layout and tags it, and then bind resets the
 * row for its item. The row code later shows progress or the badge through the package-visible
 * fields.
 */
package talvator.datasync;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.galdetix.android.datasync.plugin.R;

/**
 * Status part of a mission row: download progress, a badge with the remaining downloads and
 * unread count, and the mission's sync state. Clicks go to the mission's list item.
 */
class FeedExtraView {

    /**
     * Package-visible so the list row can change progress, badge and sync icon after bind.
     */
    final View root;
    final ProgressBar progressView;
    final ImageButton badgeView;
    final ImageView syncedView;
    final BadgeDrawable badge;

    private FeedExtraView(View root) {
        this.root = root;
        this.progressView = root.findViewById(R.id.dl_progress);
        this.badgeView = root.findViewById(R.id.download);
        this.syncedView = root.findViewById(R.id.mission_status);
        // Each holder gets its own badge drawable, so a count set on one row does not show on
        // another.
        this.badge = new BadgeDrawable(DataSyncUtils.pluginContext,
                R.drawable.ic_download);
    }

    /**
     * Reuses the view kept in the given view's tag, or inflates a new one.
     *
     * @param convertView Earlier extra view or null
     * @param parent Row the view is shown in
     * @param item Mission list item receiving the clicks
     */
    static FeedExtraView create(View convertView, LinearLayout parent,
            FeedListItem item) {
        FeedExtraView extra = convertView != null
                && convertView.getTag() instanceof FeedExtraView
                        ? (FeedExtraView) convertView.getTag()
                        : null;
        if (extra == null) {
            View v = DataSyncUtils.inflateViewInGroup(
                    R.layout.datasync_mission_extra, parent);
            extra = new FeedExtraView(v);
            // Tagging the new view lets a later create call that passes it as convertView reuse
            // this holder instead of inflating again.
            v.setTag(extra);
        }
        extra.bind(item);
        return extra;
    }

    /**
     * Attaches the mission item and shows its sync state; progress and badge stay hidden until
     * the row state shows them.
     */
    void bind(FeedListItem item) {
        progressView.setOnClickListener(item);
        badgeView.setOnClickListener(item);
        // Hiding both on every bind keeps a recycled row from showing the progress or badge of the
        // item it showed before.
        progressView.setVisibility(View.GONE);
        badgeView.setVisibility(View.GONE);
        // Only the sync icon is set from the feed here, and it gets no click listener.
        syncedView.setImageDrawable(DataSyncUtils.getDrawableResource(
                item.getFeed().getStatusIconId()));
    }
}
