/*
 * List row for one offline content request that has not been uploaded yet. Title and timestamp
 * come from the request, icon and color from its FeedChange. The extra view shows a busy indicator
 * while the offline feed handler reports the request as pending, and a delete button otherwise.
 * Delete asks for confirmation, then removes the request from the offline publisher.
 */
package com.galdetix.android.datasync.overlay.pending;

import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import atak.core.fh;
import atak.core.fx;

import talvator.datasync.ContentRequest;
import talvator.datasync.DataSyncUtils;
import talvator.datasync.DialogBuilder;
import talvator.datasync.OfflineFeedHandler;
import talvator.datasync.OfflinePublisher;
import talvator.datasync.PendingTransferManager;
import talvator.datasync.SortableItem;

import com.galdetix.android.datasync.plugin.R;
import com.galdetix.android.missionapi.model.json.FeedChange;

/**
 * Hierarchy list item for a pending ContentRequest
 * which has not been uploaded yet
 */
class PendingUploadItem extends fx
        implements SortableItem, fh,
        View.OnClickListener {

    private final FeedChange change;
    private final OfflineFeedHandler manager;
    private final ContentRequest upload;

    PendingUploadItem(PendingTransferManager model,
            ContentRequest req) {
        // The feed handler comes from the model and may be null; getExtraView() then always shows
        // the delete button.
        this.manager = model.getFeedMetadata();
        this.upload = req;
        this.change = req.change;
    }

    public ContentRequest getUpload() {
        return upload;
    }

    /**
     * Removes the request from the offline publisher, then calls the inherited notifyListener with
     * false; it always returns true.
     */
    @Override
    public boolean delete() {
        // Remove the offline request
        OfflinePublisher.getInstance().remove(upload);
        notifyListener(false);
        return true;
    }

    public String getDescription() {
        return DataSyncUtils.formatTimestamp(upload.timestamp);
    }

    public View getExtraView(View convertView, ViewGroup parent) {
        UploadExtraHolder holder = null;
        // A recycled view is reused only when its tag is an UploadExtraHolder, since download rows
        // put a different holder in the same container.
        if (convertView != null
                && convertView.getTag() instanceof UploadExtraHolder)
            holder = (UploadExtraHolder) convertView.getTag();

        if (holder == null) {
            holder = new UploadExtraHolder();
            convertView = DataSyncUtils
                    .inflateViewInGroup(R.layout.pending_upload_extra, parent);
            holder.busyView = convertView.findViewById(R.id.busy);
            holder.deleteView = convertView.findViewById(R.id.delete);
            convertView.setTag(holder);
        }

        // The delete button is hidden while the handler reports the request as pending, so an
        // upload in progress cannot be cancelled from this row.
        if (manager != null && manager.isPending(upload)) {
            // We're uploading the item right now - show the busy view
            holder.busyView.setVisibility(View.VISIBLE);
            holder.deleteView.setVisibility(View.GONE);
        } else {
            // We're idle - show the delete view
            holder.busyView.setVisibility(View.GONE);
            holder.deleteView.setVisibility(View.VISIBLE);
        }

        // Set again on every bind because a recycled view may last have belonged to another upload
        // row.
        holder.deleteView.setOnClickListener(this);

        return convertView;
    }

    public int getIconColor() {
        return change.getIconColor();
    }

    public Drawable getIconDrawable() {
        return change.getIconDrawable();
    }

    @Override
    public String getTitle() {
        // Additions and removals wrap the request name in a localized string, such as add_item
        // formatted with upload.name; any other change type shows the bare name.
        FeedChange.ChangeType type = change.getChangeType();
        if (type == FeedChange.ChangeType.ADD_CONTENT)
            return DataSyncUtils
                    .getLocalizedString(R.string.add_item, upload.name);
        else if (type == FeedChange.ChangeType.REMOVE_CONTENT)
            return DataSyncUtils
                    .getLocalizedString(R.string.remove_item, upload.name);
        else
            return upload.name;
    }

    @Override
    public Object getUserObject() {
        return getUpload();
    }

    /**
     * Returns the request's timestamp, the same value getDescription() formats, in place of a
     * size.
     */
    @Override
    public long getSize() {
        return upload.timestamp;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.delete)
            showCancelDialog();
    }

    /**
     * Confirming runs delete(); the negative button gets no listener of its own.
     */
    private void showCancelDialog() {
        DialogBuilder b = new DialogBuilder();
        b.setTitle(R.string.cancel_upload);
        b.setMessageFormat(R.string.cancel_upload_msg, getTitle());
        b.setPositiveButton(R.string.yes,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                            int which) {
                        // Remove the upload from memory
                        delete();
                    }
                });
        b.setNegativeButton(R.string.cancel, null);
        b.show();
    }

    @Override
    public String getSizeText() {
        return change.p();
    }

    private static class UploadExtraHolder {
        View busyView;
        View deleteView;
    }

}
