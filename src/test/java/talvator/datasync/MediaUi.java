package talvator.datasync;

import static org.junit.Assert.assertNotNull;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.galdetix.android.datasync.example.HostSession;
import com.galdetix.android.datasync.plugin.R;
import com.galdetix.android.datasync.receiver.DataSyncReceiver;
import com.galdetix.android.hierarchy.d;

import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.function.Predicate;

/** Acting as the user on what the plug-in shows: finding and clicking views, rows, dialog buttons. */
final class MediaUi {

    /** A 1x1 PNG image */
    static final byte[] PNG = java.util.Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAAB"
            + "CAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==");

    private MediaUi() {
    }

    /** The first shown view under root that matches. */
    static View find(View root, Predicate<View> match) {
        return find(root, match, true);
    }

    static View find(View root, Predicate<View> match, boolean shownOnly) {
        if (shownOnly && root.getVisibility() != View.VISIBLE)
            return null;
        if (match.test(root))
            return root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = find(((ViewGroup) root).getChildAt(i), match, shownOnly);
                if (v != null)
                    return v;
            }
        return null;
    }

    static View text(View root, String text) {
        View v = find(root, x -> x instanceof TextView
                && text.contentEquals(((TextView) x).getText()));
        assertNotNull("no view showing " + text, v);
        return v;
    }

    static View id(View root, int id) {
        View v = find(root, x -> x.getId() == id);
        assertNotNull("no view " + id, v);
        return v;
    }

    /** Idles until what the plug-in shows contains the text (at most about 30 s); returns it. */
    static String await(HostSession.Session s, String text) throws Exception {
        until(s, () -> s.settle().contains(text));
        return s.settle();
    }

    /** Idles until the condition holds (at most about 30 s); fails if it never does. */
    static void until(HostSession.Session s, java.util.concurrent.Callable<Boolean> done)
            throws Exception {
        for (int i = 0; i < 60 && !done.call(); i++) {
            Thread.sleep(500);
            s.settle();
        }
        org.junit.Assert.assertTrue("timed out", done.call());
    }

    /** The decor view of the last dialog shown that still shows. */
    static View dialog() {
        View top = topDialog();
        assertNotNull("no dialog", top);
        return top;
    }

    private static View topDialog() {
        Dialog last = null;
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d.isShowing())
                last = d;
        return last != null ? last.getWindow().getDecorView() : null;
    }

    /** Clicks the view showing the text (a button, or a row of a list) under root. */
    static void click(HostSession.Session s, View root, String text) throws Exception {
        View v = text(root, text);
        for (View row = v; row.getParent() instanceof View; row = (View) row.getParent()) {
            if (row.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) row.getParent();
                int pos = list.getPositionForView(row);
                list.performItemClick(row, pos, list.getItemIdAtPosition(pos));
                s.settle();
                return;
            }
        }
        v.performClick();
        s.settle();
    }

    /** Closes the host's hint dialog if one shows on top. */
    static void hint(HostSession.Session s) throws Exception {
        View top = topDialog();
        if (top != null && find(top, x -> x instanceof TextView
                && "Do not show again".contentEquals(((TextView) x).getText())) != null)
            click(s, top, "OK");
    }

    static void click(HostSession.Session s, View root, int id) throws Exception {
        id(root, id).performClick();
        s.settle();
    }

    /** The host's overlay manager list */
    static ListView hierarchy(HostSession.Session s) {
        return (ListView) find(s.view, v -> v instanceof ListView
                && ((ListView) v).getAdapter() instanceof com.galdetix.android.hierarchy.b, false);
    }

    /** Clicks the overlay manager's row with this title (waiting for it to show). */
    static void open(HostSession.Session s, String title) throws Exception {
        StringBuilder rows = new StringBuilder();
        for (int tries = 0; tries < 20; tries++) {
            ListView l = hierarchy(s);
            rows.setLength(0);
            for (int i = 0; i < l.getAdapter().getCount(); i++) {
                rows.append(' ').append(((d) l.getAdapter().getItem(i)).getTitle());
                if (title.equals(((d) l.getAdapter().getItem(i)).getTitle())) {
                    l.performItemClick(null, i, i);
                    s.settle();
                    return;
                }
            }
            Thread.sleep(1000);
            s.settle();
        }
        throw new AssertionError("no row " + title + " in" + rows);
    }

    /** Another client adds a file to the mission on the server; returns its hash. */
    static String addFile(String mission, String name, String mime, byte[] data) throws Exception {
        HostSession.api("POST", "files?name=" + name + "&mimeType=" + mime + "&creatorUid=other",
                data);
        String hash = sha256(data);
        HostSession.api("PUT", "missions/" + mission + "/contents?creatorUid=other",
                ("{\"hashes\":[\"" + hash + "\"]}").getBytes(StandardCharsets.UTF_8));
        return hash;
    }

    /** Another client sends a map item to the mission over the server's CoT stream. */
    static void addMarker(String mission, String uid, String callsign) throws Exception {
        String[] hp = System.getProperty(missionserver.MissionServer.COT).split(":");
        try (java.net.Socket so = new java.net.Socket(hp[0], Integer.parseInt(hp[1]))) {
            so.getOutputStream().write(("<event version=\"2.0\" uid=\"" + uid + "\" type=\"a-f-G\""
                    + " how=\"h-g-i-g-o\" time=\"2020-01-01T00:00:00Z\" start=\"2020-01-01T00:00:00Z\""
                    + " stale=\"2099-01-01T00:00:00Z\"><point lat=\"38.0\" lon=\"-77.0\" hae=\"0\""
                    + " ce=\"9\" le=\"9\"/><detail><contact callsign=\"" + callsign + "\"/>"
                    + "<marti><dest mission=\"" + mission + "\"/></marti></detail></event>")
                    .getBytes(StandardCharsets.UTF_8));
        }
        Thread.sleep(200);
    }

    /** The host's network settings: the server enabled or not. */
    static void serverEnabled(HostSession.Session s, boolean enabled) throws Exception {
        com.galdetix.comms.p server = com.galdetix.comms.q.a().e()[0];
        server.b(enabled);
        com.galdetix.comms.CommsMapComponent.c().d().c(server.a(), server.p());
        s.settle();
    }

    /**
     * The device's camera: an app answers the capture intent; shoot() writes the picture where
     * the intent asks and returns the result to the map activity.
     */
    static void cameraInstalled(HostSession.Session s) {
        android.content.pm.ResolveInfo ri = new android.content.pm.ResolveInfo();
        ri.activityInfo = new android.content.pm.ActivityInfo();
        ri.activityInfo.packageName = "camera";
        ri.activityInfo.name = "camera.Capture";
        org.robolectric.Shadows.shadowOf(s.view.getContext().getPackageManager())
                .addResolveInfoForIntent(new android.content.Intent(
                        android.provider.MediaStore.ACTION_IMAGE_CAPTURE), ri);
    }

    /** The device's picker app: answers content requests of this type. */
    static void pickerInstalled(HostSession.Session s, String type) {
        android.content.pm.ResolveInfo ri = new android.content.pm.ResolveInfo();
        ri.activityInfo = new android.content.pm.ActivityInfo();
        ri.activityInfo.packageName = "picker";
        ri.activityInfo.name = "picker.Pick";
        org.robolectric.Shadows.shadowOf(s.view.getContext().getPackageManager())
                .addResolveInfoForIntent(new android.content.Intent(
                        android.content.Intent.ACTION_GET_CONTENT).setType(type)
                        .addCategory(android.content.Intent.CATEGORY_OPENABLE), ri);
    }

    /** The user picks this file in the picker app. */
    static void pick(HostSession.Session s, java.io.File file) throws Exception {
        android.app.Activity a = (android.app.Activity) s.view.getContext();
        org.robolectric.shadows.ShadowActivity.IntentForResult started =
                org.robolectric.Shadows.shadowOf(a).getNextStartedActivityForResult();
        org.robolectric.Shadows.shadowOf(a).receiveResult(started.intent,
                android.app.Activity.RESULT_OK,
                new android.content.Intent().setData(android.net.Uri.fromFile(file)));
        s.settle();
    }

    static void shoot(HostSession.Session s, byte[] picture) throws Exception {
        android.app.Activity a = (android.app.Activity) s.view.getContext();
        org.robolectric.shadows.ShadowActivity.IntentForResult started =
                org.robolectric.Shadows.shadowOf(a).getNextStartedActivityForResult();
        android.net.Uri out = started.intent.getParcelableExtra(
                android.provider.MediaStore.EXTRA_OUTPUT);
        java.nio.file.Files.write(new java.io.File(out.getPath()).toPath(), picture);
        org.robolectric.Shadows.shadowOf(a).receiveResult(started.intent,
                android.app.Activity.RESULT_OK, null);
        s.settle();
    }

    /** The mission's contents as the server lists them (JSON text) */
    static String contents(String mission) throws Exception {
        return new org.json.JSONObject(HostSession.api("GET", "missions/" + mission, null))
                .getJSONArray("data").getJSONObject(0).getJSONArray("contents").toString();
    }

    static String sha256(byte[] data) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest(data))
            sb.append(String.format("%02x", b));
        return sb.toString();
    }

    /** Opens the missions list, joins the mission from its details and opens its dashboard. */
    static void join(HostSession.Session s, String mission) throws Exception {
        s.send(new Intent(DataSyncReceiver.SHOW_MISSIONS));
        open(s, mission);
        click(s, dialog(), "Join");
        d shown = ((com.galdetix.android.hierarchy.b) hierarchy(s).getAdapter()).c(true);
        if (shown == null || !mission.equals(shown.getTitle()))
            open(s, mission);
        hint(s);
    }

    /** Joins the mission and downloads its contents (dashboard Sync, Download All). */
    static void joinAndSync(HostSession.Session s, String mission) throws Exception {
        join(s, mission);
        click(s, s.view, R.id.mission_sync);
        click(s, s.view, "Download All");
        click(s, dialog(), "OK");
        com.galdetix.android.dropdown.DropDownManager.a().back();
        s.settle();
    }
}
