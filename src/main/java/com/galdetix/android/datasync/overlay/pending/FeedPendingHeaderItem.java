/*
 * Hierarchy list item that groups a feed's pending downloads and queued uploads under a header
 * with download-all and upload-all buttons. refreshImpl() builds the children: download rows from
 * the owner's children that carry change data, then the offline publisher's upload requests for
 * the feed, each group sorted on its own before both go to updateChildren(). Title, description,
 * icon and button state are all read from the owner's PendingTransferManager, so they follow
 * whatever that shared tracker reports.
 */
package com.galdetix.android.datasync.overlay.pending;

import android.graphics.drawable.Drawable;
import android.view.View;

import atak.core.fz;

import talvator.datasync.ChangeData;
import talvator.datasync.CanDownloadAction;
import talvator.datasync.ContentRequest;
import talvator.datasync.DataSyncUtils;
import talvator.datasync.FeedListItem;
import talvator.datasync.FeedListItem3;
import talvator.datasync.OfflinePublisher;
import talvator.datasync.PendingTransferManager;
import talvator.datasync.SortedHierarchyList;

import com.galdetix.android.datasync.plugin.R;
import com.galdetix.android.hierarchy.d;
import com.galdetix.android.missionapi.model.json.Feed;

import java.util.ArrayList;
import java.util.List;

/**
 * Hierarchy list item containing the pending content/uploads of a feed
 * as well as action buttons to upload/download all pending data
 */
public class FeedPendingHeaderItem extends fz
        implements View.OnClickListener {

    private static final String TAG = "FeedPendingHierarchyListItem";

    private final FeedListItem owner;
    private final Feed feed;
    private final PendingTransferManager model;

    private View headerView;
    private View downloadAllButton;
    private View uploadAllButton;

    /**
     * The feed and tracker references are read from the owner once here and kept in final fields.
     */
    public FeedPendingHeaderItem(FeedListItem owner) {
        super.asyncRefresh = true;
        super.reusable = true;

        this.owner = owner;
        this.feed = owner.getFeed();
        this.model = owner.getPendingTracker();
    }

    public FeedListItem getOwner() {
        return owner;
    }

    public String getAssociationKey() {
        return "datasyncPreference";
    }

    /**
     * Counts only direct children.
     */
    @Override
    public int getDescendantCount() {
        return getChildCount();
    }

    @Override
    public String getDescription() {
        return model.getPendingSummary();
    }

    /**
     * Inflates the header once and keeps it; each later call only reapplies visibility and enabled
     * state from the model. A button is hidden when its count is zero, and while the model is busy
     * both stay visible but disabled and drawn at half alpha.
     */
    public View getHeaderView() {
        if (headerView == null) {
            headerView = DataSyncUtils
                    .inflateView(R.layout.datasync_available_header);

            downloadAllButton = headerView.findViewById(R.id.download_all);
            downloadAllButton.setOnClickListener(this);

            uploadAllButton = headerView.findViewById(R.id.upload_all);
            uploadAllButton.setOnClickListener(this);
        }

        downloadAllButton.setVisibility(model
                .getDownloadCount() > 0 ? View.VISIBLE : View.GONE);
        uploadAllButton.setVisibility(model
                .getUploadCount() > 0 ? View.VISIBLE : View.GONE);

        if (model.isIdle()) {
            downloadAllButton.setEnabled(true);
            downloadAllButton.setAlpha(1.f);
            uploadAllButton.setEnabled(true);
            uploadAllButton.setAlpha(1.f);
        } else {
            downloadAllButton.setEnabled(false);
            downloadAllButton.setAlpha(0.5f);
            uploadAllButton.setEnabled(false);
            uploadAllButton.setAlpha(0.5f);
        }

        return headerView;
    }

    @Override
    public Drawable getIconDrawable() {
        return model.getIcon();
    }

    @Override
    public List<d.b> getSorts() {
        // Puts SortedHierarchyList ahead of the inherited sort options.
        List<d.b> ret = new ArrayList<>();
        ret.add(new SortedHierarchyList());
        ret.addAll(super.getSorts());
        return ret;
    }

    @Override
    public String getTitle() {
        return model.getPendingText();
    }

    /**
     * A constant, so every instance reports the same UID whichever feed it belongs to.
     */
    @Override
    public String getUID() {
        return "MissionPending";
    }

    /**
     * Returns the owning FeedListItem, not the feed itself.
     */
    @Override
    public Object getUserObject() {
        return getOwner();
    }

    @Override
    public void onClick(View view) {
        // Routes the bulk buttons to the model's prompts the same way the pending dialog does;
        // other views are ignored.
        if (downloadAllButton == view)
            model.promptDownload(false);
        else if (uploadAllButton == view)
            model.promptUpload(true);
    }

    protected void refreshImpl() {
        // Download rows come from the owner's FeedListItem3 children that have non-null change
        // data, not from the feed's contents list. Both groups go through sortItems before being
        // joined, so downloads always come before uploads.
        List<d> report_items = new ArrayList<>();
        List<d> pending_items = new ArrayList<>();

        for (CanDownloadAction change : this.owner.getChildren2()) {
            if (change instanceof FeedListItem3) {
                ChangeData chgData = ((FeedListItem3) change).getDataItem();
                if (chgData != null)
                    pending_items.add(
                            new PendingDownloadItem(feed, model, chgData));
            }
        }

        // Sort content
        this.sortItems(pending_items);

        for (ContentRequest change : OfflinePublisher.getInstance()
                .getRequestsForFeed(feed.getUid()))
            report_items.add(new PendingUploadItem(model, change));

        // Sort content reports
        this.sortItems(report_items);

        // Apply the combined list
        List<d> all_items = new ArrayList<d>();
        all_items.addAll(pending_items);
        all_items.addAll(report_items);

        super.updateChildren(all_items);

    }

    public boolean hideIfEmpty() {
        return true;
    }

    public void dispose() {
    }

}
