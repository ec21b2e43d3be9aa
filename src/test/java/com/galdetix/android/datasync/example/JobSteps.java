/*
 * Gives the job tests two kinds of shared steps. User steps walk the shown view tree and
 * Robolectric's list of shown dialogs to find, read and click views, then call the session's
 * settle and mostly return its text, so a test can act and check what shows next in one line.
 * Other-client steps call the server's API through HostSession, build CoT events as strings and
 * write them to the server's stream through a Device socket. Lookups skip views that are not
 * VISIBLE, with their children, except the search for the overlay manager list; no state is kept
 * here.
 */
package com.galdetix.android.datasync.example;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.atak.plugins.impl.TalvaTorRegistry;
import com.galdetix.android.datasync.plugin.R;
import com.galdetix.android.datasync.receiver.DataSyncReceiver;
import com.galdetix.android.hierarchy.b;
import com.galdetix.android.hierarchy.d;
import com.galdetix.android.ipc.AtakBroadcast;
import com.galdetix.android.maps.MapView;
import com.galdetix.android.maps.ai;
import com.galdetix.android.maps.ar;
import com.galdetix.android.missionapi.model.json.Feed;
import com.galdetix.coremap.maps.coords.GeoPoint;
import com.galdetix.coremap.maps.coords.GeoPointMetaData;

import missionserver.MissionServer;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Predicate;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import talvator.datasync.ChangeData;
import talvator.datasync.FeedRepository2;
import talvator.datasync.TakChatUtils;

/**
 * The steps the job tests share: acting as the user on what the plug-in shows (views, rows,
 * dialogs, joining), and as another client on the server (its API and CoT stream, seeding).
 */
public final class JobSteps {

