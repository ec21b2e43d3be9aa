/*
 * Shows a dialog listing one feed's pending work: content changes not yet applied, followed by the
 * offline publisher's queued uploads for the feed, with buttons to download or upload everything.
 * show() builds the views and registers this object with the handler context, the publish queue,
 * the offline publisher and a hierarchy-refresh broadcast, and onDismiss() removes those same
 * registrations. Every callback leads to updateViews(), which rereads text, counts and idle state
 * from the shared PendingTransferManager and rebuilds the list. The list closes the dialog once
 * nothing is left pending.
 */
package com.galdetix.android.datasync.overlay.pending;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import atak.core.fz;

import talvator.datasync.ApiRequest;
import talvator.datasync.ApiResponse;
import talvator.datasync.ChangeData;
import talvator.datasync.ContentRequest;
import talvator.datasync.DataSyncUtils;
import talvator.datasync.DialogBuilder;
import talvator.datasync.FeedIndex;
import talvator.datasync.FeedListItem;
import talvator.datasync.HandlerContext;
import talvator.datasync.ItemChangeListener;
import talvator.datasync.OfflinePublisher;
import talvator.datasync.PendingTransferManager;
import talvator.datasync.PublishQueue;
import talvator.datasync.RequestCallback;
import talvator.datasync.RequestListener;

import com.galdetix.android.datasync.plugin.R;
import com.galdetix.android.ipc.AtakBroadcast;
import com.galdetix.android.missionapi.model.json.Feed;
import com.foxykeep.datadroid.requestmanager.Request;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * One object serves as receiver, click handler and listener, so each registration made in show()
 * is undone in onDismiss() by passing this to the matching remove call.
 */
