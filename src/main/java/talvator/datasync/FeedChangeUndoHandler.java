/*
 * Shows the details of one feed change and undoes it on the server. `showUndoDialog` checks edit
 * rights and asks for confirmation, and `undoChange` then chooses the action from the change type
 * and the content's change history. It can remove added content, restore file content, republish
 * external data, or re-fetch and republish a map item's CoT event. For a re-fetch the handler
 * registers itself with the sync manager and sets `fetchPending`. The matching `onGetFeedCot` or
 * `onGetCotHistory` callback then unregisters it, clears the flag and publishes the downloaded
 * event together with its attached files.
 */
package talvator.datasync;

import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import atak.core.vl;

import com.galdetix.android.datasync.plugin.R;
import com.galdetix.android.datasync.receiver.AttachmentWatcher;
import com.galdetix.android.http.rest.operation.GetCotHistoryOperation;
import com.galdetix.android.http.rest.request.GetCotHistoryRequest;
import com.galdetix.android.missionapi.model.json.Feed;
import com.galdetix.android.missionapi.model.json.FeedChange;
import com.galdetix.android.missionapi.net.http.delete.DeleteFeedItemsRequest;
import com.galdetix.android.missionapi.net.http.get.GetFeedCotRequest;
import com.galdetix.android.missionapi.net.http.put.PutFeedItemsRequest;
import com.galdetix.coremap.cot.event.CotEvent;
import com.galdetix.coremap.filesystem.FileSystemUtils;
import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.requestmanager.RequestManager;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Handles user interface and feed updates when undoing a change
 */
