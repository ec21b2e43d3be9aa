/*
 * A FileContent subclass that adds this plugin's behaviour for a file in a feed. F reports whether
 * OfflinePublisher holds a pending request for this file under its a_3 value. n0 shows a formatted
 * message dialog. J starts a download through the sync manager and toasts the reason if it fails.
 * deleteLocalContent removes the local file from AttachmentWatcher before the inherited deletion
 * runs.
 */
package talvator.datasync;

import com.galdetix.android.datasync.plugin.R;
import com.galdetix.android.datasync.receiver.AttachmentWatcher;
import com.galdetix.android.missionapi.model.json.Feed;
import com.galdetix.android.missionapi.model.json.JSONData;
import com.galdetix.coremap.log.Log;

/**
 * Feed file with plugin-specific download, pending request,
 * cache removal and message handling
 */
class FeedFile extends com.galdetix.android.missionapi.model.json.FileContent {

    FeedFile(Feed feed) {
        super(feed);
    }

    FeedFile(Feed feed, JSONData data) {
        super(feed, data);
    }

    FeedFile(Feed feed, ChangeData content) {
        super(feed, content);
    }

    FeedFile(ContentFeedChange fsChange) {
        super(fsChange);
    }

    FeedFile(Feed feed, ContentAttachment attachment) {
        super(feed, attachment);
    }

    @Override
    public boolean F() {
        return OfflinePublisher.getInstance()
                .hasPendingRequest(
                        ((ChangeData) this).a_3,
                        this);
    }

    @Override
    protected void n0(int title, int msg, Object... objects) {
        // Null format arguments are replaced with empty strings in the caller's array, so the
        // message never shows "null".
        for (int i = 0; i < objects.length; i++) {
            if (objects[i] == null) {
                objects[i] = "";
            }
        }
        DialogBuilder dialog = new DialogBuilder();
        dialog.setIcon(getIconDrawable());
        dialog.setTitle(title);
        dialog.setMessageFormat(msg, objects);
        dialog.setPositiveButton(R.string.ok, null);
        dialog.show();
    }

    @Override
    public boolean J() {
        // Without an a_3 value there is nothing to download from, so the method returns false
        // without logging or a toast.
        if (((ChangeData) this).a_3 == null) {
            return false;
        }

        RestOpResult ret = DataSyncUtils.getSyncManager()
                .downloadFile(((ChangeData) this).a_3,
                        this, false);
        // Only InitiatedSuccess counts as success, and it means the download was started, not that
        // it finished.
        if (ret == RestOpResult.InitiatedSuccess)
            return true;

        // Every other result is logged and shown to the user with the result's localized text.
        Log.e("FeedFile", "Failed to download file: "
                + getFileName() + ", " + ret);
        DataSyncUtils.showToastResource(
                R.string.failed_to_download_reason, getFileName(),
                DataSyncUtils.getLocalizedString(ret.getResId()));
        return false;
    }

    @Override
    public boolean deleteLocalContent() {
        // The file is removed from the watcher first. The result returned is whatever the
        // inherited deletion returns.
        AttachmentWatcher.getInstance().removeFile(
                getLocalFile());
        return super.deleteLocalContent();
    }
}
