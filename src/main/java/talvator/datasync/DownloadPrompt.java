/*
 * Shows a confirmation dialog for downloading one ChangeData item of a feed. showDownloadDialog
 * refuses null inputs. If the sync manager already lists active downloads for the item's UID, it
 * shows a toast instead. Otherwise it builds an HTML message, with the size for FileContent items,
 * and a dialog whose OK button calls resource.J() and whose details button opens the matching
 * change log entry.
 */
package talvator.datasync;

import android.content.DialogInterface;
import android.text.Html;

import com.galdetix.android.datasync.plugin.R;
import com.galdetix.android.missionapi.model.json.Feed;
import com.galdetix.android.missionapi.model.json.FeedChange;

public class DownloadPrompt {

    private final Feed feed;
    private final ChangeData resource;

    public DownloadPrompt(Feed feed, ChangeData resource) {
        this.feed = feed;
        this.resource = resource;
    }

    /**
     * Show the download dialog for this prompt
     *
     * @return True if showing prompt
     */
    public boolean showDownloadDialog() {
        if (this.feed == null || this.resource == null)
            return false;

        // Assumes getSyncManager returns a PublishQueue; any other type throws ClassCastException
        // here.
        PublishQueue queue = (PublishQueue)DataSyncUtils
                .getSyncManager();
        if (!queue.getActiveDownloads(this.resource.getUid()).isEmpty()) {
            DataSyncUtils.showToastResource(R.string.download_in_progress);
            // Returns true even though no dialog appears, so callers treat a download already in
            // progress as handled.
            return true;
        }

        String msg = DataSyncUtils.getLocalizedString(
                R.string.download_file, this.resource.getTitle());
        StringBuilder sb = new StringBuilder(msg);
        ChangeData res = this.resource;
        if (res instanceof com.galdetix.android.missionapi.model.json.FileContent) {
            com.galdetix.android.missionapi.model.json.FileContent contentRes = (com.galdetix.android.missionapi.model.json.FileContent) res;
            // The message goes through Html.fromHtml, so line breaks must be the <br/> tag rather
            // than a newline.
            sb.append("<br/>");
            sb.append(DataSyncUtils.getLocalizedString(R.string.file_size_colon,
                    DataSyncUtils.formatBytes(
                            contentRes.getSize())));
        }

        DialogBuilder b = new DialogBuilder();
        b.setIcon(R.drawable.ic_download);
        b.setTitle(R.string.download);
        b.setMessage(Html.fromHtml(sb.toString()));
        b.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                resource.J();
            }
        });
        b.setNeutralButton(R.string.view_details, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                FeedChange detChange = feed.changeLog
                        .m(resource.getUid());
                // If the feed's change log has no entry for this UID, the tap does nothing.
                if (detChange == null)
                    return;
                new FeedChangeUndoHandler(feed, detChange)
                        .showChangeDetails();
            }
        });
        // A null listener means Cancel only dismisses the dialog.
        b.setNegativeButton(R.string.cancel, null);
        b.show();
        return true;
    }

}
