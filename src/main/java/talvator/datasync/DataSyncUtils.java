/*
 * Static helpers for a data-sync plugin that sits on a host map view. They cover time and size
 * formatting, server and feed lookups with connection checks, dialogs and toasts, map item
 * resolution, thumbnails, CoT type labels, and intents for the hierarchy, timeline and gallery
 * views. initialize must run first, because most methods read the static contexts, map view and
 * map component that it stores. Server and feed helpers go through the map component's mission
 * overlay to reach the server manager. UI work is sent to the main thread by posting to the map
 * view.
 */
package talvator.datasync;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import atak.core.anw;
import atak.core.fc;
import atak.core.mq;
import atak.core.tb;
import atak.core.ud;
import atak.core.vl;

import com.galdetix.android.cotdetails.CoTInfoView;
import com.galdetix.android.datasync.DataSyncMapComponent;
import com.galdetix.android.datasync.plugin.DataSyncTool;
import com.galdetix.android.datasync.plugin.R;
import com.galdetix.android.datasync.receiver.DataSyncReceiver;
import com.galdetix.android.filesystem.ResourceFile;
import com.galdetix.android.ipc.AtakBroadcast;
import com.galdetix.android.maps.MapView;
import com.galdetix.android.maps.am;
import com.galdetix.android.maps.ar;
import com.galdetix.android.maps.ay;
import com.galdetix.android.maps.be;
import com.galdetix.android.missionapi.model.json.FileContent;
import com.galdetix.android.missionapi.model.json.MapItemContent;
import com.galdetix.android.missionapi.model.json.Feed;
import com.galdetix.android.statesaver.StateSaver;
import com.galdetix.android.util.ao;
import com.galdetix.app.SettingsActivity;
import com.galdetix.app.preferences.NetworkConnectionPreferenceFragment;
import com.galdetix.comms.CommsMapComponent;
import com.galdetix.coremap.cot.event.CotDetail;
import com.galdetix.coremap.cot.event.CotEvent;
import com.galdetix.coremap.filesystem.FileSystemUtils;
import com.galdetix.coremap.locale.LocaleUtil;
import com.galdetix.coremap.log.Log;
import com.galdetix.coremap.maps.coords.GeoPoint;
import com.galdetix.coremap.maps.time.CoordinatedTime;
import com.galdetix.database.CursorIface;

import gov.tak.api.video.ConnectionEntry;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.sanselan.formats.tiff.TiffImageMetadata;
import org.apache.sanselan.formats.tiff.constants.TiffConstants;

/**
 * Utility methods and references
 */
public class DataSyncUtils {

    /**
     * Log tag that every Log call in this class uses.
     */
    private static final String TAG = "DataSyncUtils";

    /**
     * Context of the host map view. Toasts, app strings, bitmap resources and the CoT type
     * fallback label all use it, and isPortrait casts it to Activity.
     */
    public static Context viewContext;
    /**
     * Plugin context. Plugin strings, drawables and the layout inflater resolve against it, so
     * plugin resource ids must be used with it rather than with viewContext.
     */
    public static Context pluginContext;
    /**
     * Host map view. It is the handler that postRunnable posts to, and the default parent when
     * views are inflated.
     */
    public static MapView mapView;
    /**
     * Map component stored by initialize. getSyncService, getReceiver, getSyncManager,
     * getServerManager and getSyncConfig all go through it, so calling them earlier throws a
     * NullPointerException.
     */
    public static DataSyncMapComponent mapComponent;
    /**
     * Built from the plugin context so that inflated layouts resolve plugin resources.
     */
    private static LayoutInflater inflater;
    /**
     * Created in initialize with an interval argument of 1000 and handed out by getTicker.
     */
    private static tb ticker;
    /**
     * Created in initialize with an interval argument of 60000 and handed out by
     * getLayoutListeners.
     */
    private static tb layoutListeners;
    /**
     * The network settings dialog currently shown, or null. It lets showNetworkSettingsDialog keep
     * a second copy from stacking on top of a visible one.
     */
    private static AlertDialog networkSettingsDialog;
    /**
     * Cache of CoT type to label, filled on the first getTypeLabel call and read on every call
     * after that.
     */
    private static final Map<String, String> typeLabels = new HashMap<>();

    /**
     * Wraps the refresh broadcast in an anw named "notify-om". triggerNotify starts it through
     * anw.a rather than calling run directly.
     */
    private static anw notifyRunnable = new anw("notify-om", new Runnable() {
        @Override
        public void run() {
            // Refresh the overlay manager hierarchy
            final Intent onNotifyIntent = new Intent(
                    "com.galdetix.android.maps.REFRESH_HIERARCHY");
            // Broadcast through the host's AtakBroadcast so the overlay hierarchy rebuilds itself.
            AtakBroadcast.getInstance().sendBroadcast(onNotifyIntent);

            // Throttle repeated refreshes
            try {
                // Blocks whichever thread runs this task for three seconds after each broadcast. A
                // failed or interrupted sleep is ignored.
                Thread.sleep(3000);
            } catch (Exception ignore) {
            }
        }
    });

    /**
     * Must be called once before any other method here, since it fills every static reference they
     * read. Calling it again replaces all of them and creates new tb instances.
     */
    public static void initialize(
            DataSyncMapComponent dataSyncMapComponent,
            MapView mapView,
            Context plugin) {
        DataSyncUtils.mapView = mapView;
        viewContext = mapView.getContext();
        pluginContext = plugin;
        inflater = LayoutInflater.from(plugin);
        mapComponent = dataSyncMapComponent;
        // The two tb objects differ only in their interval argument, 1000 versus 60000, and both
        // are bound to the map view.
        ticker = new tb(mapView, 1000);
        layoutListeners = new tb(mapView, 60000);
    }

    /**
     * Returns the mission overlay itself, typed as DataSyncNetworkManager.
     */
    public static DataSyncNetworkManager getSyncService() {
        return mapComponent.getMissionOverlay();
    }

    /**
     * Resolves against the plugin package. getMapResourceUri is the counterpart that resolves
     * against the host map view's package.
     */
    public static String getResourceUri(int resourceId) {
        return buildResourceUri(pluginContext, resourceId);
    }

    /**
     * Receiver owned by the map component.
     */
    public static DataSyncReceiver getReceiver() {
        return mapComponent.getDataSyncReceiver();
    }

    /**
     * Returns relative text when the relative-timestamps preference is on, which is its default,
     * and absolute text otherwise. The input is in epoch milliseconds.
     */
    public static String formatTimestamp(long time) {
        // The preference is read on every call, so changing it takes effect on the next format
        // without a restart.
        if (DataSyncPreferences.getBoolean2(
                "datasyncDisplayRelativeTimestamps", true)) {
            // Reads the current time once, so the delta and the reference time passed to mq.a
            // agree. A time in the future gives a negative delta.
            final CoordinatedTime now = new CoordinatedTime();
            long delta = now.getMilliseconds() - time;
            return mq.a(now.getMilliseconds(),
                    delta, true);
        }
        // Absolute formatting, passing false as the flag to TimeUtils.formatTime.
        return TimeUtils.formatTime(time, false);
    }

    /**
     * Parses the string with TimeUtils.parseTime and formats the result the same way
     * formatTimestamp formats a long.
     */
    public static String formatTimestampFromString(String timeStr) {
        return formatTimestamp(TimeUtils.parseTime(timeStr));
    }