public class FeedChangeUndoHandler implements FeedRequestListener,
        FeedRequestCallback {

    private final Feed feed;
    private final FeedChange change;
    /**
     * Set by `fetchRevision` and cleared when a matching response arrives or `onFeedRequest` sees
     * a fetch-type request; both CoT callbacks ignore responses while it is false.
     */
    private boolean fetchPending = false;

    public FeedChangeUndoHandler(Feed feed, FeedChange change) {
        this.feed = feed;
        this.change = change;
    }

    /**
     * Republishes a downloaded CoT event for a map-item change, together with any files found for
     * the event's UID, through the sync config's `publishEvent`.
     */
    private void publishDownloadedEvent(CotEvent cot) {

        ChangeData data = this.change.getContent();

        if (!(data instanceof com.galdetix.android.missionapi.model.json.MapItemContent))
            return;

        String uid = cot.getUID();
        List<File> files = com.galdetix.android.util.g.b(uid);
        List<String> contentTypes = new ArrayList<>(),
                files64 = new ArrayList<>();
        if (!FileSystemUtils.isEmpty(files)) {
            for (File file : files) {
                // Missing paths and directories are skipped, and so is any file whose `vl.b`
                // result is empty.
                if (!FileSystemUtils.isFile(file) || file.isDirectory())
                    continue;
                String b64 = vl.b(file);
                if (FileSystemUtils.isEmpty(b64))
                    continue;
                // `contentTypes` and `files64` are filled in step, so index i in one list belongs
                // to the same file as index i in the other.
                contentTypes.add(b64);
                files64.add(file.getAbsolutePath());
                AttachmentWatcher.getInstance().addFile(file);
            }
        }

        List<FeedItemEntry> items = new ArrayList<>();
        // When no file qualifies, `items` stays empty and the put request is still built and
        // published, with an empty list.
        if (!FileSystemUtils.isEmpty(contentTypes))
            items.add(new FeedItemEntry(uid, null, files64, contentTypes, null));

        PutFeedItemsRequest putRequest = new PutFeedItemsRequest(this.feed,
                true, items);
        DataSyncUtils.getSyncConfig().publishEvent(this.feed, cot,
                ((com.galdetix.android.missionapi.model.json.MapItemContent) data).getTitle(),
                putRequest);
    }

    /**
     * A revision of at least 1000 is treated as a timestamp, and history is requested in a window
     * around it: 5000 asks for 4000 to 6000. Smaller values, such as the -1 used by callers, fetch
     * the item's current CoT instead.
     */
    private void fetchRevision(long revision) {

        ChangeData data = this.change.getContent();

        if (!(data instanceof com.galdetix.android.missionapi.model.json.MapItemContent))
            return;

        // The flag and the listener are both set before the request is sent, so a fast response is
        // not lost.
        this.fetchPending = true;
        if (revision >= 1000) {
            // Fetch CoT history around the given time
            DataSyncUtils.getSyncManager().addListener(this);
            DataSyncUtils.getSyncManager().requestCotHistory(this.feed,
                    this.change.getContentUid(), revision - 1000, revision + 1000);
        } else {
            // Fetch the current CoT of the item
            DataSyncUtils.getSyncManager().addListener(this);
            DataSyncUtils.getSyncManager().requestFeedCot(this.feed,
                    ((com.galdetix.android.missionapi.model.json.MapItemContent) data).getUid());
        }
    }

    /**
     * Decides and starts the server action that reverses `change`, using the content's change
     * history to tell a single add from a revised map item.
     */
    private void undoChange() {

        if (!this.feed.isSubscribedOnServer())
            return;

        FeedChange.ChangeType type = this.change.type;
        // Mission creation and deletion are not undoable here.
        if (type == FeedChange.ChangeType.CREATE_MISSION
                || type == FeedChange.ChangeType.DELETE_MISSION)
            return;

        boolean addedContent = type == FeedChange.ChangeType.ADD_CONTENT;

        // Get change history
        ChangeData data = this.change.getContent();
        List<FeedChange> changes = this.feed.changeLog
                .f(data);
        FeedChange last = null;
        int numAdds = 0;
        // Counts ADD_CONTENT entries and records as `last` the first entry, in list order, that is
        // older than this change. When undoing a non-add change, the first add that is an
        // `ExternalDataFeedChange` replaces `data` with its content.
        for (FeedChange c : changes) {
            if (c.getChangeType() == FeedChange.ChangeType.ADD_CONTENT) {
                if (!addedContent && numAdds == 0
                        && c instanceof ExternalDataFeedChange)
                    data = c.getContent();
                numAdds++;
            }
            if (last == null && c.getTimestamp() < this.change.getTimestamp())
                last = c;
        }
        // When this check passes, the change is handled as a single add; `showUndoDialog` uses the
        // same check to pick "remove" over "revert" text.
        if (this.feed.changeLog.n(this.change))
            numAdds = 1;

        // When undoing an add, the content is removed right away if it was added only once or is a
        // file. A map item added several times is left to the revision dialog below. Missing
        // history, missing data or content no longer in the feed ends the undo with a toast.
        if (addedContent) {
            // Removing content; check that it's still in the feed
            if (changes.isEmpty() || data == null || numAdds == 0
                    || this.feed.getContent(((ChangeData) data).getUid()) == null) {
                DataSyncUtils
                        .showToastResource(R.string.undo_already_removed);
                return;
            } else if (numAdds == 1
                    || data instanceof com.galdetix.android.missionapi.model.json.FileContent) {
                DataSyncUtils.getSyncManager().removeContent(this.feed, data);
            }
        } else if (data instanceof com.galdetix.android.missionapi.model.json.FileContent) {
            // Undoing a non-add change on a file restores the file content.
            DataSyncUtils.getSyncManager().restoreContent(this.feed,
                    (com.galdetix.android.missionapi.model.json.FileContent) data);
        } else if (data instanceof com.galdetix.android.missionapi.model.json.MapItemContent
                && numAdds == 1) {
            // Fetch old CoT event
            fetchRevision(-1L);
        } else if (data instanceof ExternalDataItem) {
            // External data is republished from its own JSON form.
            DataSyncUtils.getSyncManager().publishExternalData(this.feed,
                    new ExternalData(data.toJSON(true)));
        }

        // Allow user to pick revision to undo to
        if (numAdds > 1 && data instanceof com.galdetix.android.missionapi.model.json.MapItemContent) {
            final boolean addMode = addedContent;
            final FeedChange previousCopy = last;
            final ChangeData changeData = data;
            DialogBuilder db = new DialogBuilder();
            db.setTitle(R.string.undo);
            db.setMessageFormat(R.string.undo_select_revision_msg,
                    addedContent ? "remove" : "publish");
            db.setPositiveButton(R.string.select,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface d, int i) {
                            FeedCoTDetailsDialog dd = new FeedCoTDetailsDialog(
                                    feed, (com.galdetix.android.missionapi.model.json.MapItemContent) changeData);
                            dd.showDetailsDialog();
                            dd.setHistoryTabVisible(false);
                            dd.setSelectMode(true);
                        }
                    });
            db.setNeutralButton(R.string.latest,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface d, int i) {
                            if (addMode) {
                                // If the earlier change was also an add, its timestamp is used as
                                // the revision, and as a timestamp it is normally at least 1000,
                                // so the history window fetch applies. Otherwise the content is
                                // simply removed.
                                if (previousCopy != null && previousCopy
                                        .getChangeType() == FeedChange.ChangeType.ADD_CONTENT) {
                                    // Fetch the previous revision
                                    fetchRevision(
                                            ((ChangeData) previousCopy).getTimestamp());
                                } else {
                                    DataSyncUtils.getSyncManager().removeContent(feed, changeData);
                                }
                            } else {
                                fetchRevision(-1L);
                            }
                        }
                    });
            db.setNegativeButton(R.string.cancel, null);
            db.show();
        }
    }

    /**
     * Takes the first event from an array response. Any other value is converted to a string and
     * parsed; the callback keeps the event it was given in a one-element array, and that event or
     * null is returned.
     */
    private CotEvent parseCotEvent(Bundle bundle) {
        if (bundle == null)
            return null;
        Serializable response = bundle.getSerializable(
                GetCotHistoryOperation.PARAM_RESPONSE);
        if (response instanceof CotEvent[]) {
            CotEvent[] cots = (CotEvent[]) response;
            if (!FileSystemUtils.isEmpty(cots) && cots[0] != null)
                return cots[0];
        } else {
            final CotEvent[] singleEvent = new CotEvent[1];
            GetCotHistoryOperation.parseCotEvents(
                    String.valueOf(response),
                    new GetCotHistoryOperation.ParseCallback() {
                        @Override
                        public boolean onEventParsed(CotEvent event) {
                            singleEvent[0] = event;
                            return false;
                        }
                    });
            return singleEvent[0];
        }
        return null;
    }

    /**
     * Show the type, author, time and content of this change
     */
    public void showChangeDetails() {

        View v = DataSyncUtils
                .inflateView(R.layout.datasync_mission_change_details);
        v.findViewById(R.id.overview_tab_button).setSelected(true);
        TextView type = v.findViewById(R.id.type);
        TextView date = v.findViewById(R.id.changed);
        TextView contentName = v.findViewById(
                R.id.content_name);
        ImageView contentIcon = v.findViewById(R.id.content_icon);

        // Set content info
        type.setText(this.change.getChangeType().a);

        final ChangeData data = this.change.getContent();
        // A change with no content returns early, with the type already set but no dialog shown.
        if (data == null)
            return;

        date.setText(
                ClientNames.getDisplayName(
                        ((ChangeData) this.change).getCreatorUid(),
                        feed)
                        + " @ "
                        + ((ChangeData) this.change).p());

        contentIcon.setImageDrawable(this.change.getIconDrawable());
        contentIcon.setColorFilter(
                ((ChangeData) change).getIconColor(),
                PorterDuff.Mode.MULTIPLY);
        contentName.setText(this.change.getTitle());

        // Show details window
        DialogBuilder db = new DialogBuilder();
        db.setView(v);
        // "More" opens the details dialog that fits the content kind; other kinds do nothing.
        db.setPositiveButton(R.string.more, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int i) {
                        if (data instanceof com.galdetix.android.missionapi.model.json.MapItemContent) {
                            FeedCoTDetailsDialog fcdd = new FeedCoTDetailsDialog(
                                    feed, (com.galdetix.android.missionapi.model.json.MapItemContent) data);
                            fcdd.showDetailsDialog();
                        } else if (data instanceof com.galdetix.android.missionapi.model.json.FileContent) {
                            ContentDetailsDialog cdd = new ContentDetailsDialog(
                                    feed,
                                    (com.galdetix.android.missionapi.model.json.FileContent) data);
                            cdd.showDetails();
                        } else if (data instanceof ExternalDataItem) {
                            MissionDetailsDialog mdd = new MissionDetailsDialog(
                                    feed, (ExternalDataItem) data);
                            mdd.showDetails();
                        }
                    }
                });
        db.setNegativeButton(R.string.cancel, null);
        db.show();
    }

    /**
     * Show undo dialog and perform the undo
     */
    public void showUndoDialog() {

        // Edit rights are checked before the dialog is built and again when the user confirms.
        if (!DataSyncUtils.canEdit(this.feed, true))
            return;

        // Show confirm dialog
        View v = DataSyncUtils
                .inflateView(R.layout.datasync_mission_content_undo);
        ImageView contentIcon = v.findViewById(R.id.icon);
        TextView change = v.findViewById(R.id.change);
        TextView ts = v.findViewById(R.id.timestamp);

        contentIcon.setImageDrawable(this.change.getIconDrawable());
        contentIcon.setColorFilter(
                ((ChangeData) this.change).getIconColor(),
                PorterDuff.Mode.MULTIPLY);

        String tsStr = DataSyncUtils
                .formatTimestamp(((ChangeData) this.change).getTimestamp());
        String creator = ((ChangeData) this.change).getCreatorUid();
        // If the timestamp cannot be formatted, only the creator UID is shown.
        ts.setText(tsStr != null
                ? DataSyncUtils.getLocalizedString(
                        R.string.created_by_user_at_time, creator, tsStr)
                : creator);

        String name = this.change.getName();
        // REMOVE_CONTENT shows "restore"; ADD_CONTENT shows "remove" or "revert". Any other type
        // leaves the change text as the layout sets it.
        if (this.change.type == FeedChange.ChangeType.REMOVE_CONTENT) {
            change.setText(DataSyncUtils
                    .getLocalizedString(R.string.restore_s, name));

        } else if (this.change.type == FeedChange.ChangeType.ADD_CONTENT) {
            if (this.feed.changeLog.n(this.change)) {
                change.setText(
                        DataSyncUtils.getLocalizedString(R.string.remove_s, name));
            } else {
                change.setText(
                        DataSyncUtils.getLocalizedString(R.string.revert_s, name));
            }
        }

        DialogBuilder db = new DialogBuilder();
        db.setIcon(R.drawable.ic_undo);
        db.setTitle(R.string.confirm_undo);
        db.setView(v);
        db.setPositiveButton(R.string.yes,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int i) {

                        if (!DataSyncUtils.canEdit(feed, true))
                            return;

                        undoChange();
                    }
                });
        db.setNegativeButtonRes(R.string.cancel);
        db.show();
    }

    //region FeedRequestListener implementation

    @Override
    public void onPutFeedItems(Feed feed,
            PutFeedItemsRequest request) {
    }

    /**
     * Put and delete results need no handling here; only fetch responses matter.
     */
    @Override
    public void onDeleteFeedItems(Feed feed,
            DeleteFeedItemsRequest request,
            List<String> itemIds) {
    }

    @Override
    public void onFeedRequest(Feed feed, Request request,
            RequestManager.a callback, Bundle resultData) {
        // Any request of either fetch type, not only this handler's own, unregisters the handler
        // and clears `fetchPending`.
        int type = request.getRequestType();
        if (type != com.galdetix.android.http.rest.c.g
                && type != PublishQueue.REQUEST_GET_FEED_COT)
            return;

        // Stop listening once the request has been processed
        DataSyncUtils.getSyncManager().removeListener(this);
        this.fetchPending = false;
    }

    /**
     * Completion notices need no handling here; the typed callbacks do the work.
     */
    @Override
    public void onRequestComplete(Request p1, String p2, String p3) {
    }

    //endregion

    //region FeedRequestCallback implementation

    @Override
    public void onGetFeedCot(Feed feed,
            GetFeedCotRequest request, List<CotEvent> cots) {

        // Responses that arrive with no fetch pending, or that belong to another item, are ignored
        // without unregistering.
        if (!this.fetchPending)
            return;

        ChangeData data = this.change.getContent();

        if (!(data instanceof com.galdetix.android.missionapi.model.json.MapItemContent))
            return;

        String itemId = ((com.galdetix.android.missionapi.model.json.MapItemContent) data).getUid();
        if (!FileSystemUtils.isEquals(request.getUID(), itemId))
            return;

        // Response received; stop listening
        DataSyncUtils.getSyncManager().removeListener(this);
        this.fetchPending = false;

        // Only the first returned event is republished; an empty result sends a failure
        // notification titled with the item.
        if (!FileSystemUtils.isEmpty(cots))
            publishDownloadedEvent(cots.get(0));
        else
            MessageSender.sendNotification(this.feed.getUid(),
                    DataSyncUtils.getLocalizedString(
                            R.string.mn_download_cot_failed)
                            + ": " + ((com.galdetix.android.missionapi.model.json.MapItemContent) data).getTitle(),
                    DataSyncUtils.getLocalizedString(
                            R.string.mn_download_cot_empty));
    }

    @Override
    public void onGetCotHistory(Feed feed,
            GetCotHistoryRequest request, Bundle resultData) {

        // History responses are matched to this change by comparing `request.c()` with the map
        // item's UID.
        if (!this.fetchPending)
            return;

        // Ignore any callbacks that aren't for our Cot history request
        ChangeData data = this.change.getContent();
        if (!(data instanceof com.galdetix.android.missionapi.model.json.MapItemContent)
                || !request.c()
                        .equals(((com.galdetix.android.missionapi.model.json.MapItemContent) data).getUid()))
            return;

        // Response received; stop listening
        DataSyncUtils.getSyncManager().removeListener(this);
        this.fetchPending = false;

        CotEvent cot = parseCotEvent(resultData);
        if (cot != null) {
            // The fetched event is queued for import from the feed's server and then republished.
            CotImporter.getInstance().queueEvent(this.feed.getServerUrl(), cot);
            publishDownloadedEvent(cot);
        } else {
            DataSyncUtils
                    .showToastResource(R.string.remove_latest_failed);
            // When parsing fails, a toast is shown and `undoChange` runs again, recomputing the
            // action from the change log.
            undoChange();
        }
    }

    //endregion
}
