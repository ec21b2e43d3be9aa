package com.galdetix.android.datasync.members;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.galdetix.android.datasync.example.HostSession;
import com.galdetix.android.datasync.receiver.DataSyncReceiver;
import com.galdetix.android.maps.MapView;

import missionserver.MissionServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowDialog;

import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;

/** Acts as the user on what the plug-in shows: lists, buttons and dialogs. */
final class Ui {

    private Ui() {
    }

    /** The first view of this class (or with this id when id != 0) under root, or null. */
    static <T extends View> T find(View root, Class<T> type, int id) {
        if (root.getVisibility() != View.VISIBLE)
            return null;
        if (type.isInstance(root) && (id == 0 || root.getId() == id))
            return type.cast(root);
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T v = find(((ViewGroup) root).getChildAt(i), type, id);
                if (v != null)
                    return v;
            }
        return null;
    }

    /** Clicks the view with this id in the open drop-down. */
    static String click(HostSession.Session s, int id) throws InterruptedException {
        find(s.view, View.class, id).performClick();
        return s.settle();
    }

    /** Opens the missions list, as the tool button does. */
    static String openMissions(HostSession.Session s) throws InterruptedException {
        return s.send(new Intent(DataSyncReceiver.SHOW_MISSIONS));
    }

    /**
     * Joins the mission from its details in the missions list; its creator then makes this
     * device an owner, which the plug-in shows when the server tells it; returns what it showed.
     */
    static String joinAsOwner(HostSession.Session s, String mission) throws Exception {
        openMissions(s);
        clickRow(s, mission);
        press(s, "Join");
        api("PUT", "missions/" + mission + "/role?clientUid=" + MapView.getDeviceUid()
                + "&role=OWNER&creatorUid=host-example", null);
        String shown = s.settle();
        press(s, "Role changed in " + mission);
        return shown;
    }

    /** Clicks the row with this title in the overlay manager's list, unless it is open. */
    static String clickRow(HostSession.Session s, String title) throws InterruptedException {
        ListView lv = hierarchy(s.view);
        com.galdetix.android.hierarchy.b list = (com.galdetix.android.hierarchy.b) lv.getAdapter();
        if (list.c(true) != null && title.equals(list.c(true).getTitle()))
            return s.settle();
        for (int i = 0; i < list.getCount(); i++)
            if (title.equals(list.getItem(i).getTitle())) {
                lv.performItemClick(null, i, i);
                return s.settle();
            }
        throw new AssertionError("No row " + title);
    }

    private static ListView hierarchy(View v) {
        if (v instanceof ListView
                && ((ListView) v).getAdapter() instanceof com.galdetix.android.hierarchy.b)
            return (ListView) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ListView l = hierarchy(((ViewGroup) v).getChildAt(i));
                if (l != null)
                    return l;
            }
        return null;
    }

    /** What the drop-down shows, without the dialogs. */
    static String dropDown(String shown) {
        int dialog = shown.indexOf("[dialog]");
        return dialog < 0 ? shown : shown.substring(0, dialog);
    }

    /** The showing dialog holding this text (the latest such). */
    static AlertDialog dialog(String text) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--)
            if (shown.get(i).isShowing() && has(shown.get(i).getWindow().getDecorView(), text))
                return (AlertDialog) shown.get(i);
        throw new AssertionError("No dialog showing " + text);
    }

    /** Clicks a button of the showing dialog that holds this text. */
    static String press(HostSession.Session s, String text, int button)
            throws InterruptedException {
        dialog(text).getButton(button).performClick();
        return s.settle();
    }

    static String press(HostSession.Session s, String text) throws InterruptedException {
        return press(s, text, DialogInterface.BUTTON_POSITIVE);
    }

    /** Calls the server's API as another client would; returns the answer's "data". */
    static Object api(String method, String path, String body) throws Exception {
        String text = HostSession.api(method, path,
                body != null ? body.getBytes(StandardCharsets.UTF_8) : null);
        return text.isEmpty() ? null : new JSONObject(text).opt("data");
    }

    /** Another user's device connected to the server's CoT stream. */
    static final class Device implements AutoCloseable {
        private final Socket socket;

        /** Connects and reports its position, which makes it known to the server. */
        Device(String uid, String callsign) throws Exception {
            String[] cot = System.getProperty(MissionServer.COT).split(":");
            socket = new Socket(cot[0], Integer.parseInt(cot[1]));
            send(event(uid, "a-f-G-U-C", "<contact callsign=\"" + callsign + "\"/>"));
        }

        void send(String xml) throws Exception {
            socket.getOutputStream().write(xml.getBytes(StandardCharsets.UTF_8));
            socket.getOutputStream().flush();
        }

        @Override
        public void close() throws Exception {
            socket.close();
        }
    }

    /** A CoT event at a fixed point with this detail. */
    static String event(String uid, String type, String detail) {
        String now = java.time.Instant.now().toString();
        return "<event version=\"2.0\" uid=\"" + uid + "\" type=\"" + type
                + "\" how=\"h-g-i-g-o\" time=\"" + now + "\" start=\"" + now
                + "\" stale=\"" + java.time.Instant.now().plusSeconds(600)
                + "\"><point lat=\"40.0\" lon=\"-75.0\" hae=\"0\" ce=\"9\" le=\"9\"/><detail>"
                + detail + "</detail></event>";
    }

    /** The mission as the server holds it. */
    static JSONObject mission(String name) throws Exception {
        return ((JSONArray) api("GET", "missions/" + name, null)).getJSONObject(0);
    }

    private static boolean has(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText()))
            return true;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                if (has(((ViewGroup) v).getChildAt(i), text))
                    return true;
        return false;
    }
}