    /**
     * Returns an empty string rather than throwing when initialize has not run yet.
     */
    public static String getMapResourceUri(int resourceId) {
        if (mapView != null)
            return buildResourceUri(mapView.getContext(), resourceId);
        return "";
    }

    public static String buildResourceUri(Context context, int resId) {
        return "android.resource://" + context.getPackageName() + "/"
                + resId;
    }

    /**
     * Feed manager of the mission overlay, returned as a HandlerContext. formatSizeWithWarning
     * reads its large-file threshold.
     */
    public static HandlerContext getSyncManager() {
        return mapComponent.getMissionOverlay().getFeedManager();
    }

    /**
     * Looks up the contact registered under the fixed id "DataSyncMissionsList". It returns null
     * when no contact is registered there or the contact is of another type.
     */
    public static MissionsList getMissionsListContact() {
        com.galdetix.android.contact.c c = com.galdetix.android.contact.n.a()
                .b("DataSyncMissionsList");
        // Type-checked cast, so a contact of another class under the same id yields null instead
        // of a ClassCastException.
        return c instanceof MissionsList
                ? (MissionsList) c
                : null;
    }

    /**
     * Server manager of the overlay's transfer manager. Callers in this class treat a null result
     * as "no servers".
     */
    public static ServerManager getServerManager() {
        return mapComponent.getMissionOverlay().getTransferManager()
                .getServerManager();
    }

    /**
     * Turns the address into an endpoint with comms.k.b, then into a display name with
     * getEndpointName.
     */
    public static String getPeerNameForAddress(String address) {
        return getEndpointName(com.galdetix.comms.k.b(address));
    }

    /**
     * Formats the endpoint from its a() string.
     */
    public static String formatEndpoint(com.galdetix.comms.p endpoint) {
        com.galdetix.comms.k e = com.galdetix.comms.k.b(endpoint.a());
        // If comms.k.b yields nothing for that string, the raw string is shown unchanged.
        return e != null ? formatServer(e)
                : endpoint.a();
    }

    /**
     * The label is the endpoint's own toString; no other formatting is applied.
     */
    public static String formatServer(com.galdetix.comms.k endpoint) {
        return endpoint.toString();
    }

    /**
     * Returns null until initialize has run.
     */
    public static tb getTicker() {
        return ticker;
    }

    /** Told of the time once a minute, for the relative times the timeline's entries show */
    public static tb getLayoutListeners() {
        // Returns null until initialize has run.
        return layoutListeners;
    }

    /**
     * Always posts, even on the main thread, so the runnable runs on a later pass of the main loop
     * and never inside the caller.
     */
    public static void postRunnable(Runnable r) {
        postDelayedRunnable(r, 0);
    }

    /**
     * Any delay of zero or less means post with no delay. Both paths cast the map view to View to
     * reach its message queue.
     */
    public static void postDelayedRunnable(Runnable r, long delay) {
        if (delay > 0)
            ((View) mapView).postDelayed(r, delay);
        else
            ((View) mapView).post(r);
    }

    /**
     * Runs the task synchronously on the main thread; from any other thread it posts to the map
     * view and returns before the task runs.
     */
    public static void runOnMainThread(Runnable r) {
        // Checks the current thread against the main looper's thread instead of using a flag, so
        // this is correct wherever it is called from.
        if (Thread.currentThread() != Looper.getMainLooper().getThread())
            postRunnable(r);
        else
            r.run();
    }

    /**
     * Toggles the default server only when its state differs from the requested one, so a repeated
     * call with the same value does nothing. The call into CommsMapComponent is made only after
     * the change.
     */
    public static void setServerEnabled(boolean enabled) {
        String serverUid = getDefaultServerUid();
        if (serverUid != null) {
            com.galdetix.comms.p server = getPeerForServer(serverUid);
            // A missing default server or an unknown peer leaves everything unchanged.
            if (server != null && server.n() != enabled) {
                server.b(enabled);
                CommsMapComponent.c().d()
                        .c(
                                server.a(),
                                server.p());
            }
        }
    }

    /**
     * Returns the configured default server when it is connected. Otherwise it falls back to
     * whatever comms.h.r() returns, which may itself be null. Without a server manager it returns
     * null.
     */
    public static String getDefaultServerUid() {
        ServerManager mgr = getServerManager();
        if (mgr == null)
            return null;
        // Read fresh on each call, so changing the preference takes effect immediately.
        String serverUid = DataSyncPreferences.getString2(
                "datasyncDefaultServer", null);
        // Case 1: no server is configured, so it falls back.
        if (FileSystemUtils.isEmpty(serverUid)) {
            serverUid = ((com.galdetix.comms.h) mgr).r();
            Log.d(TAG, "Configured server not set, using first available: "
                    + serverUid);
        } else if (!mgr.isConnected(serverUid)) {
            // Case 2: a server is configured but not connected. It is replaced by the fallback,
            // and the fallback is logged before it is assigned.
            Log.d(TAG, "Configured server:" + serverUid
                    + " not available, using first available: "
                    + ((com.galdetix.comms.h) mgr).r());
            serverUid = ((com.galdetix.comms.h) mgr).r();
        } else {
            Log.d(TAG, "Using configured server: " + serverUid);
        }
        // Case 3, a configured and connected server, keeps its value as it is.
        return serverUid;
    }

    /**
     * Yields null both when there is no server manager and when the manager does not know the uid.
     */
    public static com.galdetix.comms.p getPeerForServer(String serverUid) {
        ServerManager mgr = getServerManager();
        return mgr != null ? mgr.getServer(serverUid) : null;
    }

    /**
     * @param serverUid Connect string of a server
     * @return Base URL of the server's web interface, or null if the server is unknown
     */
    public static String getServerUrl(String serverUid) {
        // A null uid goes straight to the manager lookup. The result follows whatever the manager
        // returns for it.
        com.galdetix.comms.p server = getPeerForServer(serverUid);
        return server != null ? server.getURL() : null;
    }

    /**
     * A null feed looks up a null uid rather than throwing.
     */
    public static com.galdetix.comms.p getFeedEndpoint(Feed feed) {
        return getPeerForServer(feed != null ? feed.serverUid : null);
    }

    /**
     * Check if the connection to the named server is established
     *
     * @param serverUid the uid of the server
     * @return true if the server is connected
     */
    public static boolean checkServerConnected(String serverUid) {
        // A missing server manager returns false without showing the dialog. An actual
        // disconnection shows the network settings dialog before returning false.
        ServerManager mgr = getServerManager();
        if (mgr == null)
            return false;
        // The uid is passed to isConnected as given, so a null uid depends on that method's
        // handling.
        if (!mgr.isConnected(serverUid)) {
            Log.w(TAG, "checkConnected server not connected");
            showNetworkSettingsDialog();
            return false;
        }
        return true;
    }

    /**
     * Same as checkFeedState with the connection check switched on.
     */
    public static boolean checkFeedConnected(Feed f, boolean strictSubscribe) {
        return checkFeedState(f, strictSubscribe, false);
    }

    /**
     * Runs three checks in a fixed order: feed present, then subscribed when strictSubscribe is
     * set, then server connected unless skipConnectionCheck is set. It reports only the first
     * failure to the user and returns false.
     */
    public static boolean checkFeedState(Feed f, boolean strictSubscribe,
            boolean skipConnectionCheck) {
        // A null feed must be handled first, since the later checks call methods on it.
        if (f == null) {
            Log.w(TAG, "checkConnected invalid manifest");
            DataSyncUtils.showToastResource(R.string.invalid_mission);
            return false;
        }
        // The toast takes the feed name as its format argument.
        if (strictSubscribe && !f.isSubscribed()) {
            Log.w(TAG, "checkConnected not subscribed");
            DataSyncUtils.showToastResource(R.string.must_join_mission, f.name);
            return false;
        }
        // Shows the same dialog that checkServerConnected uses.
        if (!skipConnectionCheck && !f.isServerConnected()) {
            Log.w(TAG, "checkConnected server not connected");
            showNetworkSettingsDialog();
            return false;
        }
        return true;
    }

