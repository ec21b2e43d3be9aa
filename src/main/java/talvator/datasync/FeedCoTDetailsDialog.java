/*
 * Shows a dialog for one map item of a mission feed, with an overview tab and a history tab that
 * lists earlier versions of the item's CoT event. showDetailsDialog builds the views, registers
 * this object with the sync manager and the ticker, and requests the item's history.
 * onGetCotHistory turns the response into CotHistoryItem rows inside a Runnable given to fz.async,
 * matches them against the feed's change log, sorts them newest first and posts them to
 * CotHistoryAdapter on the main thread. Tapping a row offers to revert or update to that version,
 * optionally publishing it, and queues the event for import. The dialog field doubles as the
 * disposed flag, so showDetailsDialog must run before setSelectMode or setHistoryTabVisible.
 */
package talvator.datasync;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import atak.core.fz;
import atak.core.ta;
import atak.core.te;
import atak.core.tg;

import com.galdetix.android.datasync.plugin.R;
import com.galdetix.android.http.rest.operation.GetCotHistoryOperation;
import com.galdetix.android.http.rest.request.GetCotHistoryRequest;
import com.galdetix.android.missionapi.model.json.Feed;
import com.galdetix.android.missionapi.model.json.FeedChange;
import com.galdetix.android.missionapi.net.http.delete.DeleteFeedItemsRequest;
import com.galdetix.android.missionapi.net.http.get.GetFeedCotRequest;
import com.galdetix.android.missionapi.net.http.put.PutFeedItemsRequest;
import com.galdetix.coremap.cot.event.CotDetail;
import com.galdetix.coremap.cot.event.CotEvent;
import com.galdetix.coremap.filesystem.FileSystemUtils;
import com.galdetix.coremap.log.Log;
import com.galdetix.coremap.maps.time.CoordinatedTime;
import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.requestmanager.RequestManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Dialog to show Mission CoT details
 */
