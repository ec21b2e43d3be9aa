/*
 * Collects conflicting feed changes, lets the user pick for each one whether the online change or
 * the queued offline requests win, and applies the picks. addConflicts merges a FeedChangeMap into
 * the shared conflicts map, defaults every new entry to online and then redraws on the main
 * thread. showDialog builds the dialog once, and updateConflictView fills it from currentChange.
 * The checkbox and button callbacks change resolutions and currentChange, and Done hands
 * everything to applyResolutions. Both maps and currentChange are guarded by the instance lock,
 * while the widgets are touched outside it.
 */
package talvator.datasync;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;

import atak.core.akb;
import atak.core.ta;

import com.galdetix.android.datasync.net.offline.conflict.ResolveConflictView;
import com.galdetix.android.missionapi.model.json.Feed;
import com.galdetix.android.missionapi.model.json.FeedChange;
import com.galdetix.coremap.filesystem.FileSystemUtils;
import com.galdetix.coremap.maps.time.CoordinatedTime;

import com.galdetix.android.datasync.plugin.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConflictDialogController implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener, DialogInterface.OnShowListener,
        DialogInterface.OnDismissListener, ta, akb {
    /**
     * Maps each conflicting change to the offline requests that clash with it. Its keys are
     * navigated in order with headMap, higherKey and lowerKey.
     */
    private final FeedChangeMap conflicts = new FeedChangeMap();
    /**
     * TRUE keeps the online change for a key; any other value keeps the offline requests.
     */
    private final Map<FeedChange, Boolean> resolutions = new HashMap<>();
    private final FeedRepository feedRepository;
    private AlertDialog dialog;
    private TextView messageText;
    private ResolveConflictView onlineView, offlineView;
    private Button nextButton, previousButton, doneButton;
    /**
     * The key shown in the dialog; when it is null, updateConflictView falls back to the first
     * key.
     */
    private FeedChange currentChange;
    public ConflictDialogController(FeedRepository feedRepository) {
        this.feedRepository = feedRepository;
    }
    /**
     * Snapshots and empties both maps under the lock, so conflicts arriving during the work below
     * start a fresh round. It then acts on the copies without holding the lock and finally closes
     * the dialog.
     */
    private void applyResolutions() {
        Map<FeedChange, Boolean> res;
        FeedChangeMap conflictsCopy = new FeedChangeMap();
        synchronized (this) {
            res = new HashMap<>(resolutions);
            conflictsCopy.putAll(conflicts);
            conflicts.clear();
            resolutions.clear();
            currentChange = null;
        }
        // With nothing to apply, it returns before dismissDialog, so the dialog is left as it is.
        if (conflictsCopy.isEmpty())
            return;
        // Keeping the online version drops the queued offline requests,
        // otherwise the offline requests are handed back to their feed
        FeedIndex offlineItems = new FeedIndex();
        List<ContentRequest> onlineItems = new ArrayList<>();
        // With change A resolved TRUE and B resolved FALSE, A's requests join onlineItems and B's
        // go into offlineItems. A change whose request list is empty or missing is skipped.
        for (Map.Entry<FeedChange, Boolean> entry : res.entrySet()) {
            FeedChange change = entry.getKey();
            List<ContentRequest> cs = conflictsCopy.get(change);
            if (FileSystemUtils.isEmpty(cs))
                continue;
            Boolean r = entry.getValue();
            if (r == Boolean.TRUE)
                onlineItems.addAll(cs);
            else
                offlineItems.addItems(cs);
        }
        OfflinePublisher.getInstance().removeAll(onlineItems);
        if (!offlineItems.isEmpty()) {
            for (String key : offlineItems.keySet()) {
                OfflineFeedHandler feedHandler = feedRepository
                        .getFeedState(key);
                // Requests for a feed with no handler are not handed back anywhere, because the
                // conflicts were already cleared above.
                if (feedHandler == null)
                    continue;
                feedHandler.updateRequests(offlineItems
                        .getItems(key));
            }
        }
        dismissDialog();
    }
    /**
     * Reads the current key, its position and its resolution under the lock, then updates the
     * widgets outside it. It returns early before showDialog has built the dialog, or when there
     * is nothing to show.
     */
    private void updateConflictView() {
        if (dialog == null)
            return;
        List<ContentRequest> curr;
        FeedChange change;
        int index, count;
        boolean online;
        synchronized (this) {
            if (conflicts.isEmpty())
                return;
            if (currentChange != null)
                curr = conflicts.get(currentChange);
            else
                curr = null;
            if (curr == null) {
                currentChange = conflicts.firstKey();
                curr = conflicts.get(currentChange);
            }
            change = currentChange;

            // headMap size is the zero-based position of the key. With three conflicts and the
            // second one current, the title receives 2 and 3.
            index = conflicts.headMap(change).size();
            count = conflicts.size();
            online = resolutions.get(change) == Boolean.TRUE;
        }
        if (change == null || FileSystemUtils.isEmpty(curr))
            return;
        // The offline side and the feed name come only from the first request queued for this
        // change.
        ContentRequest offlineChange = curr.get(0);
        OfflineFeedHandler handler = feedRepository
                .getFeedState(offlineChange.feed);
        // The view is left as is when the request's feed no longer has a handler.
        if (handler == null)
            return;
        Feed feed = handler.getFeed();
        // With a single conflict there is nothing to step to, so Next and Previous are hidden.
        if (nextButton != null)
            nextButton.setVisibility(count == 1 ? View.GONE : View.VISIBLE);
        if (previousButton != null)
            previousButton.setVisibility(count == 1 ? View.GONE : View.VISIBLE);
        dialog.setTitle(DataSyncUtils.getLocalizedString(
                R.string.resolve_conflict_title, index + 1, count));
        messageText.setText(Html
                .fromHtml(DataSyncUtils.getLocalizedString(
                        R.string.resolve_conflict_msg,
                        "<font color=\"#FFFFFF\">" + feed.getName()
                                + "</font>")));
        // The two views are checked opposite to each other to mirror the stored resolution.
        onlineView.setParams(change);
        onlineView.setChecked(online);
        offlineView.setParams(offlineChange.change);
        offlineView.setChecked(!online);
    }
    /**
     * Every added change starts resolved to the online version. A key that is already present is
     * overwritten, which resets its earlier choice to online.
     */
    public synchronized void addConflicts(FeedChangeMap changes) {
        conflicts.putAll(changes);
        for (FeedChange change : changes.keySet())
            resolutions.put(change, Boolean.TRUE);
        // The widgets are updated from a runnable posted to the main thread, which runs outside
        // this lock.
        DataSyncUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                updateConflictView();
            }
        });
    }
    public void dismissDialog() {
        if (dialog != null)
            dialog.dismiss();
    }
    @Override
    public synchronized void dispose() {
        dismissDialog();
        conflicts.clear();
        resolutions.clear();
    }
    /**
     * Does nothing while no conflict is pending. Otherwise it builds the dialog on first use and
     * reuses it afterwards.
     */
    public void showDialog() {
        synchronized (this) {
            if (conflicts.isEmpty())
                return;
        }
        if (dialog == null) {
            View view = DataSyncUtils.inflateView(R.layout.resolve_conflict_dialog);
            messageText = view.findViewById(R.id.resolve_msg);
            onlineView = view.findViewById(R.id.online_change);
            onlineView.setOnCheckedChangedListener(this);
            offlineView = view.findViewById(R.id.offline_change);
            offlineView.setOnCheckedChangedListener(this);
            DialogBuilder builder = new DialogBuilder();
            // The dialog is built not cancelable; the code closes it through dismissDialog, which
            // is called from applyResolutions and dispose.
            builder.setCancelable(false);
            builder.setTitleFormat(R.string.resolve_conflict_title, 0, 0);
            builder.setView(view);
            // The buttons get null listeners here and the real ones are set on the button views
            // after show. getButton returns null before the dialog is shown, and a listener set on
            // the view replaces the handler that would otherwise close the dialog on every press.
            builder.setPositiveButton(R.string.next, null);
            builder.setNeutralButton(R.string.done, null);
            builder.setNegativeButton(R.string.previous, null);
            dialog = builder.create();
            dialog.setOnShowListener(this);
            dialog.setOnDismissListener(this);
        }
        if (!dialog.isShowing()) {
            dialog.show();
            nextButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
            nextButton.setOnClickListener(this);
            doneButton = dialog.getButton(DialogInterface.BUTTON_NEUTRAL);
            doneButton.setOnClickListener(this);
            previousButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
            previousButton.setOnClickListener(this);
        }
        updateConflictView();
    }
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (!isChecked)
            return;
        Object tag = buttonView.getTag();
        boolean r;
        if (tag == onlineView) {
            offlineView.setChecked(false);
            r = true;
        } else if (tag == offlineView) {
            onlineView.setChecked(false);
            r = false;
        } else
            r = true;
        // The choice is stored for whichever key is current when the event arrives; with no
        // current key it is discarded.
        synchronized (this) {
            FeedChange change = currentChange;
            if (change != null)
                resolutions.put(change, r);
        }
    }
    @Override
    public void onClick(View v) {
        if (doneButton == v) {
            applyResolutions();
            return;
        }
        boolean next = v == nextButton;
        synchronized (this) {
            FeedChange change = currentChange;
            if (change == null)
                return;
            int index = conflicts.headMap(change).size();
            if (next) {
                if (index == conflicts.size())
                    currentChange = conflicts.firstKey();
                else
                    currentChange = conflicts.higherKey(currentChange);
            } else {
                // Previous wraps around: from position 0 it goes to the last key, so with keys A,
                // B and C, pressing it on A shows C.
                if (index == 0)
                    currentChange = conflicts.lastKey();
                else
                    currentChange = conflicts.lowerKey(currentChange);
            }
        }
        updateConflictView();
    }
    @Override
    public void onDismiss(DialogInterface dialog) {
        DataSyncUtils.getTicker().b(this);
    }
    @Override
    public void onShow(DialogInterface dialog) {
        DataSyncUtils.getTicker().a(this);
    }
    /**
     * Ignores both times and redraws the current conflict.
     */
    public void a(CoordinatedTime oldTime, CoordinatedTime tick) {
        updateConflictView();
    }
}