    /**
     * Check the feed as {@link #checkFeedConnected} does, and that the user may change its
     * contents
     */
    public static boolean canEdit(Feed f, boolean strictSubscribe) {
        // The feed is known to be non-null after this passes, so the later isWritable call cannot
        // fail on null.
        if (!checkFeedConnected(f, strictSubscribe))
            return false;
        // Runs only for feeds that passed the connection checks. A read-only feed gets its own
        // toast.
        if (!f.isWritable()) {
            showToastResource(R.string.edit_content_no_permission);
            return false;
        }
        return true;
    }

    /**
     * Can be called from any thread; the dialog is built and shown on the main thread.
     */
    public static void showNetworkSettingsDialog() {
        // Logs a new Throwable so the log records the stack of the caller that asked for the
        // dialog.
        Log.d(TAG, "Showing network settings dialog", new Throwable());
        // Both the check on the shared field and its assignment run inside this runnable on the
        // main thread, so two callers cannot race to create dialogs.
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // A dialog that is already visible is left as it is, and the request is dropped.
                if (networkSettingsDialog != null
                        && networkSettingsDialog.isShowing())
                    return;

                // DialogBuilder takes resource ids for title, message and buttons.
                DialogBuilder b = new DialogBuilder();
                b.setTitle(R.string.network_settings_dialog_title);
                b.setMessage(R.string.network_settings_dialog_msg);
                b.setPositiveButton(R.string.settings,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                SettingsActivity.a(
                                        NetworkConnectionPreferenceFragment.class);
                            }
                        });
                b.setNegativeButton(R.string.cancel, null);
                // Stored before show so that later calls see the dialog as showing.
                networkSettingsDialog = b.create();
                // The identity check clears the field only when this very dialog is dismissed.
                // Without it, a dismissal arriving late from an older dialog could clear the
                // reference to a newer one.
                networkSettingsDialog.setOnDismissListener(
                        new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                if (networkSettingsDialog == dialog)
                                    networkSettingsDialog = null;
                            }
                        });
                // The Settings button opens the network connection preference screen; Cancel only
                // dismisses.
                networkSettingsDialog.show();
            }
        });
    }

    /**
     * Returns false when the uid resolves to no item, or to one that is not an ar. For an ar, an
     * empty filter matches; otherwise the filter must appear in the title or the callsign.
     */
    public static boolean matchesMapItemFilter(String uid, String filter) {
        // When com.galdetix.android.util.b.a(mapView, uid) is true, the item to test comes from
        // util.b.a(mapView) and not from a uid lookup.
        am mi = com.galdetix.android.util.b.a(mapView, uid)
                ? com.galdetix.android.util.b.a(mapView)
                : findMapItem(uid);
        // The instanceof test also rejects null, so the null check before it does not change the
        // result.
        if (mi == null || !(mi instanceof ar))
            return false;
        if (FileSystemUtils.isEmpty(filter))
            return true;
        // The title is tested first and the callsign, with an empty default, second; either match
        // is enough.
        ar t = (ar) mi;
        return containsIgnoreCase(t.getTitle(), filter) ||
                containsIgnoreCase(t.getMetaString("callsign", ""), filter);
    }

    /**
     * Delegates to ClientNames.lookupMapItem.
     */
    public static am findMapItem(String uid) {
        return ClientNames.lookupMapItem(uid);
    }

    public static am findAttachmentMapItem(File dataPackage) {
        File uidDir = dataPackage.getParentFile();
        // Compares File objects, which compares paths, against the directory that
        // FileSystemUtils.getItem returns for "attachments".
        if (uidDir != null
                && FileSystemUtils.getItem("attachments")
                        .equals(uidDir.getParentFile())) {
            return DataSyncUtils.findMapItem(uidDir.getName());
        } else {
            return null;
        }
    }

    /**
     * Does nothing when no tool instance exists.
     */
    public static void stopDataSyncTool() {
        DataSyncTool tool = DataSyncTool.getInstance();
        if (tool != null)
            tool.resetPosition();
    }

    /**
     * A null registry yields null; otherwise the id is looked up through ud.e.
     */
    public static ConnectionEntry findVideoConnection(String id) {
        ud registry = ud.a();
        return registry != null ? registry.e(id)
                : null;
    }

    /**
     * Try to find the corresponding chat item, map item or video connection
     *
     * @param uid Map item/contact/connection UID
     * @return Chat item, map item or ConnectionEntry
     */
    public static Object resolveMapItem(String uid) {
        // Empty input returns null before any lookup.
        if (FileSystemUtils.isEmpty(uid)) {
            return null;
        } else if (uid.startsWith("GeoChatController")) {
            // GeoChat
            String[] split = uid.split("\\.");
            // Keeps only the part after the last dot. For "GeoChatController.a.b" the lookup key
            // is "b". A chat result is returned even when null, so chat uids never fall through to
            // the video lookup.
            return com.galdetix.android.chat.b.a(viewContext)
                    .d(split[split.length - 1]);
        } else {
            // Regular map item
            am mi = findMapItem(uid);
            // A uid that is not found as a map item is tried as a video connection id next.
            if (mi != null) {
                return mi;
            }
        }

        // Then try video connections
        return findVideoConnection(uid);
    }

    /**
     * Picks the item's position according to its kind: a point item gives its point, a route its
     * first point, a be item its center. Anything else, including a route with no points, returns
     * null.
     */
    public static GeoPoint getMapItemPoint(am mi) {
        if (mi == null)
            return null;
        // The point-item check runs first, so an item that is both an ay and one of the later
        // types uses its point.
        if (mi instanceof ay)
            return ((ay) mi).getPoint();
        // The cast goes through Object because the route type and am are not related in the
        // compile-time type check.
        if ((Object) mi instanceof com.galdetix.android.routes.f) {
            com.galdetix.android.routes.f r = (com.galdetix.android.routes.f) (Object) mi;
            // A route with no points skips this branch and falls through to the be check.
            if (r.getNumPoints() > 0)
                return r.getPoint(0).get();
        }
        // Gets the be item's center, cast through Object for the same reason as the route case.
        if ((Object) mi instanceof be)
            return ((be) (Object) mi).getCenter().get();
        return null;
    }

    /**
     * Same as setLinkifiedTextWithDismiss with no dialog to dismiss.
     */
    public static void setLinkifiedText(TextView tv, String message) {
        setLinkifiedTextWithDismiss(tv, message, null);
    }

    /**
     * Take text and adds clickable spans
     *
     * @param dismiss Dialog to dismiss when a hashtag is clicked (may be null)
     */
    public static void setLinkifiedTextWithDismiss(TextView tv,
            String message,
            final AlertDialog dismiss) {
        // An empty message returns without touching the TextView, so any text already in it stays.
        if (FileSystemUtils.isEmpty(message))
            return;

        // fc.b produces the text whose URLSpans are turned into clickable spans below.
        CharSequence text = fc.b(message);
        SpannableStringBuilder items = new SpannableStringBuilder(text);
        int length = text.length();
        URLSpan[] spans = items.getSpans(0, length, URLSpan.class);
        // Each URLSpan is swapped for a ClickableSpan on the same range with the same flags, so
        // its styling stays but tapping no longer opens a URL.
        for (final URLSpan span : spans) {
            int start = items.getSpanStart(span);
            int end = items.getSpanEnd(span);
            int flags = items.getSpanFlags(span);
            final String spanText = text.subSequence(start, end).toString();

            // The span text is captured for each span before the loop moves on, so every span
            // filters by its own text.
            ClickableSpan clickable = new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    // Create and send an Intent to display the Manage Hierarchy view.
                    ArrayList<String> filteredList = new ArrayList<>();
                    // The hierarchy path is two levels: the localized hashtags node, then the
                    // lowercased span text.
                    filteredList.add(getLocalizedString(R.string.hashtags));
                    filteredList.add(spanText.toLowerCase());
                    // isRootList is set to true, together with the path list, on the
                    // MANAGE_HIERARCHY intent.
                    AtakBroadcast.getInstance().sendBroadcast(
                            new Intent("com.galdetix.android.maps.MANAGE_HIERARCHY")
                                    .putStringArrayListExtra("list_item_paths",
                                            filteredList)
                                    .putExtra("isRootList",
                                            true));
                    // Closes the hosting dialog after the broadcast, so the hierarchy view is not
                    // hidden behind it.
                    if (dismiss != null)
                        dismiss.dismiss();
                }
            };
            // Adding the new span before removing the old one keeps the original start, end and
            // flags in use for both.
            items.setSpan(clickable, start, end, flags);
            items.removeSpan(span);
        }
        tv.setText(items);
        // Without LinkMovementMethod the TextView would not route taps to the clickable spans.
        tv.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Display name for the endpoint, as returned by ao.a.
     */
    public static String getEndpointName(com.galdetix.comms.k endpoint) {
        return ao.a(endpoint);
    }

    /**
     * Build a server endpoint from a URL, using the SSL port and protocol
     * for https and TCP otherwise
     *
     * @param url Server URL
     * @return Endpoint or null if the URL is null
     */
    public static com.galdetix.comms.k getEndpointFromUrl(String url) {
        // Only null is rejected here. An unparsable URL may still give a null host, which is
        // passed into the endpoint.
        if (url == null)
            return null;
        Uri uri = Uri.parse(url);
        String host = uri.getHost();
        // Starts from the port returned for comms.o.a.a with protocol "tcp". The port always comes
        // from one of the two comms.o constants, never from the URL.
        int port = com.galdetix.comms.o.a(com.galdetix.comms.o.a.a);
        String proto;
        // Only an exact lowercase "https" scheme switches to the port for comms.o.a.b and protocol
        // "ssl"; any other scheme stays on the TCP defaults.
        if (uri.getScheme() != null && uri.getScheme().equals("https")) {
            port = com.galdetix.comms.o.a(com.galdetix.comms.o.a.b);
            proto = "ssl";
        } else {
            proto = "tcp";
        }
        return new com.galdetix.comms.k(proto, host, port);
    }

    /**
     * Multiplies by the milliseconds in one day, so 2 days gives 172800000.
     */
    public static long daysToMillis(long days) {
        return days * TimeUnit.DAYS.toMillis(1);
    }

    /**
     * Lowercases only str, so a match needs query to be lowercase already. Empty or null str gives
     * false.
     */
    private static boolean containsIgnoreCase(String str, String query) {
        return !FileSystemUtils.isEmpty(str) && str.toLowerCase()
                .contains(query);
    }

    /**
     * Get a formatted string from the plugin resources, or an empty string
     * if the plugin context isn't set
     */
    public static String getLocalizedString(int resId, Object... args) {
        // The arguments are passed to Context.getString as format arguments.
        if (pluginContext != null)
            return pluginContext.getString(resId, args);
        return "";
    }

    /**
     * @return A string of the host application's resources
     */
    public static String getAppString(int resId) {
        // Uses the host context, so resId must be a resource that context can resolve. Calling
        // before initialize throws.
        return viewContext.getString(resId);
    }

    /**
     * @return True if dialogs show a title (and icon)
     */
    public static boolean useDialogTitles() {
        // Fixed at true.
        return true;
    }

    /**
     * Formats the plugin string and hands it to showToast, so it works from any thread.
     */
    public static void showToastResource(int resId, Object... args) {
        showToast(getLocalizedString(resId, args));
    }

    /**
     * Safe to call off the main thread; the toast is created on it through runOnMainThread.
     */
    public static void showToast(final String msg) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Uses the host context and the long duration.
                Toast.makeText(viewContext, msg, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Wraps the formatted size in an HTML font tag, yellow and bold when it exceeds the sync
     * manager's large-file threshold and white otherwise. A size equal to the threshold is not
     * highlighted.
     */
    public static String formatSizeWithWarning(long size) {
        boolean highlight = size > getSyncManager().getLargeFileThreshold();
        int fontCol = highlight ? Color.YELLOW : Color.WHITE;
        // Masking drops the alpha byte, so Color.YELLOW becomes "#FFFF00" and Color.WHITE becomes
        // "#FFFFFF".
        String hex = String.format("#%06X", (0xFFFFFF & fontCol));
        StringBuilder sb = new StringBuilder();
        if (highlight)
            sb.append("<b>");
        sb.append("<font color='").append(hex).append("'>");
        sb.append(mq.a(size));
        sb.append("</font>");
        if (highlight)
            sb.append("</b>");
        return sb.toString();
    }

    /**
     * Binary units with at most one decimal. 1536 gives "1.5 kB"; zero or negative gives "0 B".
     */
    public static String formatBytes(long bytes) {
        if (bytes <= 0) {
            return "0 B";
        }

        final String[] units = new String[] {
                "B", "kB", "MB", "GB"
        };

        // Base-1024 logarithm truncated to an integer and capped at the last unit. For 1536,
        // log10(1536)/log10(1024) is about 1.06, giving group 1. Sizes of 1024^4 and above stay in
        // GB.
        int digitGroups = Math.min((int) (Math.log10((double) bytes)
                / Math.log10(1024.0)), units.length - 1);

        // Grouping separators appear only above 999, for example 1,023.5 GB.
        return new DecimalFormat("#,##0.#").format(
                bytes / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
    }

    /**
     * Any parse failure, including null, gives the default. "12" gives 12; "1.5" gives def.
     */
    public static int parseIntOrDefault(String str, int def) {
        try {
            return Integer.parseInt(str);
        } catch (Exception e) {
            return def;
        }
    }

    /**
     * Any parse failure, including null, gives the default.
     */
    public static float parseFloatOrDefault(String str, float def) {
        try {
            return Float.parseFloat(str);
        } catch (Exception e) {
            return def;
        }
    }

    /**
     * Uses the map view only as the source of layout params; the view is not attached.
     */
    public static View inflateView(int layout) {
        return inflateViewInGroup(layout, mapView);
    }

    /**
     * attachToRoot is false, so the caller must add the returned view itself.
     */
    public static View inflateViewInGroup(int layout, ViewGroup root) {
        return inflater.inflate(layout, root, false);
    }

    /**
     * Resolved against the plugin context, so ids must be plugin drawables.
     */
    public static Drawable getDrawableResource(int resId) {
        return pluginContext.getDrawable(resId);
    }

    /**
     * One row of the state saver's cotevents table.
     */
    public static class CotEventRecord {

        public final String uid;
        public final String type;
        public final boolean visible;
        public final long lastUpdateTime;
        public final CotEvent event;

        /**
         * Fields are matched by column name rather than position, so the same constructor works
         * with or without the event column. Any column that is absent keeps its default: empty uid
         * and type, visible true, lastUpdateTime -1, event null.
         */
        CotEventRecord(CursorIface c) {
            String uid = "";
            String type = "";
            boolean visible = true;
            long lastUpdateTime = -1;
            CotEvent event = null;
            // Columns with names not listed below are skipped.
            for (int i = 0; i < c.getColumnCount(); ++i) {
                String columnName = c.getColumnName(i);
                switch (columnName) {
                    case "lastUpdateTime":
                        lastUpdateTime = c.getLong(i);
                        break;
                    case "uid":
                        uid = c.getString(i);
                        break;
                    case "type":
                        type = c.getString(i);
                        break;
                    case "visible":
                        // Only the value 1 counts as visible; any other integer is false.
                        visible = c.getInt(
                                i) == 1;
                        break;
                    case "event":
                        // An event string that fails to parse leaves the event null instead of
                        // failing the whole record.
                        try {
                            event = CotEvent.parse(
                                    c.getString(i));
                        } catch (Exception e) {
                            break;
                        }
                        break;
                }
            }
            this.uid = uid;
            this.type = type;
            this.visible = visible;
            this.lastUpdateTime = lastUpdateTime;
            this.event = event;
        }

    }

    /**
     * Query the cotevents table by UID. This method requires that the state
     * saver be running.
     *
     * @param uid the uid to be used for the query.
     * @return the cot event record representing the non-null elements from a
     *         query based on UID or null if not found (or access to the
     *         db/cursor was not successful).
     */
    public static CotEventRecord queryCotEventRecord(String uid,
            boolean includeEvent) {
        CursorIface c = null;
        try {
            StringBuilder sql = new StringBuilder();
            sql.append("SELECT ")
                    .append("uid,")
                    .append("type,")
                    .append("visible,")
                    .append("lastUpdateTime");
            if (includeEvent)
                sql.append(",event");
            sql.append(" FROM cotevents")
                    .append(" WHERE uid=?");
            // The uid is bound as a query parameter, not joined into the SQL text. The query goes
            // through StateSaver.a().b().
            c = StateSaver.a().b().query(sql.toString(),
                    new String[] {
                            uid
                    });
            // Only the first matching row is read; any further rows are ignored.
            if (c != null && c.moveToNext())
                return new CotEventRecord(c);
        } catch (Exception e) {
            Log.e(TAG, "Failed to perform statesaver query for " + uid, e);
        } finally {
            // Runs on success, on failure and on the early return, so the cursor is always closed.
            if (c != null)
                c.close();
        }
        return null;
    }

    /**
     * Get thumbnail bitmap given an image file
     *
     * @param file Image file
     * @param size Maximum width/height
     * @param cacheDir Cache directory where thumbnails are stored
     *            (keyed to file by hash)
     * @param cb Callback for bitmap result
     */
    public static void getThumbnail(final File file, final int size,
            final File cacheDir, final ThumbnailCallback cb) {
        // Without a callback no work is done, not even cache lookup.
        if (cb == null)
            return;

        // First check thumbnail cache
        final File thumb;
        // If the cache directory is missing and cannot be created, the thumbnail is still computed
        // but not saved.
        if (cacheDir != null) {
            if (!cacheDir.exists() && !cacheDir.mkdirs())
                Log.w(TAG, "Failed to create cache dir: " + cacheDir);
            // The cache file is named from vl.a of the source file with a .png suffix.
            thumb = cacheDir.exists() ? new File(cacheDir,
                    vl.a(file) + ".png") : null;
        } else
            thumb = null;

        Log.d(TAG, "getThumbnail(" + file + ", " + size + ", " + cacheDir
                + ", " + cb + ")");
        // Decoding runs on the calling thread. Only the callback is posted to the main thread,
        // after the decode has finished.
        if (thumb != null && thumb.exists()) {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inPreferredConfig = Bitmap.Config.RGB_565;
            final Bitmap b = BitmapFactory.decodeFile(thumb.getAbsolutePath(),
                    opts);
            // A cache file that will not decode is deleted and the thumbnail is regenerated below.
            if (b != null) {
                postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        cb.onThumbnailLoaded(b);
                    }
                });
                return;
            } else
                FileSystemUtils.deleteFile(thumb);
        }

        // Compute thumbnail and save to disk
        Bitmap bit;
        // Files accepted by the image.g filter are decoded by image.g.a with size*size as its
        // second argument; all others take the BitmapFactory path.
        if (com.galdetix.android.image.g.b.accept(file.getParentFile(),
                file.getName())) {
            bit = com.galdetix.android.image.g.a(file,
                    size * size);
        } else {
            String filePath = file.getAbsolutePath();
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inPreferredConfig = Bitmap.Config.RGB_565;
            // First pass reads only the dimensions, so the sample size can be chosen before any
            // pixels are allocated.
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(filePath, opts);
            opts.inJustDecodeBounds = false;

            // Subsampling happens only when both sides exceed the requested size. An image with
            // either side at or below it is decoded at full resolution.
            if (opts.outWidth > size && opts.outHeight > size) {
                // The sample size is 1 shifted left by the difference between mq.b of the shorter
                // side and mq.b of the requested size, which keeps it a power of two.
                opts.inSampleSize = 1 << (int) (mq.b(
                        (double) Math.min(opts.outWidth,
                                opts.outHeight)) - mq.b((double) size));
            }
            // Second pass decodes the pixels using the chosen sample size.
            bit = BitmapFactory.decodeFile(filePath, opts);
        }
        // Reads the EXIF orientation from the file's TIFF metadata and uses 0 when there is none,
        // then image.i.a applies it to the bitmap.
        TiffImageMetadata metadata = com.galdetix.android.image.a.b(file);
        int orientation = metadata != null ? com.galdetix.android.image.a.a(
                metadata, TiffConstants.EXIF_TAG_ORIENTATION, 0) : 0;
        final Bitmap b = com.galdetix.android.image.i.a(bit, orientation);

        // Saved as a lossless PNG only when both a bitmap and a cache file exist. A failed write
        // is logged, and the bitmap is still delivered.
        if (b != null && thumb != null) {
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(thumb);
                b.compress(Bitmap.CompressFormat.PNG, 100, fos);
            } catch (IOException e) {
                Log.w(TAG, "Failed to save cached thumbnail to " + thumb,
                        e);
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        // Nothing to report here
                    }
                }
            }
        }

        // The callback always runs on the main thread and may receive null when decoding failed.
        postRunnable(new Runnable() {
            @Override
            public void run() {
                cb.onThumbnailLoaded(b);
            }
        });
    }

    /**
     * Receives the thumbnail on the main thread, or null when no bitmap could be produced.
     */
    public interface ThumbnailCallback {
        void onThumbnailLoaded(Bitmap bitmap);
    }

    /**
     * Load an image file and convert it to a bitmap drawable
     *
     * @param file Image file
     * @return Drawable or null if it couldn't be loaded
     */
    public static BitmapDrawable loadBitmapDrawable(File file) {
        // A missing or non-regular file returns null before any decoding.
        if (!FileSystemUtils.isFile(file)) {
            Log.w(TAG, "loadFile invalid");
            return null;
        }
        Bitmap bmp = BitmapFactory.decodeFile(file.getAbsolutePath());
        if (bmp == null) {
            Log.w(TAG, "loadFile failed: " + file.getAbsolutePath());
            return null;
        }
        return new BitmapDrawable(viewContext.getResources(), bmp);
    }

    /**
     * Integer division drops sub-second parts. 3725000 ms gives "1:02:05"; 65000 ms gives "1:05".
     */
    public static String formatDuration(int millis) {
        int totalSec = millis / 1000;
        int totalMin = totalSec / 60;
        int hr = totalMin / 60;
        int sec = totalSec - totalMin * 60;
        int min = totalMin - hr * 60;
        // Hours are shown only when at least one has passed; minutes are then zero-padded.
        if (hr > 0) {
            return String.format(LocaleUtil.getCurrent(), "%d:%02d:%02d", hr,
                    min, sec);
        } else {
            return String.format(LocaleUtil.getCurrent(), "%d:%02d", min, sec);
        }
    }

    /**
     * Starts the notify task through anw.a.
     */
    public static void triggerNotify() {
        notifyRunnable.a();
    }

    /**
     * Returns the overlay's transfer manager, typed as TransferManager.
     */
    public static TransferManager getSyncConfig() {
        return mapComponent.getMissionOverlay().getTransferManager();
    }

    /**
     * Reads the affiliation from the third character of atom types, those starting with "a-". For
     * example "a-h-G" gives "Hostile".
     */
    public static String getAffiliationLabel(String cotType) {
        // The length check ensures charAt(2) exists; "a-" alone returns null.
        if (cotType != null && cotType.startsWith("a-")
                && cotType.length() >= 3) {
            char aff = cotType.charAt(2);
            if (aff == 'f')
                return "Friendly";
            if (aff == 'h')
                return "Hostile";
            if (aff == 'u')
                return "Unknown";
            if (aff == 'p')
                return "Pending";
            if (aff == 'a')
                return "Assumed Friendly";
            if (aff == 'n')
                return "Neutral";
            if (aff == 'j')
                return "Joker";
            if (aff == 'k')
                return "Faker";
            if (aff == 'o')
                return "Non-Specified";
            if (aff == 'x')
                return "Other";
        }
        // Reached for non-atom types and for unlisted affiliation letters.
        return null;
    }

    /**
     * Get a human readable label for a CoT type
     *
     * @param cotType CoT type string
     * @return Human readable type label
     */
    public static String getTypeLabel(String cotType) {
        // Filled once on first use with labels from both contexts, so both must be set by then.
        // Later calls reuse the stored strings.
        if (typeLabels.isEmpty()) {
            typeLabels.put("b-t-f", getLocalizedString(R.string.chat));
            typeLabels.put("b-i-v", getLocalizedString(R.string.video_alias));

            typeLabels.put("u-d-r", viewContext
                    .getString(com.galdetix.android.datasync.plugin.R.string.rectangle));
            typeLabels.put("u-d-f", viewContext
                    .getString(com.galdetix.android.datasync.plugin.R.string.free_form));
            typeLabels.put("u-d-f-m", getLocalizedString(R.string.freehand));
            typeLabels.put("u-d-c-c", viewContext
                    .getString(com.galdetix.android.datasync.plugin.R.string.circle));
            typeLabels.put("u-r-b-c-c", viewContext
                    .getString(com.galdetix.android.datasync.plugin.R.string.circle));
            typeLabels.put("u-d-c-e", pluginContext.getString(R.string.ellipse));
            typeLabels.put("u-d-v",
                    viewContext.getString(
                            com.galdetix.android.datasync.plugin.R.string.cot_type_vehicle));
            typeLabels.put("u-rb-a",
                    viewContext.getString(
                            com.galdetix.android.datasync.plugin.R.string.range_and_bearing_title));
            typeLabels.put("u-r-b-bullseye",
                    getLocalizedString(R.string.bullseye));
            typeLabels.put("b-m-r", viewContext
                    .getString(com.galdetix.android.datasync.plugin.R.string.route));
            typeLabels.put("u-d-v-m",
                    viewContext.getString(
                            com.galdetix.android.datasync.plugin.R.string.vehicle_model));

            typeLabels.put("b-a-o-can", getLocalizedString(R.string.emergency));

            typeLabels.put("b-r-f-h-c",
                    viewContext.getString(
                            com.galdetix.android.datasync.plugin.R.string.casevac_title));
            typeLabels.put("b-m-p-c",
                    getLocalizedString(R.string.control_point));
            typeLabels.put("b-m-p-s-m", getLocalizedString(R.string.spot_map));
        }
        // Exact keys only: "u-d-c-c" matches, but a longer type such as "u-d-c-c-x" goes to the
        // fallback.
        String label = typeLabels.get(cotType);
        // Types not in the table are labeled by CoTInfoView.a.
        if (label == null)
            label = CoTInfoView.a(viewContext, cotType);
        // Appends the raw type unless the label already ends in a bracket, so a label such as
        // "Route" becomes "Route [b-m-r]".
        if (!label.endsWith("]"))
            label += " [" + cotType + "]";
        // For atom types the affiliation is put in front and the old first letter lowercased. If
        // the fallback gave "Ground" for "a-h-G", the result would be "Hostile ground [a-h-G]".
        String prefix = getAffiliationLabel(cotType);
        if (prefix != null)
            label = prefix + " " + Character.toLowerCase(
                    label.charAt(0)) + label.substring(1);
        return label;
    }

    /**
     * Highlight instances of query inside text
     *
     * @param text Original text
     * @param query Search query text
     * @return CharSequence of HTML text containing highlighted matches
     */
    public static CharSequence highlightMatches(String text, String query) {
        // An empty query returns the text as a plain String, not as HTML.
        if (FileSystemUtils.isEmpty(query))
            return text;

        // Only the text is lowercased, so the query must already be lowercase to match regardless
        // of case.
        String lower = text.toLowerCase();

        // Insert <b> and </b> tags around the query matches
        StringBuilder highlight = null;
        int startPos = 0;
        // Scanning resumes after each match, so matches never overlap. "aaaa" with query "aa"
        // highlights two.
        int startIdx = lower.indexOf(query, startPos);
        while (startIdx != -1) {
            if (highlight == null)
                highlight = new StringBuilder();
            highlight.append(text, startPos, startIdx);
            highlight.append("<b><font color='#ffd800'>");
            startPos = startIdx + query.length();
            highlight.append(text, startIdx, startPos);
            highlight.append("</font></b>");
            startIdx = lower.indexOf(query, startPos);
        }
        // With no matches the original String is returned unparsed.
        if (highlight == null)
            return text;
        highlight.append(text, startPos, text.length());

        // The rest of the text after the last match is appended before the whole is parsed as HTML
        // into a Spanned.
        return Html.fromHtml(highlight.toString());
    }

    /**
     * Parse a video connection entry from the detail of a CoT event
     *
     * @param mp CoT event
     * @return Parsed connection entry or null if invalid
     */
    public static ConnectionEntry parseConnectionEntry(CotEvent mp) {
        // Needs a detail with at least one child; otherwise it returns null at once.
        CotDetail detail = mp.getDetail();
        if (detail == null || detail.childCount() == 0)
            return null;

        // Look for ConnectionEntry in the event detail
        CotDetail conn = null;
        // Returns the first ConnectionEntry found, either directly under the detail or inside a
        // __video child.
        for (int i = 0; i < detail.childCount(); ++i) {
            CotDetail child = detail.getChild(i);
            if (child != null) {
                if (child.getElementName().contentEquals("__video")) {
                    // Setting i to -1 makes the loop's ++i restart at 0 inside the __video
                    // element, so the scan continues among its children and leaves the outer
                    // level.
                    i = -1;
                    detail = child;
                } else if (child.getElementName().contentEquals(
                        "ConnectionEntry")) {
                    conn = child;
                    break;
                }
            }
        }
        // A detail without any ConnectionEntry element yields null.
        if (conn == null)
            return null;

        // Missing or non-numeric ports and the reliability flag default to -1, and network timeout
        // and buffer time default to 5000.
        ConnectionEntry entry = new ConnectionEntry(
                conn.getAttribute("alias"),
                conn.getAttribute("address"),
                parseIntOrDefault(conn.getAttribute("port"), -1),
                parseIntOrDefault(conn.getAttribute("roverPort"), -1),
                conn.getAttribute("path"),
                gov.tak.api.video.a.b
                        .a(conn.getAttribute("protocol")),
                parseIntOrDefault(conn.getAttribute("networkTimeout"),
                        5000),
                parseIntOrDefault(conn.getAttribute("bufferTime"), 5000),
                parseIntOrDefault(conn.getAttribute("rtspReliable"),
                        -1),
                conn.getAttribute("passphrase"),
                gov.tak.api.video.a.c.O);

        // Only a present source attribute replaces the source value passed to the constructor.
        if (conn.getAttribute("source") != null)
            entry.Q(gov.tak.api.video.a.c
                    .valueOf(conn.getAttribute("source")));

        entry.S(conn.getAttribute("uid"));

        return entry;
    }

    /**
     * Builds English messages about removed and published content from counts and the first
     * entry's description.
     */
    public static class SummaryMessages {
        /**
         * For ["Tank"] and no files it returns "Removed map item: Tank. ". For three items
         * starting with "A" and two files starting with "f.txt" it returns "Removed 3 map items
         * including: A. Removed 2 files including: f.txt.". With both lists empty it returns "".
         */
        public static String removedItemsSummary(List<String> mapItems,
                List<String> deletedFiles) {
            String msg = "";
            boolean isItemsEmpty = FileSystemUtils.isEmpty(mapItems);
            if (!isItemsEmpty) {
                String firstMapItemDesc = mapItems.get(0);
                if (mapItems.size() == 1) {
                    if (!FileSystemUtils.isEmpty(firstMapItemDesc)) {
                        msg += "Removed map item: " + firstMapItemDesc;
                    } else {
                        msg += "Removed 1 map item";
                    }
                } else {
                    msg += "Removed " + mapItems.size() + " map items";
                    if (!FileSystemUtils.isEmpty(firstMapItemDesc)) {
                        msg += " including: " + firstMapItemDesc;
                    }
                }
                msg += ". ";
            }

            boolean isResEmpty = FileSystemUtils.isEmpty(deletedFiles);
            if (!isResEmpty) {
                String firstFile = deletedFiles.get(0);
                if (deletedFiles.size() == 1) {
                    if (!FileSystemUtils.isEmpty(firstFile)) {
                        msg += "Removed file: " + firstFile;
                    } else {
                        msg += "Removed 1 file";
                    }
                } else {
                    msg += "Removed " + deletedFiles.size() + " files";
                    if (!FileSystemUtils.isEmpty(firstFile)) {
                        msg += " including: " + firstFile;
                    }
                }
                msg += ".";
            }
            return msg;
        }

        /**
         * The list gives only the count; the named file is passed separately. One file named
         * "a.png" to location "M" gives "Published: a.png to M". An empty list gives "Published
         * files to M".
         */
        public static String publishedFilesSummary(
                List<ResourceFile> locallyPublishedContentList,
                String firstFilePublished, String location) {
            String msg = "";
            boolean isEmpty = FileSystemUtils
                    .isEmpty(locallyPublishedContentList);
            if (!isEmpty) {
                if (locallyPublishedContentList.size() == 1) {
                    if (!FileSystemUtils.isEmpty(firstFilePublished)) {
                        msg += "Published: " + firstFilePublished + " to "
                                + location;
                    } else {
                        msg += "Published 1 file to " + location;
                    }
                } else {
                    msg += "Published " + locallyPublishedContentList.size()
                            + " files";
                    if (!FileSystemUtils.isEmpty(firstFilePublished)) {
                        msg += " including: " + firstFilePublished;
                    }
                    msg += " to " + location;
                }
            }
            // Only an empty list leaves the message blank, so this fallback covers exactly that
            // case.
            if (FileSystemUtils.isEmpty(msg)) {
                msg = "Published files to " + location;
            }
            return msg;
        }

        /**
         * Same rules as publishedFilesSummary, with "item" in place of "file".
         */
        public static String publishedItemsSummary(
                List<FeedItemEntry> locallyPublishedContentList,
                String firstItemPublished, String location) {
            String msg = "";
            boolean isEmpty = FileSystemUtils
                    .isEmpty(locallyPublishedContentList);
            if (!isEmpty) {
                if (locallyPublishedContentList.size() == 1) {
                    if (!FileSystemUtils.isEmpty(firstItemPublished)) {
                        msg += "Published: " + firstItemPublished + " to "
                                + location;
                    } else {
                        msg += "Published 1 item to " + location;
                    }
                } else {
                    msg += "Published " + locallyPublishedContentList.size()
                            + " items";
                    if (!FileSystemUtils.isEmpty(firstItemPublished)) {
                        msg += " including: " + firstItemPublished;
                    }
                    msg += " to " + location;
                }
            }
            if (FileSystemUtils.isEmpty(msg)) {
                msg = "Published items to " + location;
            }
            return msg;
        }
    }

    /**
     * Counts contents in three kinds and joins them with their total size. Two map items and one
     * file give "2 items, 1 file (<size>)". A feed with none of these kinds gives the localized
     * "empty" with no size.
     */
    public static String describeFeedContents(Feed f) {
        int itemCount = 0, fileCount = 0, logCount = 0;
        for (ChangeData cd : f.getContents()) {
            // VisibleItem entries count as files. MapItemContent entries count as items without a
            // file path and as files with one. Other ContentData entries count as logs. Everything
            // else is not counted.
            if (cd instanceof VisibleItem || cd instanceof MapItemContent) {
                // The VisibleItem test comes first, so the cast to MapItemContent is reached only
                // for entries that are MapItemContent.
                if (!(cd instanceof VisibleItem)
                        && ((MapItemContent) cd).getFilePath() == null) {
                    ++itemCount;
                } else {
                    ++fileCount;
                }
            } else if (cd instanceof ContentData) {
                ++logCount;
            } else {
                continue;
            }
        }
        int total = itemCount + fileCount + logCount;
        // The total decides only whether the "empty" label is used.
        if (total == 0)
            return getLocalizedString(R.string.empty);

        StringBuilder rtn = new StringBuilder();
        if (itemCount > 0)
            appendCountPhrase(rtn, itemCount, "item");
        if (fileCount > 0)
            appendCountPhrase(rtn, fileCount, "file");
        if (logCount > 0)
            appendCountPhrase(rtn, logCount, "log");
        // The size comes from the feed's own content size, not from the counted entries.
        long totalSize = f.getContentSize();
        rtn.append(" (").append(mq.a(totalSize)).append(")");
        return rtn.toString();
    }

    /**
     * Prefixes a comma when text is already present and adds "s" for any count except 1, so "2
     * files", "1 log", "0 items".
     */
    public static void appendCountPhrase(StringBuilder sb, int count,
            String phrase) {
        if (sb.length() > 0)
            sb.append(", ");
        sb.append(count).append(" ").append(phrase);
        if (count != 1)
            sb.append("s");
    }

    /**
     * Name lookup uses the server's a() address.
     */
    public static String getPeerName(com.galdetix.comms.p server) {
        return getPeerNameForAddress(server.a());
    }

    /**
     * Needs viewContext to be an Activity. A square display counts as not portrait.
     */
    public static boolean isPortrait() {
        Display display = ((Activity) DataSyncUtils.viewContext)
                .getWindowManager().getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        return point.y > point.x;
    }

    /**
     * Returns null for unknown uids and for contacts that are not FeedContact.
     */
    public static FeedContact getContact(String uid) {
        com.galdetix.android.contact.c contact = com.galdetix.android.contact.n
                .a().b(uid);
        return contact instanceof FeedContact ? (FeedContact) contact
                : null;
    }

    /**
     * Maps a uid to a request code from 68501 to 134036; a null or empty uid gives 68500.
     */
    public static int getRequestCode(String uid) {
        int rc = 0;
        if (!FileSystemUtils.isEmpty(uid)) {
            // Java's remainder keeps the sign of the hash, so it can be negative.
            rc = uid.hashCode() % 65536;
            // Shifts zero and negative remainders up by 65536. A hash of -5 gives -5, then 65531,
            // so the code is 134031; a remainder of 0 becomes 65536.
            if (rc <= 0)
                rc += 65536;
        }
        // The offset keeps every code from a uid above 68500.
        return 68500 + rc;
    }

    /**
     * Members go to the timeline scrolled to the top when the mission timeline is enabled.
     * Everyone else, or everyone while the timeline is disabled, goes to the hierarchy view of the
     * feed.
     */
    public static Intent getManageIntent(boolean isMember, String feedUid) {
        if (isMember && FeedRefresh.isMissionTimelineEnabled()) {
            // Show the mission timeline
            return createTimelineIntent(feedUid, null, true);
        } else {
            // Otherwise show the hierarchy view
            return createManageHierarchyIntent(feedUid);
        }
    }

    /**
     * Create an intent which displays the manage hierarchy view with list
     * items.
     *
     * @param paths the path to the list item to open
     * @return the created intent.
     */
    public static Intent createManageHierarchyIntent(String... paths) {
        // Without a feed repository there is nothing to open, so a plain refresh intent is
        // returned instead.
        FeedRepository2 rep = FeedRepository2.getInstance();
        // The path list always starts with the plugin's app name, then a server label, then the
        // given paths or the single subscribed feed.
        if (rep == null)
            return new Intent("com.galdetix.android.maps.REFRESH_HIERARCHY");
        ArrayList<String> arrayList = new ArrayList<>();
        arrayList.add(getLocalizedString(R.string.app_name));
        // With paths given, the first one is treated as a feed uid for finding the server label.
        if (!FileSystemUtils.isEmpty(paths)) {
            // An unknown first path adds no server label, and the paths are still appended.
            Feed f = rep.getFeed(paths[0]);
            if (f != null) {
                // Uses the live server when present; otherwise it builds the label from the feed's
                // stored server uid.
                com.galdetix.comms.p server = f.getServer();
                if (server != null)
                    arrayList.add(formatEndpoint(server));
                else
                    arrayList.add(formatServer(
                            com.galdetix.comms.k.b(f.serverUid)));
            }
            // Empty path entries are skipped, so callers may pass null placeholders.
            for (String path : paths) {
                if (!FileSystemUtils.isEmpty(path))
                    arrayList.add(path);
            }
        } else {
            // Pick the server of the subscribed missions
            Feed missionZero = null;
            com.galdetix.comms.p connZero = null;
            // With no paths, the server label comes from the subscribed feeds.
            List<Feed> feeds = FeedDatabase.getInstance().getFeeds();
            // No feeds: the default server is used, and no feed uid is added.
            if (FileSystemUtils.isEmpty(feeds)) {
                // Nothing subscribed, use default
                connZero = getPeerForServer(getDefaultServerUid());
            } else if (feeds.size() != 1) {
                // Multiple subscriptions, check for identical
                com.galdetix.comms.p server = null;
                boolean identical = true;
                // Servers are compared by reference, so two equal but separate objects count as
                // different and no server label is added.
                for (Feed f : feeds) {
                    com.galdetix.comms.p feedServer = f.getServer();
                    // While server is still null, each feed's server is taken as it comes, so
                    // feeds without a server do not end the comparison.
                    if (server == null || server == feedServer) {
                        server = feedServer;
                    } else {
                        identical = false;
                        break;
                    }
                }
                // Only when every feed shares one server is it added; no feed uid is appended in
                // the multiple-feed case.
                if (identical)
                    connZero = server;
            } else {
                // One feed: both its server and its uid are added, which opens the hierarchy at
                // that feed.
                missionZero = feeds.get(0);
                connZero = missionZero.getServer();
            }
            if (connZero != null) {
                arrayList.add(formatEndpoint(connZero));
            }
            if (missionZero != null) {
                arrayList.add(missionZero.uid);
            }
        }
        return new Intent("com.galdetix.android.maps.MANAGE_HIERARCHY")
                .putStringArrayListExtra("list_item_paths", arrayList);
    }

    /**
     * Only non-empty values become extras. scrollTop is a boxed Boolean so that null can mean
     * "leave the extra out".
     */
    public static Intent createTimelineIntent(String feedUid, String itemUid,
            Boolean scrollTop) {
        Intent i = new Intent(
                "com.galdetix.android.datasync.timeline.SHOW_TIMELINE");
        if (!FileSystemUtils.isEmpty(feedUid))
            i.putExtra("mission", feedUid);
        if (!FileSystemUtils.isEmpty(itemUid))
            i.putExtra("item", itemUid);
        // The extra is put as a primitive boolean, so receivers read it as a boolean value.
        if (scrollTop != null)
            i.putExtra("scrollTop", scrollTop.booleanValue());
        return i;
    }

    /**
     * Show a gallery of all image files from a list of resources
     *
     * @param items Resource item list
     * @param title Title for the gallery
     * @return True if the image gallery will be shown
     */
    public static boolean showImageGallery(Collection<FileContent> items,
            String title) {
        // Collects the paths and uids of images that can be published, as two parallel arrays in
        // the same order.
        List<String> fpList = new ArrayList<>();
        List<String> uidList = new ArrayList<>();
        // The same file path is taken only once; its first entry's uid is kept.
        for (FileContent ri : items) {
            if (ri.isPublishable() && ri.isImage() && !fpList
                    .contains(ri.getFilePath())) {
                fpList.add(ri.getFilePath());
                uidList.add(ri.getUid());
            }
        }
        // Nothing is broadcast when no file qualifies, and the caller learns this from the false
        // result.
        if (fpList.isEmpty())
            return false;
        Intent gallery = new Intent("com.galdetix.android.image.IMAGE_GALLERY");
        gallery.putExtra("title", title);
        gallery.putExtra("files",
                fpList.toArray(new String[fpList.size()]));
        gallery.putExtra("uids",
                uidList.toArray(new String[uidList.size()]));
        // Asks the gallery to report removals with the REMOVE_FILE action.
        gallery.putExtra("callbackTag2",
                "com.galdetix.android.datasync.REMOVE_FILE");
        AtakBroadcast.getInstance().sendBroadcast(gallery);
        return true;
    }

    /**
     * Same object as viewContext, the host map view's context.
     */
    public static Context getAppContext() {
        return viewContext;
    }
}