public class FeedPendingDialog extends BroadcastReceiver
        implements DialogInterface.OnDismissListener, View.OnClickListener,
        RequestListener, RequestCallback, ItemChangeListener {
    private final Feed feed;
    /**
     * Pending-transfer state taken from the feed's list item; it supplies the title, summary,
     * counts and idle flag shown here, and it handles the bulk prompts.
     */
    private final PendingTransferManager model;
    /**
     * Null until builder.show() returns in show(); updateViews() treats null as not shown yet and
     * does nothing.
     */
    private AlertDialog dialog;
    private PendingFeedAdapter adapter;
    private TextView titleView;
    private TextView descView;
    private ImageButton downloadAllButton;
    private ImageButton uploadAllButton;

    public FeedPendingDialog(FeedListItem missionTracker) {
        this.feed = missionTracker.getFeed();
        this.model = missionTracker.getPendingTracker();
    }

    /**
     * Rereads everything from the model instead of patching single views, so any listener can call
     * it. A bulk button is hidden when its count is zero, and stays visible but disabled while the
     * model is not idle.
     */
    private void updateViews() {
        if (dialog == null)
            return;

        titleView.setText(model.getPendingText());
        descView.setText(model.getPendingSummary());

        downloadAllButton.setVisibility(model
                .getDownloadCount() > 0 ? View.VISIBLE : View.GONE);
        uploadAllButton.setVisibility(model
                .getUploadCount() > 0 ? View.VISIBLE : View.GONE);

        boolean enabled = model.isIdle();
        downloadAllButton.setEnabled(enabled);
        uploadAllButton.setEnabled(enabled);

        // The list is rebuilt last; this can dismiss the dialog if nothing is pending any more.
        adapter.refresh();
    }

    public void show() {
        View contentView = DataSyncUtils
                .inflateView(R.layout.feed_pending_content_dialog);

        // The view fields are assigned before any listener is registered, so a callback that finds
        // dialog non-null also finds these set.
        titleView = contentView.findViewById(R.id.title);
        descView = contentView.findViewById(R.id.desc);
        downloadAllButton = contentView.findViewById(R.id.download_all);
        uploadAllButton = contentView.findViewById(R.id.upload_all);

        ListView lv = contentView.findViewById(R.id.contents);
        lv.setAdapter(adapter = new PendingFeedAdapter());

        downloadAllButton.setOnClickListener(this);
        uploadAllButton.setOnClickListener(this);

        // The handler-context singleton is registered once directly and once through its
        // PublishQueue type; onDismiss() removes both registrations.
        HandlerContext.getInstance().addListener(this);
        ((PublishQueue) HandlerContext.getInstance()).addListener(this);
        OfflinePublisher.getInstance().addListener(this);
        // Any REFRESH_HIERARCHY broadcast reaches onReceive(), which refreshes the views.
        AtakBroadcast.getInstance().registerReceiver(this,
                new AtakBroadcast.DocumentedIntentFilter(
                        "com.galdetix.android.maps.REFRESH_HIERARCHY"));

        DialogBuilder builder = new DialogBuilder();
        builder.setView(contentView);
        builder.setPositiveButtonRes(R.string.ok);
        builder.setOnDismissListener(this);
        // dialog is assigned here, so the updateViews() call after it is the first one that
        // actually fills the views.
        dialog = builder.show();
        updateViews();
    }

    @Override
    public void onClick(View view) {
        // Routes each bulk button to the matching prompt on the shared model; clicks on any other
        // view are ignored.
        if (downloadAllButton == view)
            model.promptDownload(false);
        else if (uploadAllButton == view)
            model.promptUpload(true);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Undoes every registration from show() so the closed dialog stops getting callbacks; this
        // also runs when refresh() dismisses an empty list.
        HandlerContext.getInstance().removeListener(this);
        ((PublishQueue) HandlerContext.getInstance()).removeListener(this);
        OfflinePublisher.getInstance().removeListener(this);
        AtakBroadcast.getInstance().unregisterReceiver(this);
    }

    /**
     * Private list adapter for pending content to display in a feed sub-dialog
     */
    private class PendingFeedAdapter extends BaseAdapter {

        /**
         * Replaced on each refresh(), with download rows first and upload rows after them.
         */
        private final List<fz> items = new ArrayList<>();

        /**
         * Builds both groups fresh on each call: feed contents whose change is not applied become
         * download rows, and the offline publisher's requests for this feed's UID become upload
         * rows. Each group is sorted on its own, so sorting never mixes downloads in with uploads.
         */
        void refresh() {

            // Pending content
            List<fz> contentItems = new ArrayList<>();
            for (ChangeData change : feed.getContents()) {
                if (!change.isApplied())
                    contentItems.add(new PendingDownloadItem(feed, model, change));
            }
            Collections.sort(contentItems,
                com.galdetix.android.hierarchy.b.t);

            // Pending uploads
            List<fz> pendingItems = new ArrayList<>();
            for (ContentRequest change : OfflinePublisher.getInstance()
                    .getRequestsForFeed(feed.getUid())) {
                pendingItems.add(new PendingUploadItem(model, change));
            }
            Collections.sort(pendingItems,
                com.galdetix.android.hierarchy.b.t);

            this.items.clear();
            this.items.addAll(contentItems);
            this.items.addAll(pendingItems);

            this.notifyDataSetChanged();
            // When both groups are empty the dialog closes itself, which triggers onDismiss() and
            // its unregistration.
            if (this.items.isEmpty())
                FeedPendingDialog.this.dialog.dismiss();
        }

        @Override
        public int getCount() {
            return this.items.size();
        }

        @Override
        public fz getItem(int position) {
            return this.items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports the same id, 0.
            return 0;
        }

        @Override
        public View getView(int position, View convertView,
                ViewGroup parent) {
            // Reuses a recycled row through the RowHolder in its tag; a recycled view without a
            // holder is replaced by a fresh inflation.
            RowHolder holder = null;
            if (convertView != null)
                holder = (RowHolder) convertView.getTag();

            if (holder == null) {
                holder = new RowHolder();
                convertView = DataSyncUtils
                        .inflateView(R.layout.datasync_available_row);
                holder.titleView = convertView.findViewById(R.id.title);
                holder.descView = convertView.findViewById(R.id.desc);
                holder.iconView = convertView.findViewById(R.id.icon);
                holder.extrasView = convertView.findViewById(R.id.extras);
                // The shared row layout has a checkbox this list does not use, so it is hidden
                // once when the row is created.
                View cb = convertView.findViewById(R.id.checkbox);
                cb.setVisibility(View.GONE);
                convertView.setTag(holder);
            }

            fz item = getItem(position);

            holder.titleView.setText(item.getTitle());
            holder.descView.setText(item.getDescription());
            holder.iconView.setImageDrawable(item.getIconDrawable());
            holder.iconView.setColorFilter(item.getIconColor(),
                    PorterDuff.Mode.MULTIPLY);
            // The container's current first child is offered to the item for reuse; if the item
            // returns null, its no-argument getExtraView() is tried instead.
            View oldView = holder.extrasView.getChildAt(0);
            View view = item.getExtraView(oldView, holder.extrasView);

            if (view == null)
                view = item.getExtraView();

            // Children are swapped only when the item returned a different view, so a reused
            // extras view stays in place without being removed and added again.
            if (view != oldView) {

                holder.extrasView.removeAllViews();

                if (view != null) {
                    // An Android view can have only one parent and addView throws if it still has
                    // one, so a view still attached to another group, such as another recycled
                    // row, is detached first.
                    ViewParent parent2 = view.getParent();
                    if (parent2 instanceof ViewGroup
                            && parent2 != holder.extrasView)
                        ((ViewGroup) parent2).removeView(view);
                    holder.extrasView.addView(view, 0);
                }
            }

            // The extras area collapses fully when the item has no extra view.
            holder.extrasView.setVisibility(view != null ? View.VISIBLE
                    : View.GONE);
            return convertView;
        }
    }

    /**
     * Keeps a row's subviews in the row's tag so a recycled row needs no new findViewById lookups.
     */
    private static class RowHolder {
        TextView titleView;
        TextView descView;
        ImageView iconView;
        ViewGroup extrasView;
    }

    /**
     * Called for the REFRESH_HIERARCHY broadcast registered in show().
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        updateViews();
    }

    @Override
    public void onItemChanged(ApiRequest request,
            ApiResponse response) {
        // Deferred through DataSyncUtils.postRunnable rather than run inline; request completion
        // and feed addition below use the same pattern.
        DataSyncUtils.postRunnable(new Runnable() {
            @Override
            public void run() {
                updateViews();
            }
        });
    }

    @Override
    public void onRequestComplete(Request request, String requestType,
            String resultCode) {
        DataSyncUtils.postRunnable(new Runnable() {
            @Override
            public void run() {
                updateViews();
            }
        });
    }

    @Override
    public void onFeedAdded(FeedIndex feedIndex) {
        DataSyncUtils.postRunnable(new Runnable() {
            @Override
            public void run() {
                updateViews();
            }
        });
    }

    @Override
    public void onFeedRemoved(FeedIndex feedIndex) {
        // Refreshes inline, without the postRunnable deferral that the other listener callbacks
        // use.
        updateViews();
    }
}
