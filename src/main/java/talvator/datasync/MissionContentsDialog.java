/*
 * Collects pairs of feed and content item and lists them in an alert dialog with OK, "don't
 * remind" and No buttons. Each button empties the pending set and hands what it held to the
 * ContentsListener. addFeeds fills the map from any thread. A background task built around
 * adapter.reload takes a sorted snapshot of the map and passes it to the adapter's list. show
 * builds the dialog on the main looper thread and calls itself there when it is invoked from
 * another thread. After a dismiss, a thread waits one second and shows the dialog again if entries
 * are still pending. After dispose, nothing is shown again.
 */
package talvator.datasync;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import atak.core.akb;
import atak.core.anw;

import com.galdetix.android.datasync.plugin.R;
import com.galdetix.android.maps.MapView;
import com.galdetix.android.missionapi.model.json.Feed;
import com.galdetix.coremap.filesystem.FileSystemUtils;
import com.galdetix.coremap.locale.LocaleUtil;
import com.galdetix.coremap.log.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MissionContentsDialog implements
        DialogInterface.OnDismissListener,
        DialogInterface.OnClickListener,
        akb {

    private static final String TAG = "MissionContentsDialog";

    /**
     * Each callback receives the entries that were pending when its button was pressed; by then
     * the pending map has already been cleared.
     */
    public interface ContentsListener {

        void onDontRemind(List<FeedEntry> content);

        void onCancel(List<FeedEntry> content);

        void onConfirm(List<FeedEntry> content);
    }

    /**
     * viewContext comes from the map view and is cast to Activity in show; appContext is used only
     * to resolve string resources.
     */
    private final Context viewContext, appContext;
    /**
     * Keyed by FeedEntry.getKey, so adding the same item for the same feed twice keeps one entry,
     * the later one. Every access synchronizes on the map itself.
     */
    private final Map<String, FeedEntry> pending;
    private TextView messageView;
    private String message;
    private String title;
    private Drawable icon;
    private AlertDialog dialog;
    private boolean cancelable = false;
    /**
     * volatile because addFeeds, show and the dismiss thread can run off the UI thread; once it is
     * set, addFeeds and show return early.
     */
    private volatile boolean disposed;
    private final ContentAdapter adapter;
    private DialogInterface.OnClickListener clickListener;
    /**
     * The runnable reloads the adapter only while a dialog exists, then sleeps 100 ms; an
     * interrupt cuts the sleep short and is ignored.
     */
    private final anw refreshTask = new anw(
            "MissionContentsDialog-Refresh", new Runnable() {
                @Override
                public void run() {
                    if (dialog != null) {
                        adapter.reload();
                    }
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException ie) {
                    }
                }
            });

    private ContentsListener listener;

    public MissionContentsDialog(final MapView mapView, final Context context) {
        viewContext = mapView.getContext();
        appContext = context;
        pending = new HashMap<>();
        adapter = new ContentAdapter();
    }

    @Override
    public void dispose() {
        this.disposed = true;
        if (dialog != null) {
            dialog.dismiss();
        }
        refreshTask.dispose();
    }

    public void addFeeds(final List<Feed> feeds, final ChangeData item) {
        // Does nothing after dispose, for a null item, or when FileSystemUtils.isEmpty reports the
        // feed list empty.
        if (disposed || item == null || FileSystemUtils.isEmpty(feeds))
            return;
        synchronized (pending) {
            for (Feed f : feeds) {
                // Skips null or invalid feeds, feeds not subscribed on the server, and feeds for
                // which hasPermission(2) is false.
                if (f == null || !f.isValid() || !f.isSubscribedOnServer()
                        || !f.hasPermission(2))
                    continue;
                FeedEntry fe = new FeedEntry(f, item);
                pending.put(fe.getKey(), fe);
            }
        }
        refreshTask.a();
    }

    public AlertDialog getDialog() {
        return dialog;
    }

    public void setListener(final ContentsListener listener) {
        this.listener = listener;
    }

    public void setCancelable(final boolean cancelable) {
        this.cancelable = cancelable;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
        // A dialog that is already built is updated at once; otherwise the stored icon is applied
        // when show builds one. setMessage and setTitle follow the same pattern.
        if (dialog != null) {
            dialog.setIcon(icon);
        }
    }

    public void setMessage(int stringId) {
        this.message = appContext.getString(stringId);
        if (messageView != null) {
            messageView.setText(this.message);
        }
    }

    public void setClickListener(DialogInterface.OnClickListener listener) {
        this.clickListener = listener;
    }

    public void setTitle(int stringId) {
        this.title = appContext.getString(stringId);
        if (dialog != null) {
            dialog.setTitle(this.title);
        }
    }

    public void show() {
        if (disposed)
            return;
        // Off the main thread, show is re-invoked on the UI thread through the Activity and then
        // applies cancelable to the dialog that call created; a viewContext that is not an
        // Activity makes the cast throw.
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            ((Activity) viewContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    show();
                    Dialog d = getDialog();
                    if (d != null)
                        d.setCancelable(cancelable);
                }
            });
            return;
        }
        // With nothing pending, no dialog is built and an existing one is left as it is.
        synchronized (pending) {
            if (pending.isEmpty()) {
                return;
            }
        }
        // The dialog is built once and reused until onDismiss sets the field back to null.
        if (dialog == null) {
            final View innerView = DataSyncUtils
                    .inflateView(R.layout.content_dialog);
            messageView = innerView.findViewById(R.id.msg);
            ((android.widget.ListView) innerView.findViewById(
                    R.id.content_list))
                            .setAdapter(adapter);
            DialogBuilder builder = new DialogBuilder();
            if (this.title != null) {
                builder.setTitle(this.title);
            }
            if (this.icon != null) {
                builder.setIcon(this.icon);
            }
            builder.setView(innerView);
            builder.setPositiveButton(R.string.ok, this);
            builder.setNeutralButton(R.string.dont_remind, this);
            builder.setNegativeButton(R.string.no, this);
            builder.setCancelable(cancelable);
            dialog = builder.show();
            dialog.setOnDismissListener(this);

            // These View listeners replace AlertDialog's default button handling, which would
            // otherwise call the DialogInterface listener and dismiss. For that reason each
            // handler here dismisses explicitly.
            dialog.getButton(DialogInterface.BUTTON_POSITIVE)
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Copying and clearing happen together under the lock, so an entry
                            // added during the click falls into the next round instead of being
                            // delivered twice.
                            final List<FeedEntry> entries = new ArrayList<>();
                            synchronized (pending) {
                                entries.addAll(pending.values());
                                pending.clear();
                            }
                            MissionContentsDialog.this.onClick(dialog,
                                    DialogInterface.BUTTON_POSITIVE);
                            if (listener != null) {
                                listener.onConfirm(entries);
                            }
                            dialog.dismiss();
                        }
                    });

            // Empties the pending set the same way, but reports it through onDontRemind.
            dialog.getButton(DialogInterface.BUTTON_NEUTRAL)
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            final List<FeedEntry> entries = new ArrayList<>();
                            synchronized (pending) {
                                entries.addAll(pending.values());
                                pending.clear();
                            }
                            if (listener != null) {
                                listener.onDontRemind(entries);
                            }
                            dialog.dismiss();
                        }
                    });

            // Empties the pending set the same way, but reports it through onCancel.
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE)
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            final List<FeedEntry> entries = new ArrayList<>();
                            synchronized (pending) {
                                entries.addAll(pending.values());
                                pending.clear();
                            }
                            if (listener != null) {
                                listener.onCancel(entries);
                            }
                            dialog.dismiss();
                        }
                    });

        }
        // The stored message is applied here because messageView exists only after the layout has
        // been inflated.
        if (this.message != null) {
            messageView.setText(this.message);
        }
        refreshTask.a();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Clears the displayed rows and drops the dialog reference, so the next show builds a
        // fresh dialog.
        adapter.clear();
        this.dialog = null;
        // After a 1000 ms pause, any entries still pending cause the dialog to be shown again.
        // These can be entries added after a button emptied the map, or entries left over when the
        // dialog was cancelled without a button.
        final Thread awaitingConnection = new Thread() {
            @Override
            public void run() {
                try {
                    Thread.sleep(1000);
                } catch (Exception ignore) {
                }
                synchronized (pending) {
                    if (pending.isEmpty())
                        return;
                    Log.d(TAG, String.format(LocaleUtil.US,
                            "found %d pending requests", pending.size()));
                    DataSyncUtils.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            show();
                        }
                    });
                }
            }
        };
        awaitingConnection.start();
    }

    /**
     * Orders rows by item title, then by feed name; for example ("Alpha","Feed C") comes after
     * ("Alpha","Feed B") and before ("Bravo","Feed A").
     */
    private static final Comparator<FeedEntry> itemOrder = new Comparator<FeedEntry>() {
        @Override
        public int compare(FeedEntry t1, FeedEntry t2) {
            int retval = t1.getName().compareTo(t2.getName());
            if (retval != 0)
                return retval;
            return t1.getSubtitle().compareTo(t2.getSubtitle());
        }
    };

    private class ContentAdapter extends BaseAdapter implements
            View.OnClickListener {

        /**
         * The rows currently displayed: a sorted copy of pending that reload replaces as a whole,
         * and that row dismissals edit in place.
         */
        private final List<FeedEntry> entries;

        ContentAdapter() {
            entries = new ArrayList<>();
        }

        void clear() {
            entries.clear();
            notifyDataSetChanged();
        }

        public FeedEntry getItem(int index) {
            return entries.get(index);
        }

        /**
         * The snapshot and the sort are done on the calling thread; only the swap into entries and
         * notifyDataSetChanged are handed to DataSyncUtils.postRunnable.
         */
        void reload() {
            final List<FeedEntry> snapshot;
            synchronized (pending) {
                snapshot = new ArrayList<>(pending.values());
            }
            Collections.sort(snapshot, itemOrder);
            DataSyncUtils.postRunnable(new Runnable() {
                @Override
                public void run() {
                    entries.clear();
                    entries.addAll(snapshot);
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getCount() {
            return entries.size();
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A recycled row is reused when it carries a RowHolder tag; otherwise a new row is
            // inflated and its views are cached in a holder.
            RowHolder row = null;
            View view = convertView;
            if (view != null) {
                row = (RowHolder) view.getTag();
            }
            if (row == null) {
                view = DataSyncUtils.inflateViewInGroup(
                        R.layout.content_dialog_row, parent);
                row = new RowHolder();
                row.icon = view.findViewById(R.id.icon);
                row.name = view.findViewById(R.id.name);
                row.mission = view.findViewById(R.id.mission);
                row.dismiss = view.findViewById(R.id.dismiss);
                row.dismiss.setOnClickListener(this);
                view.setTag(row);
            }

            FeedEntry entry = getItem(position);
            ChangeData content = entry.item;
            // A null icon leaves whatever drawable the recycled row already shows, while the
            // colour filter is applied in every case.
            Drawable icon = content.getIconDrawable();
            if (icon != null) {
                row.icon.setImageDrawable(icon);
            }
            row.icon.setColorFilter(content.getIconColor(),
                    PorterDuff.Mode.MULTIPLY);
            row.name.setText(content.getTitle());
            row.mission.setText(entry.getSubtitle());
            // The entry is stored on the dismiss button so that onClick knows which row to drop.
            row.dismiss.setTag(entry);

            return view;
        }

        @Override
        public void onClick(View view) {
            // Clicks on views that carry no FeedEntry tag are ignored.
            if (!(view.getTag() instanceof FeedEntry)) {
                return;
            }
            FeedEntry tag = (FeedEntry) view.getTag();
            synchronized (pending) {
                // The entry is removed from both pending and the displayed list. Removing the last
                // row dismisses the dialog without calling the listener.
                pending.remove(tag.getKey());
            }
            entries.remove(tag);
            notifyDataSetChanged();
            if (entries.isEmpty() && dialog != null) {
                dialog.dismiss();
            }
        }
    }

    private static class RowHolder {
        ImageView icon;
        TextView name;
        TextView mission;
        Button dismiss;
    }

    /**
     * Pairs a feed with one content item. The key joins the feed UID and the item UID with a dot,
     * so feed "f1" and item "c7" give "f1.c7".
     */
    public static class FeedEntry {
        public final Feed feed;
        public final ChangeData item;

        FeedEntry(final Feed f, final ChangeData i) {
            this.feed = f;
            this.item = i;
        }

        String getSubtitle() {
            return feed.getName();
        }

        String getName() {
            return ((ChangeData) item).getTitle();
        }

        String getKey() {
            return feed.getUid() + "."
                    + ((ChangeData) item).getUid();
        }
    }
}
