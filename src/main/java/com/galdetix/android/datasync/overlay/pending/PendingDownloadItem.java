/*
 * List row for one content change that has not been downloaded yet. Its extra view shows a busy
 * indicator while the sync manager is downloading this content, and otherwise shows download and
 * delete buttons. Clicks open the download prompt or the delete confirmation for the change.
 * Title, icon and color come from the wrapped ChangeData.
 */
package com.galdetix.android.datasync.overlay.pending;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import atak.core.fh;
import atak.core.fx;

import talvator.datasync.ChangeData;
import talvator.datasync.DataSyncUtils;
import talvator.datasync.DeleteAction;
import talvator.datasync.DownloadPrompt;
import talvator.datasync.PendingTransferManager;
import talvator.datasync.PublishQueue;
import talvator.datasync.SortableItem;
import talvator.datasync.TimeUtils;
import talvator.datasync.TransferTask;

import com.galdetix.android.datasync.plugin.R;
import com.galdetix.android.missionapi.model.json.Feed;

/**
 * Hierarchy list item that wraps a pending ChangeData content item
 */
class PendingDownloadItem extends fx
        implements SortableItem, fh,
        View.OnClickListener {

    private final PendingTransferManager model;
    private final Feed feed;
    private final ChangeData content;

    /**
     * Holds the value parsed by getSize(); zero or below counts as not yet parsed.
     */
    private long cachedHash = 0;
    PendingDownloadItem(Feed feed, PendingTransferManager model,
            ChangeData item) {
        this.feed = feed;
        this.model = model;
        content = item;
    }

    public ChangeData getContent() {
        return content;
    }

    /**
     * Removes the content from the sync manager's copy of the feed and always returns true.
     */
    @Override
    public boolean delete() {
        DataSyncUtils.getSyncManager().removeContent(feed, content);
        return true;
    }

    /**
     * Formats the getSize() value as a timestamp, so the description shows the time parsed from
     * the size text.
     */
    public String getDescription() {
        return DataSyncUtils.formatTimestamp(getSize());
    }

    public View getExtraView(View convertView, ViewGroup parent) {
        DownloadExtraHolder holder = null;
        // A recycled view is reused only if its tag is a DownloadExtraHolder; upload rows put a
        // different holder in the same extras container, so their view forces a fresh inflation.
        if (convertView != null
                && convertView.getTag() instanceof DownloadExtraHolder)
            holder = (DownloadExtraHolder) convertView.getTag();

        if (holder == null) {
            holder = new DownloadExtraHolder();
            convertView = DataSyncUtils
                    .inflateViewInGroup(R.layout.pending_download_extra, parent);
            holder.busyView = convertView.findViewById(R.id.busy);
            holder.downloadView = convertView.findViewById(R.id.download);
            holder.deleteView = convertView.findViewById(R.id.delete);
            convertView.setTag(holder);
        }

        // A null sync manager counts as not transferring, so the idle buttons are shown.
        PublishQueue queue = DataSyncUtils.getSyncManager();
        if (queue != null && queue.isTransferring(
                feed, content, TransferTask.TransferType.DOWNLOAD)) {
            // We're downloading the item right now - show the busy view
            holder.busyView.setVisibility(View.VISIBLE);
            holder.downloadView.setVisibility(View.GONE);
            holder.deleteView.setVisibility(View.GONE);
        } else {
            // We're idle - show the download view
            holder.busyView.setVisibility(View.GONE);
            holder.downloadView.setVisibility(View.VISIBLE);
            // Download is disabled while the model is busy, but delete stays usable.
            holder.downloadView.setEnabled(model.isIdle());
            holder.deleteView.setVisibility(View.VISIBLE);
        }

        // Listeners are set again on every bind because a recycled view may last have served
        // another item.
        holder.downloadView.setOnClickListener(this);
        holder.deleteView.setOnClickListener(this);

        return convertView;
    }

    public int getIconColor() {
        return content.getIconColor();
    }

    public Drawable getIconDrawable() {
        return content.getIconDrawable();
    }

    @Override
    public String getTitle() {
        return content.getTitle();
    }

    @Override
    public Object getUserObject() {
        return getContent();
    }

    /**
     * Parses the size text as a time and caches the result; if parsing gives zero or less, the
     * next call parses again.
     */
    @Override
    public long getSize() {
        if (cachedHash <= 0)
            cachedHash = TimeUtils.parseTime(getSizeText());
        return cachedHash;
    }

    @Override
    public void onClick(View view) {
        // Tells the two buttons apart by view id, since both share this one listener.
        int id = view.getId();
        if (id == R.id.download)
            (new DownloadPrompt(feed, content)).showDownloadDialog();
        else if (id == R.id.delete)
            (new DeleteAction(feed)).showDeleteDialog(content);
    }

    @Override
    public String getSizeText() {
        return content.p();
    }

    private static class DownloadExtraHolder {
        View busyView;
        View downloadView;
        View deleteView;
    }

}