public class FeedCoTDetailsDialog
        implements FeedRequestListener, AdapterView.OnItemClickListener,
        DialogInterface.OnDismissListener, CompoundButton.OnCheckedChangeListener,
        FeedRequestCallback, ta {

    private static final String TAG = "FeedCoTDetailsDialog";

    /**
     * Upper bound on history rows built from raw XML; a pre-parsed CotEvent[] response is not
     * limited by it.
     */
    private static final int MAX_EVENTS = 1000;
    /**
     * Orders rows newest first, so index 0 is the latest version; for times 5, 9 and 7 the order
     * becomes 9, 7, 5.
     */
    private static final Comparator<CotHistoryItem> BY_TIME_DESC = new Comparator<CotHistoryItem>() {
        @Override
        public int compare(CotHistoryItem i1, CotHistoryItem i2) {
            return Long.compare(i2.time, i1.time);
        }
    };

    /**
     * Feed whose uid is compared in onGetCotHistory to drop history results for other feeds.
     */
    private final Feed feed;
    /**
     * Item whose uid, title, icon and timestamp drive both the header and the history matching.
     */
    private final com.galdetix.android.missionapi.model.json.MapItemContent feedItem;
    /**
     * Working copy of the item's change entries; each CotHistoryItem that matches an entry removes
     * it, so one change is claimed by at most one row.
     */
    private final List<FeedChange> feedChanges = new ArrayList<>();
    private AlertDialog dialog;
    private TextView timestamp;
    private TextView created;

    /**
     * Chooses revert rather than update wording in confirmRevert and is part of the isCurrent
     * test; set to true after a version has been applied.
     */
    private boolean readOnly;

    private View contentView;
    private View overviewTabButton;
    private View historyTabButton;
    private View historyListLayout;

    private ProgressBar loader;
    private ProgressBar loaderTab;
    private TextView historyFail;

    private View changeOptions;
    private CheckBox showAll;

    private ListView historyList;
    private CotHistoryAdapter adapter;

    private String location;
    /**
     * -1 means no creation time is known, and updateHeader then leaves out the "@ time" part.
     */
    private long createdTime = -1;

    /**
     * Holds pre-parsed events from the last successful load; at most one of events and rawHistory
     * is non-null, and findMatchingEvent searches whichever one is set.
     */
    private CotEvent[] events;
    private String rawHistory;
    /**
     * Newest row after sorting, or null for an empty list; marked "latest" in the list and never
     * offered the publish box.
     */
    private CotHistoryItem latestItem;
    /**
     * In select mode a confirmed version is always published and the dialog is dismissed, without
     * showing the publish checkbox.
     */
    private boolean selectMode = false;
    /**
     * True when every loaded row has a matching feed change; the filter option and per-row
     * published markers are then hidden because they would add nothing.
     */
    private boolean allInFeed = false;

    private final String title;
    private final Drawable icon;

    /**
     * Only stores state; no views exist until showDetailsDialog is called.
     */
    public FeedCoTDetailsDialog(Feed feed, com.galdetix.android.missionapi.model.json.MapItemContent ci) {
        this.feed = feed;
        this.feedItem = ci;

        // A downloaded item starts read-only, which selects revert wording and enables the
        // isCurrent highlight.
        this.readOnly = ci.isDownloaded();

        // Copied into this object's own list so that row matching can remove entries from it.
        this.feedChanges.addAll(feed.changeLog.f(ci));

        title = ci.getTitle();
        icon = ci.getIconDrawable();
    }

    /**
     * Guarded because dismiss callbacks may run after onDismiss has already nulled the dialog.
     */
    private void dismissDialog() {
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
    }

    /**
     * Shared failure path for an unsupported or unsent request, a failed request, a null or empty
     * response, or a parse that yields no rows.
     */
    private void showLoadError() {
        // Make sure list is hidden and error is shown
        historyListLayout.setVisibility(View.GONE);
        loader.setVisibility(View.GONE);
        loaderTab.setVisibility(View.GONE);
        historyFail.setVisibility(View.VISIBLE);

        // Besides the in-dialog error text, reports the failure under the feed's uid.
        MessageSender.sendError(feed.uid,
                R.string.mn_download_cot_history_failed,
                R.string.mn_error_parse_response);
    }

    /**
     * onDismiss sets dialog to null, so any callback arriving after dismissal sees true and skips
     * touching views.
     */
    private boolean isDisposed() {
        return dialog == null;
    }

    /**
     * Expects items already sorted newest first; called only on the main thread with a non-empty
     * list.
     */
    private void showHistory(List<CotHistoryItem> items) {
        // Starts true and is ANDed per row, so one row without a feed change makes it false.
        allInFeed = true;
        latestItem = !items.isEmpty() ? items.get(0) : null;
        for (CotHistoryItem item : items)
            allInFeed &= item.feedChange != null;

        loader.setVisibility(View.GONE);
        loaderTab.setVisibility(View.GONE);
        historyFail.setVisibility(View.GONE);
        historyListLayout.setVisibility(View.VISIBLE);
        historyTabButton.setEnabled(true);
        // The filter checkbox only matters when some rows lack a feed change.
        changeOptions.setVisibility(allInFeed ? View.GONE : View.VISIBLE);

        // A new adapter per load starts with all rows visible, whatever state the showAll checkbox
        // is in.
        adapter = new CotHistoryAdapter(items);
        historyList.setAdapter(adapter);
        historyList.setOnItemClickListener(this);
    }

    /**
     * Builds a yes/no prompt; on yes the matching CotEvent is found, optionally published, and
     * queued for local import.
     */
    private void confirmRevert(final CotHistoryItem item) {
        // No changes to revert/update to for this item
        if (item.isCurrent())
            return;

        // A read-only (downloaded) item is reverted to an older version; otherwise the prompt
        // speaks of updating.
        boolean revert = readOnly;

        Context context = DataSyncUtils.getAppContext();

        final CheckBox publishBox = new CheckBox(context);
        publishBox.setText(DataSyncUtils.getLocalizedString(R.string.publish_to_server));

        // The first visible row supplies the callsign shown in the message, falling back to the
        // item title when it is null.
        CotHistoryItem currentItem = (CotHistoryItem) adapter.getItem(0);

        AlertDialog.Builder b = new AlertDialog.Builder(context);
        b.setTitle(DataSyncUtils.getLocalizedString(revert ? R.string.revert_confirm : R.string.update_confirm));
        b.setMessage(DataSyncUtils.getLocalizedString(revert ? R.string.revert_confirm_msg
                        : R.string.update_confirm_msg,
                currentItem != null ? currentItem.callsign : title,
                DataSyncUtils.formatTimestamp(item.time)));
        // The publish choice is offered only for older versions outside select mode; for the
        // latest row or in select mode the box is never added and stays unchecked.
        if (item != latestItem && !selectMode)
            b.setView(publishBox);
        b.setPositiveButton(DataSyncUtils.getLocalizedString(R.string.yes),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int w) {
                        CotEvent event = item.findMatchingEvent();
                        if (event == null) {
                            DataSyncUtils.showToastResource(R.string.history_import_failed);
                            return;
                        }
                        // Select mode always publishes; otherwise publishing follows the checkbox.
                        boolean save = selectMode || publishBox.isChecked();
                        if (save) {
                            // Without this permission the event is still applied locally below,
                            // only the publish step is skipped with a toast.
                            if (feed.hasPermission(2)) {
                                DataSyncUtils.getSyncConfig()
                                        .publishEvent(feed, event, item.callsign, null);
                            } else {
                                DataSyncUtils.showToastResource(R.string.edit_content_no_permission);
                            }
                        }

                        // Apply this history version locally
                        CotImporter.getInstance().queueEvent(feed.getServerUrl(), event);

                        // No need to update more than once - we're now up to
                        // date
                        readOnly = true;
                        // Redraws rows because isCurrent depends on readOnly, which has just been
                        // set.
                        if (adapter != null)
                            adapter.notifyDataSetChanged();
                        // Only a published choice closes the whole dialog; a local-only apply
                        // leaves it open on the history list.
                        if (save)
                            dismissDialog();
                    }
                });
        b.setNegativeButton(DataSyncUtils.getLocalizedString(R.string.no), null);
        b.show();
    }

    /**
     * Feed item deletions do not affect this dialog.
     */
    @Override
    public void onDeleteFeedItems(Feed feed,
            DeleteFeedItemsRequest request, List<String> guids) {
    }

    /**
     * Must be called after showDetailsDialog, because it relabels the dialog's positive button as
     * Cancel or OK.
     */
    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
        dialog.getButton(Dialog.BUTTON_POSITIVE).setText(
                DataSyncUtils.getLocalizedString(selectMode ? R.string.cancel : R.string.ok));
    }

    /**
     * Builds and shows the dialog, wires the tabs, starts listening and sends the history request;
     * the history tab stays disabled until a load succeeds or history turns out to be unsupported.
     */
    public void showDetailsDialog() {

        contentView = DataSyncUtils.inflateView(R.layout.datasync_mission_content_details);

        final View overviewTab = contentView.findViewById(R.id.overview_tab);
        overviewTabButton = contentView.findViewById(R.id.overview_tab_button);
        final View historyTab = contentView.findViewById(R.id.history_tab);
        historyTabButton = contentView.findViewById(R.id.history_tab_button);

        TextView name = (TextView) contentView.findViewById(R.id.name);
        TextView type = (TextView) contentView.findViewById(R.id.type);
        TextView uid = (TextView) contentView.findViewById(R.id.uid);
        TextView hashtags = (TextView) contentView.findViewById(R.id.hashtags);
        timestamp = (TextView) contentView.findViewById(R.id.timestamp);
        created = (TextView) contentView.findViewById(R.id.created);

        ImageView icon = (ImageView) contentView.findViewById(R.id.icon);

        View typeLayout = contentView.findViewById(R.id.type_layout);
        View hashLayout = contentView.findViewById(R.id.hash_layout);
        View localPathLayout = contentView.findViewById(R.id.local_path_layout);
        View sizeLayout = contentView.findViewById(R.id.size_layout);
        // File-only rows are hidden for a CoT item; the type row is shown again once its label is
        // set.
        typeLayout.setVisibility(View.GONE);
        hashLayout.setVisibility(View.GONE);
        localPathLayout.setVisibility(View.GONE);
        sizeLayout.setVisibility(View.GONE);

        historyList = (ListView) contentView.findViewById(R.id.history_list);
        historyListLayout = contentView.findViewById(R.id.history_list_layout);
        loader = (ProgressBar) contentView.findViewById(R.id.history_loader);
        loaderTab = (ProgressBar) contentView.findViewById(R.id.history_loader_tab);
        historyFail = (TextView) contentView.findViewById(R.id.history_fail);
        changeOptions = contentView.findViewById(R.id.change_options);
        showAll = (CheckBox) contentView.findViewById(R.id.show_all);
        showAll.setOnCheckedChangeListener(this);

        name.setText(title);
        uid.setText(feedItem.getUid());
        type.setText(DataSyncUtils.getTypeLabel(feedItem.getType()));
        typeLayout.setVisibility(View.VISIBLE);
        icon.setImageDrawable(feedItem.getIconDrawable());
        icon.setColorFilter(
                feedItem.getIconColor(),
                PorterDuff.Mode.MULTIPLY);

        // A null result leaves createdTime at -1 so the header omits the creation time.
        ChangeData di = feed.changeLog
                .i(feedItem);
        // Location and creation time are stored in fields so updateHeader can rebuild the header
        // on each ticker call.
        this.createdTime = di == null ? -1 : di.getTimestamp();
        this.location = ClientNames.getDisplayName(
                ((ChangeData) feedItem).creatorUid, feed);
        updateHeader();

        AlertDialog.Builder b = new AlertDialog.Builder(DataSyncUtils.getAppContext());
        b.setView(contentView);
        // Not cancelable, so the dialog is closed through its buttons, which all lead to dismissal
        // and thus to onDismiss cleanup.
        b.setCancelable(false);
        // Three button layouts: read-only gets OK with an explicit dismiss, downloaded gets a
        // plain OK, and any other item gets Download plus Cancel.
        if (readOnly) {
            b.setPositiveButton(DataSyncUtils.getLocalizedString(R.string.ok),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface d, int w) {
                            dismissDialog();
                        }
                    });
        } else if (((com.galdetix.android.missionapi.model.json.MapItemContent) feedItem).isDownloaded()) {
            b.setPositiveButton(DataSyncUtils.getLocalizedString(R.string.ok), null);
        } else {
            // The Download button's real handler is attached after show(), because AlertDialog
            // only returns its buttons once the dialog exists.
            b.setPositiveButton(DataSyncUtils.getLocalizedString(R.string.download), null);
            b.setNegativeButton(DataSyncUtils.getLocalizedString(R.string.cancel), null);
        }
        // Showing here makes the buttons available for the hashtag link handling and the Download
        // override below.
        dialog = b.create();
        dialog.show();

        // Hashtags displayed and links enabled
        DataSyncUtils.setLinkifiedTextWithDismiss(hashtags, ((com.galdetix.android.missionapi.model.json.MapItemContent) feedItem).getHashtagsText(),
                dialog);

        // Replacing the button's View listener also replaces the builder's automatic dismiss, so
        // the handler dismisses explicitly after requesting the item.
        if (!readOnly && !((com.galdetix.android.missionapi.model.json.MapItemContent) feedItem).isDownloaded()) {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE)
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            DataSyncUtils.getSyncManager()
                                    .requestFeedCot(feed, feedItem.getUid());
                            // Dismiss dialog.
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                        }
                    });
        }

        // Switch tabs as necessary
        overviewTabButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                overviewTabButton.setSelected(true);
                overviewTab.setVisibility(View.VISIBLE);

                historyTabButton.setSelected(false);
                historyTab.setVisibility(View.INVISIBLE);
            }
        });
        // The overview tab starts selected and the history tab disabled; showHistory or the
        // unsupported-history branch enables it.
        overviewTabButton.setSelected(true);
        historyTabButton.setEnabled(false);
        historyTabButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stays on the current tab when the feed check fails, with the true argument
                // passed to that check.
                if (!DataSyncUtils.checkFeedConnected(feed, true))
                    return;
                historyTabButton.setSelected(true);
                historyTab.setVisibility(View.VISIBLE);

                overviewTabButton.setSelected(false);
                overviewTab.setVisibility(View.INVISIBLE);
            }
        });

        // Start listening for feed request results
        DataSyncUtils.getSyncManager().addListener(this);

        // Start history request
        boolean historySupported;
        // An exception from the support check is treated as history not being supported.
        try {
            historySupported = DataSyncUtils.getSyncManager().supportsCotHistory(feed);
        } catch (NullPointerException e) {
            historySupported = false;
        }
        // Short-circuit means requestCotHistory is called only when history is supported.
        boolean sent = historySupported && DataSyncUtils.getSyncManager()
                .requestCotHistory(feed, feedItem.getUid());
        // Both failure paths show the error text inside the history tab before any result can
        // arrive.
        if (!historySupported || !sent)
            showLoadError();

        // History unsupported: enable the history tab so the error can be seen
        if (!historySupported)
            historyTabButton.setEnabled(true);

        // Set after show(), so dismissal from any button runs onDismiss and unregisters both
        // listeners.
        dialog.setOnDismissListener(this);

        // Registers for ticker calls to a(), which refresh the header; removed again in onDismiss.
        DataSyncUtils.getTicker().addListener(this);
    }

    /**
     * The flag sets the overview tab button's visibility; hiding it switches to the history tab.
     */
    public void setHistoryTabVisible(boolean visible) {
        // Shows or hides the overview tab
        overviewTabButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        // The separator is shown only while both tab buttons are visible.
        contentView.findViewById(R.id.tab_separator).setVisibility(
                overviewTabButton.getVisibility() == View.VISIBLE &&
                        historyTabButton.getVisibility() == View.VISIBLE
                        ? View.VISIBLE : View.GONE);

        // If the overview is hidden - switch to the history tab
        if (!visible)
            historyTabButton.callOnClick();
    }

    @Override
    public void onPutFeedItems(Feed feed, PutFeedItemsRequest request) {
    }

    /**
     * Handles request results that arrive through this generic callback.
     */
    @Override
    public void onFeedRequest(Feed feed, final Request request,
            RequestManager.a resultCode, Bundle resultData) {
        // Only requests whose a() equals c.g are handled here; any other request is ignored.
        if (request.a() != com.galdetix.android.http.rest.c.g)
            return;
        // Views may be gone after dismissal, so a late result only logs a warning.
        if (isDisposed()) {
            Log.w(TAG, "onError already disposed");
            return;
        }
        showLoadError();
    }

    @Override
    public void onGetFeedCot(Feed feed, GetFeedCotRequest request,
            List<CotEvent> events) {
        // Ignore
    }

    /**
     * Only the showAll checkbox filters rows, and only once an adapter exists; toggles before
     * history has loaded have no effect.
     */
    @Override
    public void onCheckedChanged(CompoundButton b, boolean checked) {
        if (adapter != null && b == showAll)
            adapter.setShowAll(checked);
    }

    /**
     * Undoes both registrations from showDetailsDialog so neither source keeps calling a dismissed
     * dialog.
     */
    @Override
    public void onDismiss(DialogInterface d) {
        DataSyncUtils.getTicker()
                .removeListener(this);
        DataSyncUtils.getSyncManager().removeListener(this);
        // Marks the dialog disposed for isDisposed checks in pending callbacks and background
        // work.
        dialog = null;
        // Clearing stops any rows built later from matching changes.
        feedChanges.clear();
    }

    /**
     * Uses getItemAtPosition so the row reflects the adapter's current filtered list.
     */
    @Override
    public void onItemClick(AdapterView<?> list, View v, int pos, long id) {
        CotHistoryItem item = (CotHistoryItem) historyList
                .getItemAtPosition(pos);
        if (item != null)
            confirmRevert(item);
    }

    @Override
    public void onRequestComplete(Request request, String feedUid,
            String feedItemId) {
        // Ignore
    }

    /**
     * Accepts only results for this feed and this item, builds rows from either a CotEvent array
     * or raw XML text, and shows them or the load error.
     */
    @Override
    public void onGetCotHistory(Feed feed,
            GetCotHistoryRequest request, final Bundle resultData) {
        // The sync manager may deliver history for other feeds or items, so both uids must match
        // request.c() and this.feed.
        if (isDisposed() || feed == null || !feed.uid.equals(this.feed.uid)
                || !FileSystemUtils.isEquals(feedItem.getUid(), request.c())) {
            Log.w(TAG, "onGetCotHistory already disposed");
            return;
        }

        Log.d(TAG, "onGetCotHistory");

        if (resultData == null) {
            showLoadError();
            return;
        }

        // The response is either a CotEvent[] or anything else, which is turned into text with
        // String.valueOf and parsed.
        final Object data = resultData.get(GetCotHistoryOperation.PARAM_RESPONSE);
        if (data == null) {
            showLoadError();
            return;
        }

        // Rows are built in a Runnable given to fz.async and the result is handed back through
        // runOnMainThread.
        fz.async(new Runnable() {
            @Override
            public void run() {
                if (isDisposed())
                    return;
                // Parse COT events from response body async
                final List<CotHistoryItem> items = new ArrayList<>();

                // Pre-parsed events
                CotEvent[] events = null;

                // Raw XML events
                String rawEvents = null;

                // A pre-parsed array keeps every event, with no MAX_EVENTS limit.
                if (data instanceof CotEvent[]) {
                    events = (CotEvent[]) data;
                    for (CotEvent event : events) {
                        items.add(new CotHistoryItem(event));
                    }
                } else {
                    // Parse the raw XML, limited to MAX_EVENTS items
                    rawEvents = String.valueOf(data);
                    // Rows are added as events are parsed; the callback returns false once 1000
                    // rows exist or the dialog is disposed.
                    GetCotHistoryOperation.parseCotEvents(rawEvents,
                            new GetCotHistoryOperation.ParseCallback() {
                                @Override
                                public boolean onEventParsed(CotEvent event) {
                                    // At MAX_EVENTS = 1000 the 1001st event is not added.
                                    if (isDisposed() || items.size() >= MAX_EVENTS)
                                        return false;
                                    items.add(new CotHistoryItem(event));
                                    return true;
                                }
                            });
                }

                // Skips sorting and posting when the dialog closed during parsing.
                if (isDisposed())
                    return;

                Log.d(TAG, "Loaded " + items.size() + " events for "
                        + feedItem.getTitle() + "["
                        + feedItem.getUid() + "]");

                // Sort changes by date descending
                Collections.sort(items, BY_TIME_DESC);

                // Final copies let the main-thread Runnable store whichever source was used.
                final CotEvent[] eventArray = events;
                final String eventStr = rawEvents;

                DataSyncUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again on the main thread, since dismissal can happen between
                        // posting and running.
                        if (isDisposed())
                            return;
                        // The source fields are set only for a non-empty result, so
                        // findMatchingEvent never searches a failed load.
                        if (!items.isEmpty()) {
                            FeedCoTDetailsDialog.this.events = eventArray;
                            FeedCoTDetailsDialog.this.rawHistory = eventStr;
                            showHistory(items);
                        } else {
                            showLoadError();
                        }
                    }
                });
            }
        });
    }

    /**
     * Called from the ticker registered in showDetailsDialog; rebuilds the header so formatted
     * times are refreshed.
     */
    public void a(CoordinatedTime oldTime, CoordinatedTime newTime) {
        updateHeader();
    }

    /**
     * Builds "location @ time": with both it reads "Alpha @ <time>", with only a location "Alpha "
     * with a trailing space, and with neither the created text is left as is.
     */
    private void updateHeader() {
        StringBuilder details = new StringBuilder();
        if (!FileSystemUtils.isEmpty(location) || createdTime != -1) {
            if (!FileSystemUtils.isEmpty(location))
                details.append(location).append(" ");
            if (createdTime != -1)
                details.append("@ ").append(DataSyncUtils.formatTimestamp(createdTime));
        }

        ChangeData itemDetails =
                (ChangeData) feedItem;
        // An empty formatted result keeps the previous timestamp text.
        String ts = DataSyncUtils.formatTimestampFromString(itemDetails.p());
        if (!FileSystemUtils.isEmpty(ts))
            timestamp.setText(ts);

        if (details.length() > 0)
            created.setText(details);
    }

    /**
     * One history row built from a CotEvent, holding its display fields, its three timestamps for
     * matching, and the feed change it was paired with, if any.
     */
    private class CotHistoryItem {

        final FeedChange feedChange;
        final long time, staleTime, startTime;
        final Drawable icon;
        final int color;
        final String sender, callsign;

        /**
         * Fills the display fields from the event's details, pairs the event with a change entry,
         * and picks the sender.
         */
        CotHistoryItem(CotEvent event) {
            CotDetail detail = event.getDetail();

            // Defaults
            String callsign = null;
            Drawable icon = null;
            // Uses the item's own icon color unless the event carries a parsable color.
            int color = feedItem.getIconColor();
            String from = null;

            // These three millisecond values must later equal a candidate event's exactly for
            // matchesEvent to accept it.
            long et = event.getTime().getMilliseconds();
            long eSt = event.getStart().getMilliseconds();
            long eSa = event.getStale().getMilliseconds();
            String type = event.getType();

            // The remaining details depend on type
            if (detail != null) {
                CotDetail contact = detail.getFirstChildByName(0, "contact");
                if (contact != null)
                    callsign = contact.getAttribute("callsign");
                // For type "b-i-v" the ConnectionEntry alias replaces any contact callsign.
                CotDetail video = detail.getFirstChildByName(0, "__video");
                if (video != null && type.equals("b-i-v")) {
                    CotDetail ce = video.getFirstChildByName(0,
                            "ConnectionEntry");
                    if (ce != null)
                        callsign = ce.getAttribute("alias");
                }
                // Precedence is color@argb, then color@value, then strokeColor@value; an
                // unparsable value counts as absent.
                Integer c = parseColor(detail, "color", "argb");
                Integer c2 = parseColor(detail, "color", "value");
                Integer c3 = parseColor(detail, "strokeColor", "value");
                if (c == null)
                    c = c2;
                if (c == null)
                    c = c3;
                if (c != null)
                    color = c;

                // The icon URI comes from the type plus an optional usericon iconsetpath; nothing
                // is loaded when it is empty.
                CotDetail userIcon = detail.getFirstChildByName(0,
                        "usericon");
                String iconPath = IconUtils.getIconUri(type,
                        userIcon != null ? userIcon.getAttribute("iconsetpath")
                                : null);
                if (!FileSystemUtils.isEmpty(iconPath))
                    icon = IconUtils.getIcon(iconPath);
                // A model child whose category and name give a non-null te.a().a(...) entry
                // replaces the icon with entry.c().
                CotDetail model = detail.getFirstChildByName(0, "model");
                if (model != null) {
                    tg entry = te.a().a(
                            model.getAttribute("category"),
                            model.getAttribute("name"));
                    if (entry != null) {
                        icon = entry.c();
                    }
                }
                // The link uid is the first sender candidate; a matched change with a content uid
                // overrides it below.
                CotDetail link = detail.getFirstChildByName(0, "link");
                if (link != null)
                    from = link.getAttribute("uid");
            }

            // Rows without a callsign show the item's title.
            if (FileSystemUtils.isEmpty(callsign))
                callsign = title;

            // Claims the first unclaimed add-change with the same type and callsign whose
            // timestamp is within 1000 ms of the event; for example an event at 10000 matches a
            // change at 10800 (800 ms apart) but not one at 11200.
            FeedChange match = null;
            for (int i = 0; i < feedChanges.size(); i++) {
                FeedChange change = feedChanges.get(i);
                if (change instanceof AddContentChange) {
                    AddContentChange add = (AddContentChange) change;
                    if (Math.abs(et - ((ChangeData) change).getTimestamp()) <= 1000 &&
                            add.details != null
                            && FileSystemUtils.isEquals(add.details.type, type)
                            && FileSystemUtils.isEquals(add.details.callsign,
                                    callsign)) {
                        match = change;
                        // Removing the match from feedChanges keeps a later row from claiming the
                        // same change.
                        feedChanges.remove(i);
                        break;
                    }
                }
            }
            // Only a change with a non-empty content uid supplies the creator as sender.
            if (match != null && !FileSystemUtils.isEmpty(match.getContentUid()))
                from = ((ChangeData) match).getCreatorUid();
            String sender = ClientNames.getDisplayName(from, feed);

            // Falls back to the item creator's display name when no sender name resolves.
            if (FileSystemUtils.isEmpty(sender))
                sender = ClientNames.getDisplayName(
                        ((ChangeData) feedItem).creatorUid, feed);

            // Type and medevac overrides run after matching, so matching uses the callsign found
            // in the details.
            if (type.equals("b-t-f"))
                callsign = DataSyncUtils.getLocalizedString(AppResources.Strings.chat_message);

            String medevacTitle = null;
            if (type.equals("b-r-f-h-c") && detail != null) {
                CotDetail medevac = detail.getFirstChildByName(0, "_medevac_");
                if (medevac != null) {
                    medevacTitle = medevac.getAttribute("title");
                    if (!FileSystemUtils.isEmpty(medevacTitle))
                        callsign = medevacTitle;
                }
            }

            this.callsign = callsign;
            this.sender = sender;
            this.icon = icon;
            this.feedChange = match;
            // Forces full opacity while keeping the RGB bits: 0x80FF0000 masks to 0x00FF0000, and
            // subtracting 0x1000000 gives 0xFFFF0000.
            this.color = (color & 0x00FFFFFF) - 0x1000000;
            this.time = et;
            this.startTime = eSt;
            this.staleTime = eSa;
        }

        /**
         * Equality is exact to the millisecond on event, start and stale times, and the event must
         * be valid.
         */
        private boolean matchesEvent(CotEvent event) {
            return event != null && event.isValid() && time == event
                    .getTime().getMilliseconds() &&
                    startTime == event.getStart().getMilliseconds() &&
                    staleTime == event.getStale().getMilliseconds();
        }

        /**
         * Finds the CotEvent for this row in whichever source the last load kept; null when
         * neither holds a match.
         */
        private CotEvent findMatchingEvent() {
            if (events != null) {
                for (CotEvent event : events)
                    if (matchesEvent(event))
                        return event;
            } else if (rawHistory != null) {

                // The time is searched as text, with a ".000Z" suffix shortened to "Z", for
                // example "12:00:00.000Z" becomes "12:00:00Z".
                String time = new CoordinatedTime(this.time).toString();
                if (time.endsWith(".000Z"))
                    time = time.replace(".000Z", "Z");

                // Each hit is widened to the enclosing "<event " ... "</event>" block, parsed and
                // checked; the loop ends when indexOf returns -1.
                for (int pos = 0; pos > -1;) {
                    pos = rawHistory.indexOf(time, pos);
                    if (pos > -1) {
                        int start = rawHistory.lastIndexOf("<event ", pos);
                        int end = rawHistory.indexOf("</event>", pos);
                        // Advances past the hit before parsing so a candidate that fails to match
                        // does not repeat the same search.
                        pos += time.length();
                        if (start > -1 && end > -1) {
                            // end + 8 includes the 8 characters of "</event>"; for start 100 and
                            // end 400 the substring is 100 to 408.
                            CotEvent event = CotEvent.parse(rawHistory
                                    .substring(start, end + 8));
                            if (matchesEvent(event))
                                return event;
                        }
                    }
                }
            }
            return null;
        }

        /**
         * Returns null when the child is missing or its attribute cannot be parsed as a decimal
         * int, since any exception is caught.
         */
        private Integer parseColor(CotDetail detail, String tag,
                String attr) {
            detail = detail.getFirstChildByName(0, tag);
            if (detail != null) {
                try {
                    return Integer.parseInt(detail.getAttribute(attr));
                } catch (Exception ignore) {
                }
            }
            return null;
        }

        /**
         * True only once the item is read-only and this row's time equals the item's timestamp;
         * such rows are highlighted and cannot be chosen.
         */
        boolean isCurrent() {
            // Same timestamp as the feed item, which is already up to date
            return ((ChangeData) feedItem).getTimestamp() == time && readOnly;
        }
    }

    /**
     * Keeps every row in allItems and shows either all rows or only those paired with a feed
     * change.
     */
    private class CotHistoryAdapter extends BaseAdapter {

        private final List<CotHistoryItem> allItems;
        private final List<CotHistoryItem> visibleItems = new ArrayList<>();
        /**
         * Starts true, so the list first shows every row.
         */
        private boolean showAllItems = true;

        CotHistoryAdapter(List<CotHistoryItem> items) {
            allItems = items;
            visibleItems.addAll(items);
        }

        /**
         * Does nothing when the value is unchanged; otherwise rebuilds visibleItems from allItems
         * in sorted order.
         */
        void setShowAll(boolean showAll) {
            if (showAllItems != showAll) {
                showAllItems = showAll;

                visibleItems.clear();
                if (showAllItems) {
                    visibleItems.addAll(allItems);
                } else {
                    for (CotHistoryItem item : allItems) {
                        if (item.feedChange != null)
                            visibleItems.add(item);
                    }
                }

                notifyDataSetChanged();
            }
        }

        @Override
        public int getCount() {
            return visibleItems.size();
        }

        @Override
        public Object getItem(int position) {
            return visibleItems.get(position);
        }

        /**
         * Row ids are not used, so all return 0.
         */
        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Reuses rows through a ViewHolder, so every field is set on each call to clear values
         * from the row's earlier use.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = DataSyncUtils.inflateViewInGroup(R.layout.datasync_cot_history_row, parent);
                viewHolder = new ViewHolder();
                viewHolder.icon = (ImageView) convertView.findViewById(R.id.icon);
                viewHolder.name = (TextView) convertView.findViewById(R.id.name);
                viewHolder.timestamp = (TextView) convertView.findViewById(R.id.timestamp);
                viewHolder.latest = (TextView) convertView.findViewById(R.id.latest);
                viewHolder.published = (ImageView) convertView.findViewById(R.id.published);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // getItem reads visibleItems, so positions follow the current filter.
            CotHistoryItem item = (CotHistoryItem) getItem(position);
            if (item == null)
                return convertView;

            viewHolder.name.setText(item.callsign);

            String sender = item.sender;
            // Rows without a sender name show the localized generic user label before the time.
            if (FileSystemUtils.isEmpty(sender))
                sender = DataSyncUtils.getLocalizedString(R.string.user);

            String time = sender + " " + DataSyncUtils.formatTimestamp(item.time);
            viewHolder.timestamp.setText(time);

            if (item.icon != null) {
                viewHolder.icon.setVisibility(View.VISIBLE);
                viewHolder.icon.setImageDrawable(item.icon);
                viewHolder.icon.setColorFilter(
                        item.color, PorterDuff.Mode.MULTIPLY);
            } else {
                // INVISIBLE keeps the icon's space so names stay aligned; the image is cleared so
                // a recycled row shows no stale icon.
                viewHolder.icon.setVisibility(View.INVISIBLE);
                viewHolder.icon.setImageBitmap(null);
            }

            viewHolder.latest.setVisibility(
                    item == latestItem ? View.VISIBLE : View.GONE);
            // The published marker is shown only while some rows lack a change, since otherwise
            // every row would carry it.
            viewHolder.published.setVisibility(
                    !allInFeed && item.feedChange != null ? View.VISIBLE
                            : View.GONE);
            // The current version gets an opaque gray background; 0 makes other rows transparent,
            // resetting recycled rows.
            convertView.setBackgroundColor(item.isCurrent() ? 0xFF555555
                    : 0);

            return convertView;
        }

        /**
         * Caches the row's child views so they are looked up once per inflated row.
         */
        private class ViewHolder {
            ImageView icon;
            TextView name;
            TextView timestamp;
            TextView latest;
            ImageView published;
        }
    }
}
