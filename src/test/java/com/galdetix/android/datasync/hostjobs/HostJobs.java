package com.galdetix.android.datasync.hostjobs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.galdetix.android.datasync.example.HostSession;
import com.galdetix.android.datasync.plugin.R;
import com.galdetix.android.datasync.receiver.DataSyncReceiver;
import com.galdetix.android.hierarchy.d;
import com.galdetix.android.missionapi.model.json.Feed;

import missionserver.MissionServer;

import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;

import talvator.datasync.FeedRepository2;

import static org.robolectric.Shadows.shadowOf;

/** What the tests of the host-facing jobs share: joining a mission, and another client. */
final class HostJobs {

    /** The other client's UID (its position report names it to the server) */
    static final String OTHER = "other-client";

    private HostJobs() {
    }

    /** Joins the mission as the user does: missions list, the mission's row, Join. */
    static Feed join(HostSession.Session s, String name) throws Exception {
        // Back from an open mission to the missions list
        if (!s.send(new Intent(DataSyncReceiver.SHOW_MISSIONS)).contains("  Clear Missions\n")) {
            s.view.findViewById(R.id.mission_nav).performClick();
            s.settle();
        }
        ListView list = list(s.view);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            d row = (d) list.getAdapter().getItem(i);
            if (name.equals(row.getTitle()))
                ((atak.core.fl) row).b();
        }
        s.settle();
        for (Dialog dlg : new ArrayList<>(ShadowDialog.getShownDialogs())) {
            Button join = dlg instanceof AlertDialog && dlg.isShowing()
                    ? ((AlertDialog) dlg).getButton(DialogInterface.BUTTON_POSITIVE) : null;
            if (join != null && "Join".contentEquals(join.getText()))
                join.performClick();
        }
        s.settle();
        for (Feed f : FeedRepository2.getInstance().getSubscribedFeeds())
            if (name.equals(f.getName()))
                return f;
        throw new AssertionError("not joined: " + name);
    }

    static ListView list(View v) {
        if (v instanceof ListView)
            return (ListView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            ListView l = list(((ViewGroup) v).getChildAt(i));
            if (l != null)
                return l;
        }
        return null;
    }

    /** A call to the server's HTTP API as another client makes it; returns the answer. */
    static String http(String method, String path, String body) throws Exception {
        return HostSession.api(method, path,
                body != null ? body.getBytes(StandardCharsets.UTF_8) : null);
    }

    /** Waits (idling the main looper) until the server's answer at the path holds the text. */
    static String await(String path, String text) throws Exception {
        String answer = "";
        for (int i = 0; i < 100 && !answer.contains(text); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
            answer = http("GET", path, null);
        }
        return answer;
    }

    /** Opens the row of the open overlay list with this title, as a tap on it does. */
    static void open(HostSession.Session s, String title) throws Exception {
        ListView list = list(s.view);
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (title.equals(((d) list.getAdapter().getItem(i)).getTitle()))
                list.performItemClick(null, i, i);
        s.settle();
    }

    /** Another client sends CoT events over the server's CoT stream, after its own report. */
    static void cot(String... events) throws Exception {
        String[] cs = System.getProperty(MissionServer.COT).split(":");
        try (Socket sock = new Socket(cs[0], Integer.parseInt(cs[1]))) {
            OutputStream os = sock.getOutputStream();
            os.write(event(OTHER, "a-f-G-U-C", "<contact callsign=\"OTHER\"/>")
                    .getBytes(StandardCharsets.UTF_8));
            for (String e : events)
                os.write(e.getBytes(StandardCharsets.UTF_8));
            os.flush();
            Thread.sleep(300);
        }
    }

    /** A CoT event at 1N 2E, stale in 2100 */
    static String event(String uid, String type, String detail) {
        return "<event version=\"2.0\" uid=\"" + uid + "\" type=\"" + type + "\" how=\"h-e\""
                + " time=\"2024-01-01T00:00:00.000Z\" start=\"2024-01-01T00:00:00.000Z\""
                + " stale=\"2100-01-01T00:00:00.000Z\"><point lat=\"1.0\" lon=\"2.0\" hae=\"0\""
                + " ce=\"9\" le=\"9\"/><detail>" + detail + "</detail></event>";
    }

    /** A marker that the other client adds to a mission */
    static String missionMarker(String uid, String callsign, String mission) {
        return event(uid, "a-h-G", "<contact callsign=\"" + callsign
                + "\"/><marti><dest mission=\"" + mission + "\"/></marti>");
    }
}