    /** The other client's UID */
    public static final String OTHER = "other-client";
    /** A 1x1 PNG image */
    public static final byte[] PNG = java.util.Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEA"
            + "AAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==");
    /** The files {@link #seed} publishes: notes.txt and plan.txt */
    public static final String NOTES = "Road closed", PLAN = "Meet at the gate at noon";

    /**
     * Holds only static steps and nested helpers; it is never instantiated.
     */
    private JobSteps() {
    }

    /** The first shown view under root that matches, or null. */
    public static View find(View root, Predicate<View> match) {
        return find(root, match, true);
    }

    private static View find(View root, Predicate<View> match, boolean shownOnly) {
        // A hidden view prunes its whole subtree, so a VISIBLE child of a GONE parent is never
        // found while shownOnly is set.
        if (shownOnly && root.getVisibility() != View.VISIBLE)
            return null;
        // Depth-first, parent before children, first match wins: root itself is returned before
        // any descendant is tested.
        if (match.test(root))
            return root;
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View v = find(((ViewGroup) root).getChildAt(i), match, shownOnly);
            if (v != null)
                return v;
        }
        return null;
    }

    /** The first shown view of this class (or with this id when id != 0) under root, or null. */
    public static <T extends View> T find(View root, Class<T> type, int id) {
        // An id of 0 matches any id; type.cast passes a null result through, so nothing found
        // gives null.
        return type.cast(find(root, v -> type.isInstance(v) && (id == 0 || v.getId() == id)));
    }

    public static <T extends View> T find(View root, Class<T> type) {
        return find(root, type, 0);
    }

    /** The shown view with this id under root. */
    public static View id(View root, int id) {
        View v = find(root, View.class, id);
        // Fails the test with the id in the message, rather than with a later
        // NullPointerException.
        assertNotNull("no view " + id, v);
        return v;
    }

    /** The shown view showing this text under root, or null. */
    public static View text(View root, String text) {
        // contentEquals compares characters, so styled text matches as well as plain strings; the
        // whole text must equal the argument, not just contain it.
        return find(root, v -> v instanceof TextView && text.contentEquals(((TextView) v).getText()));
    }

    /** The texts shown in the view, one a line. */
    public static String texts(View v) {
        if (v.getVisibility() != View.VISIBLE)
            return "";
        // Each non-empty TextView adds its text and a newline, in depth-first order: a row with
        // labels A and B above an empty one reads A\nB\n.
        String texts = v instanceof TextView && ((TextView) v).getText().length() > 0
                ? ((TextView) v).getText() + "\n" : "";
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
            texts += texts(((ViewGroup) v).getChildAt(i));
        return texts;
    }

    /** The first shown list under root. */
    public static ListView list(View root) {
        return find(root, ListView.class);
    }

    /** The host's overlay manager list (hidden while the open list has a view of its own). */
    public static ListView hierarchy(HostSession.Session s) {
        // shownOnly is off because the list stays in the tree while hidden; it is told apart from
        // other lists by its adapter being a b.
        return (ListView) find(s.view, v -> v instanceof ListView
                && ((ListView) v).getAdapter() instanceof b, false);
    }

    /**
     * Clicks the overlay manager's row with this title (waiting for it to show), unless that
     * list is open already; returns what then shows.
     */
    public static String clickRow(HostSession.Session s, String title) throws Exception {
        // Up to 20 rounds, each ending in settle, give the row time to appear before the test
        // fails with what shows.
        for (int tries = 0; tries < 20; tries++) {
            ListView l = hierarchy(s);
            b rows = (b) l.getAdapter();
            // When rows.c(true) already has this title nothing is clicked and the current state is
            // returned.
            if (rows.c(true) != null && title.equals(rows.c(true).getTitle()))
                return s.settle();
            for (int i = 0; i < rows.getCount(); i++)
                if (title.equals(rows.getItem(i).getTitle())) {
                    // The position doubles as the row id.
                    l.performItemClick(null, i, i);
                    return s.settle();
                }
            s.settle();
        }
        throw new AssertionError("No row " + title + " in\n" + s.settle());
    }

    /** Clicks the list's row whose item (its title, a mission's name) or whose texts read this. */
    public static void pick(ListView l, String text) {
        for (int i = 0; i < l.getAdapter().getCount(); i++) {
            Object item = l.getAdapter().getItem(i);
            // Each row is labelled by its item: a d by its title, a Feed by its name, anything
            // else by String.valueOf.
            String s = item instanceof d ? ((d) item).getTitle()
                    : item instanceof Feed ? ((Feed) item).getName() : String.valueOf(item);
            // Non-String items also match when their freshly built row view shows exactly this one
            // line, since texts ends each line with a newline: a row showing only Gate Cam reads
            // Gate Cam\n and matches pick(l, "Gate Cam").
            if (text.equals(s) || !(item instanceof String)
                    && (text + "\n").equals(texts(l.getAdapter().getView(i, null, l)))) {
                l.performItemClick(null, i, i);
                return;
            }
        }
        // Throws rather than returning, so a missing row fails the test at the step that needed
        // it.
        throw new AssertionError("No row " + text);
    }

    /** Picks the entry of the menu dialog shown last; returns what then shows. */
    public static String menu(HostSession.Session s, String entry) throws Exception {
        // The menu is the first shown list inside the latest showing dialog.
        pick(list(dialog()), entry);
        return s.settle();
    }

    /** Clicks the view with this id in the open drop-down; returns what then shows. */
    public static String click(HostSession.Session s, int id) throws Exception {
        return click(s, s.view, id);
    }

    public static String click(HostSession.Session s, View root, int id) throws Exception {
        // id fails the test when no shown view has this id.
        id(root, id).performClick();
        return s.settle();
    }

    /** Clicks the shown view with this text, in the dialogs (the latest first) or the drop-downs. */
    public static String click(HostSession.Session s, String text) throws Exception {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        // Searched newest first and only among dialogs still showing, so a later dialog wins when
        // several show the text; the drop-down is searched only when no dialog has it.
        for (int i = dialogs.size() - 1; i >= 0; i--)
            if (dialogs.get(i).isShowing()
                    && text(dialogs.get(i).getWindow().getDecorView(), text) != null)
                return click(s, dialogs.get(i).getWindow().getDecorView(), text);
        return click(s, s.view, text);
    }

    /**
     * Clicks the view under root showing this text: a row of a list as the list's item, a label
     * through the clickable view holding it; returns what then shows.
     */
    public static String click(HostSession.Session s, View root, String text) throws Exception {
        View v = text(root, text);
        if (v == null)
            throw new AssertionError("Nothing shows " + text + " in\n" + s.settle());
        // Climbs from the label to its nearest clickable ancestor, but stops at a direct child of
        // an AdapterView, so list rows are clicked as the list's items with their position and id
        // rather than as plain views.
        while (!v.isClickable() && v.getParent() instanceof ViewGroup
                && !(v.getParent() instanceof AdapterView))
            v = (View) v.getParent();
        if (v.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) v.getParent();
            int at = list.getPositionForView(v);
            // Example: a label inside the third row climbs to that row, getPositionForView gives
            // 2, and the list gets an item click at 2 with the id at that position.
            list.performItemClick(v, at, list.getItemIdAtPosition(at));
        } else
            v.performClick();
        return s.settle();
    }

    /** The dialog shown last that still shows, or null. */
    public static Dialog latestDialog() {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        // The shown list can hold dialogs since dismissed, hence the isShowing check from the
        // newest back.
        for (int i = dialogs.size() - 1; i >= 0; i--)
            if (dialogs.get(i).isShowing())
                return dialogs.get(i);
        return null;
    }

    /** The view of the dialog shown last that still shows. */
    public static View dialog() {
        Dialog last = latestDialog();
        assertNotNull("no dialog", last);
        return last.getWindow().getDecorView();
    }

    /** Presses a button of the dialog shown last; returns what then shows. */
    public static String press(HostSession.Session s, int which) throws Exception {
        ((AlertDialog) latestDialog()).getButton(which).performClick();
        // which is a DialogInterface button constant; the latest showing dialog must be an
        // AlertDialog.
        return s.settle();
    }

    /** Closes the host's hint dialog if one shows on top. */
    public static void hint(HostSession.Session s) throws Exception {
        Dialog top = latestDialog();
        // The hint dialog is recognised only by its Do not show again text; when none shows,
        // nothing happens.
        if (top != null && text(top.getWindow().getDecorView(), "Do not show again") != null)
            press(s, DialogInterface.BUTTON_POSITIVE);
    }

    /** Idles until the condition holds (at most about 30 s); fails if it never does. */
    public static void until(HostSession.Session s, Callable<Boolean> done) throws Exception {
        // 60 rounds of a 500 ms sleep plus a settle each, so about 30 s; done is called once more
        // after the loop so the assertion sees the final state.
        for (int i = 0; i < 60 && !done.call(); i++) {
            Thread.sleep(500);
            s.settle();
        }
        assertTrue("timed out", done.call());
    }

    /** Listens for the host's map focus; element 0 then holds the uid last focused. */
    public static String[] focus() {
        // The listener stays registered, so each later focus broadcast overwrites element 0 again.
        return heard("com.galdetix.android.maps.FOCUS", "uid");
    }

    /** Listens for a broadcast to the host; element 0 then holds the extra it last carried. */
    public static String[] heard(String action, String extra) {
        // A one-element array because the anonymous receiver may only capture an effectively final
        // local; it holds null until a matching broadcast arrives.
        final String[] heard = new String[1];
        AtakBroadcast.a().a(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent i) {
                heard[0] = i.getStringExtra(extra);
            }
        }, new AtakBroadcast.DocumentedIntentFilter(action, "heard by a test"));
        return heard;
    }

    /** Opens the missions list, as the tool button does; returns what then shows. */
    public static String openMissions(HostSession.Session s) throws Exception {
        return s.send(new Intent(DataSyncReceiver.SHOW_MISSIONS));
    }

    /**
     * Joins the mission as the user does: the missions list, the mission's row, Join in its
     * details; then the mission is open. Returns it.
     */
    public static Feed join(HostSession.Session s, String mission) throws Exception {
        // Back from an open mission to the missions list
        if (!openMissions(s).contains("  Clear Missions\n"))
            click(s, R.id.mission_nav);
        // The first clickRow opens the mission's row to reach Join; after joining, the second
        // opens the mission, on top of which the host may show its hint.
        clickRow(s, mission);
        click(s, "Join");
        clickRow(s, mission);
        hint(s);
        // Checks the plug-in's own state, not the screen: the feed with this name must report
        // being subscribed.
        Feed joined = feed(mission);
        assertTrue("not joined: " + mission, joined.isSubscribed());
        return joined;
    }

    /**
     * Joins the mission; its creator then makes this device an owner, which the plug-in tells
     * in a dialog (closed); returns what it showed.
     */
    public static String joinAsOwner(HostSession.Session s, String mission) throws Exception {
        join(s, mission);
        // The role change is made through the server API as the mission's creator, naming this
        // device's UID as the client.
        api("PUT", "missions/" + mission + "/role?clientUid=" + MapView.getDeviceUid()
                + "&role=OWNER&creatorUid=host-example", null);
        // settle comes first so the dialog's text is captured before press closes it.
        String shown = s.settle();
        press(s, DialogInterface.BUTTON_POSITIVE);
        return shown;
    }

    /** Downloads what the open mission lists: Sync, Download All, OK; returns what then shows. */
    public static String downloadAll(HostSession.Session s) throws Exception {
        // The s.view overloads keep both lookups in the drop-down, skipping any dialog that shows.
        click(s, s.view, R.id.mission_sync);
        click(s, s.view, "Download All");
        return press(s, DialogInterface.BUTTON_POSITIVE);
    }

    /** Places a marker on the map. */
    public static ar marker(HostSession.Session s, String uid) {
        // Built with the uid and type a-f-G, titled after the uid, given a fixed GeoPoint through
        // m.a, then added to the map view's root group.
        ar m = new ar(uid, "a-f-G");
        m.setTitle("Marker " + uid);
        m.a(GeoPointMetaData.wrap(new GeoPoint(38.9, -77.0)));
        s.view.getRootGroup().addItem(m);
        return m;
    }

    /** The user taps the item on the map. */
    public static String tap(HostSession.Session s, ar item) throws InterruptedException {
        // The event type item_click is the same string as CLICK in ToolbarHandler, whose
        // onMapEvent reads b() of ai events.
        s.view.getMapEventDispatcher().dispatch(new ai("item_click", item, new Bundle()));
        return s.settle();
    }

    /** A mission as the plug-in holds it, or null. */
    public static Feed feed(String name) {
        // The first feed with this exact name in the repository's list; names are compared, not
        // UIDs.
        for (Feed f : FeedRepository2.getInstance().getFeeds())
            if (name.equals(f.getName()))
                return f;
        return null;
    }

    /** Calls the server's API as another client would (path below /api/); returns the answer. */
    public static String api(String method, String path, String body) throws Exception {
        // The body is sent as UTF-8 bytes, or as null for a request without one.
        return HostSession.api(method, path,
                body != null ? body.getBytes(StandardCharsets.UTF_8) : null);
    }

    /** The mission as the server holds it. */
    public static JSONObject mission(String name) throws Exception {
        // The answer's data array must hold the mission as its first element.
        return new JSONObject(api("GET", "missions/" + name, null)).getJSONArray("data")
                .getJSONObject(0);
    }

    /** The mission's contents as the server lists them (JSON text). */
    public static String contents(String mission) throws Exception {
        return mission(mission).getJSONArray("contents").toString();
    }

    /** The other client uploads a file (mime type: null for none); returns its hash. */
    public static String upload(String name, String mime, byte[] data) throws Exception {
        // mimeType is left out of the query when mime is null; the hash is read from the answer's
        // data object.
        return new JSONObject(HostSession.api("POST", "files?name=" + name
                + (mime != null ? "&mimeType=" + mime : "") + "&creatorUid=" + OTHER, data))
                .getJSONObject("data").getString("hash");
    }

    /** The other client uploads a file and adds it to the mission; returns its hash. */
    public static String addFile(String mission, String name, String mime, byte[] data)
            throws Exception {
        String hash = upload(name, mime, data);
        // Adds the uploaded file to the mission by its hash, as OTHER.
        api("PUT", "missions/" + mission + "/contents?creatorUid=" + OTHER,
                "{\"hashes\":[\"" + hash + "\"]}");
        return hash;
    }

    public static String sha256(byte[] data) throws Exception {
        StringBuilder sb = new StringBuilder();
        // %02x gives two lowercase hex digits per byte, negatives included: byte -1 becomes ff, so
        // the result always has 64 characters.
        for (byte b : MessageDigest.getInstance("SHA-256").digest(data))
            sb.append(String.format("%02x", b));
        return sb.toString();
    }

    /**
     * The other client publishes a data package to the mission: a marker (Hostile 1), a video
     * alias (Gate Cam) and two text files; and a log.
     */
    public static void seed(String mission) throws Exception {
        // Entries alternate path and content; the loop takes them in pairs, so the array must have
        // even length.
        String[] entries = {"marker-1/marker-1.cot",
                event("marker-1", "a-h-G", "<contact callsign=\"Hostile 1\"/>"),
                "video-1/video-1.cot", event("video-1", "b-i-v", "<__video><ConnectionEntry"
                        + " uid=\"video-1\" alias=\"Gate Cam\" protocol=\"rtsp\""
                        + " address=\"127.0.0.1\" port=\"8554\" path=\"/gate\"/></__video>"),
                "files/notes.txt", NOTES, "files/plan.txt", PLAN};
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        // The try block closes the zip stream before toByteArray, and closing writes the archive's
        // trailing directory; read earlier, the bytes would be incomplete.
        try (ZipOutputStream z = new ZipOutputStream(zip)) {
            for (int i = 0; i < entries.length; i += 2) {
                z.putNextEntry(new ZipEntry(entries[i]));
                z.write(entries[i + 1].getBytes(StandardCharsets.UTF_8));
            }
        }
        // Posted as raw bytes through HostSession, not through api, which takes a string body.
        HostSession.api("POST", "missions/" + mission + "/package?creatorUid=" + OTHER,
                zip.toByteArray());
        // Adds one log entry with fixed text and a fixed timestamp, as OTHER.
        api("PUT", "missions/" + mission + "/log?creatorUid=" + OTHER, "[{\"content\":"
                + "\"Bridge checked\",\"timestamp\":\"2024-01-01T10:00:00.000Z\"}]");
    }

    /** A CoT event sent now, stale in 2099, at this point with this detail. */
    public static String event(String uid, String type, double lat, double lon, String detail) {
        // time and start share one ChangeData.formatTime of the current clock, while stale is a
        // fixed time far ahead.
        String now = ChangeData.formatTime(System.currentTimeMillis());
        return "<event version=\"2.0\" uid=\"" + uid + "\" type=\"" + type + "\" how=\"h-g-i-g-o\""
                + " time=\"" + now + "\" start=\"" + now + "\" stale=\"2099-01-01T00:00:00Z\">"
                + "<point lat=\"" + lat + "\" lon=\"" + lon + "\" hae=\"0\" ce=\"9\" le=\"9\"/>"
                + "<detail>" + detail + "</detail></event>";
    }

    /** A CoT event at 1N 2E. */
    public static String event(String uid, String type, String detail) {
        // Every event from this overload sits at latitude 1, longitude 2.
        return event(uid, type, 1, 2, detail);
    }

    /** A marker by this callsign (with these details) that goes to the mission, at 1N 2E. */
    public static String missionMarker(String uid, String callsign, String mission,
            String... details) {
        // The marti dest element names the mission; extra detail elements follow, joined without
        // separators, inside the same detail.
        return event(uid, "a-h-G", "<contact callsign=\"" + callsign
                + "\"/><marti><dest mission=\"" + mission + "\"/></marti>"
                + String.join("", details));
    }

    /** The other client (OTHER) sends the events over the server's CoT stream. */
    public static void cot(String... events) throws Exception {
        // try-with-resources makes close wait until the server has read everything before this
        // returns.
        try (Device other = new Device(OTHER, "OTHER")) {
            other.send(events);
        }
    }

    /** Another user's device connected to the server's CoT stream. */
    public static final class Device implements AutoCloseable {
        private final Socket socket;

        /** Connects and reports its position, which makes it known to the server. */
        public Device(String uid, String callsign) throws Exception {
            // The MissionServer.COT property holds host:port; the part before the colon is the
            // host, the part after it the port.
            String[] cot = System.getProperty(MissionServer.COT).split(":");
            socket = new Socket(cot[0], Integer.parseInt(cot[1]));
            // Reads time out after 30 s, which bounds the wait in close.
            socket.setSoTimeout(30000);
            // Its own position event always goes first, before any event the test sends.
            send(event(uid, "a-f-G-U-C", "<contact callsign=\"" + callsign + "\"/>"));
        }

        public void send(String... events) throws Exception {
            // Events are written back to back with no separator and flushed once at the end.
            for (String event : events)
                socket.getOutputStream().write(event.getBytes(StandardCharsets.UTF_8));
            socket.getOutputStream().flush();
        }

        /** Disconnects once the server has read all it sent (the server then closes its end). */
        @Override
        public void close() throws Exception {
            try (Socket s = socket) {
                // Shutting down output tells the server no more data comes; readAllBytes then
                // blocks until the server closes its end, or the 30 s timeout throws.
                s.shutdownOutput();
                s.getInputStream().readAllBytes();
            }
        }
    }

    /** The chat plug-in, installed and loaded: records the requests it gets. */
    public static final class ChatPlugin extends BroadcastReceiver implements AutoCloseable {
        /**
         * Every intent received, in order.
         */
        public final List<Intent> requests = new ArrayList<>();
        /** Each request's action and room */
        public final List<String> heard = new ArrayList<>();

        public ChatPlugin(String... actions) {
            PackageInfo chat = new PackageInfo();
            chat.packageName = TakChatUtils.PLUGIN_PACKAGE;
            // Installs a package under the chat plug-in's name in Robolectric's package manager
            // and then marks that package loaded in the plug-in registry.
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                    .installPackage(chat);
            TalvaTorRegistry.get().setLoaded(TakChatUtils.PLUGIN_PACKAGE, true);
            AtakBroadcast.DocumentedIntentFilter filter =
                    new AtakBroadcast.DocumentedIntentFilter();
            for (String action : actions)
                filter.a(action, "chat room");
            AtakBroadcast.a().registerReceiver(this, filter);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            requests.add(intent);
            // Records the action and the jid extra separated by a space; a missing jid shows as
            // null.
            heard.add(intent.getAction() + " " + intent.getStringExtra("jid"));
        }

        @Override
        public void close() {
            // Unregisters and marks chat unloaded, but the package stays installed in the package
            // manager.
            AtakBroadcast.a().unregisterReceiver(this);
            TalvaTorRegistry.get().setLoaded(TakChatUtils.PLUGIN_PACKAGE, false);
        }
    }
}
