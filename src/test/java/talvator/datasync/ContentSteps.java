package talvator.datasync;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.galdetix.android.datasync.example.HostSession;
import com.galdetix.android.datasync.receiver.DataSyncReceiver;
import com.galdetix.android.maps.ai;
import com.galdetix.android.maps.ar;
import com.galdetix.coremap.maps.coords.GeoPoint;
import com.galdetix.coremap.maps.coords.GeoPointMetaData;

import missionserver.MissionServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowDialog;

import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** The user's steps the content tests share: join a mission, pick in lists, tap the map. */
final class ContentSteps {

    private ContentSteps() {
    }

    /** Starts the plug-in, joins Alpha from the missions list and opens its dashboard. */
    static HostSession.Session joined() throws Exception {
        return join(HostSession.open());
    }

    static HostSession.Session join(HostSession.Session s) throws Exception {
        try {
            s.send(new Intent(DataSyncReceiver.SHOW_MISSIONS));
            row(s, "Alpha");
            ((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            s.settle();
            row(s, "Alpha");
            return s;
        } catch (Exception | Error e) {
            s.close();
            throw e;
        }
    }

    static ListView list(View v) {
        if (v.getVisibility() != View.VISIBLE || v instanceof ListView)
            return v instanceof ListView && v.getVisibility() == View.VISIBLE ? (ListView) v : null;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            ListView l = list(((ViewGroup) v).getChildAt(i));
            if (l != null)
                return l;
        }
        return null;
    }

    /** Clicks the overlay list's row with this title. */
    static String row(HostSession.Session s, String title) throws InterruptedException {
        try {
            pick(list(s.view), title);
        } catch (AssertionError e) {
            throw new AssertionError(e.getMessage() + " in\n" + s.settle());
        }
        return s.settle();
    }

    /** Clicks the list's row whose item (or its title) reads this text. */
    static void pick(ListView l, String text) {
        for (int i = 0; i < l.getAdapter().getCount(); i++) {
            Object item = l.getAdapter().getItem(i);
            String s = item instanceof com.galdetix.android.hierarchy.d
                    ? ((com.galdetix.android.hierarchy.d) item).getTitle()
                    : item instanceof com.galdetix.android.missionapi.model.json.Feed
                            ? ((com.galdetix.android.missionapi.model.json.Feed) item).getName()
                            : String.valueOf(item);
            if (text.equals(s) || !(item instanceof String) && text.equals(
                    texts(l.getAdapter().getView(i, null, l)))) {
                l.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("No row " + text);
    }

    /** The texts of a view and its children, one a line. */
    static String texts(View v) {
        if (v instanceof android.widget.TextView)
            return ((android.widget.TextView) v).getText().toString();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            String t = texts(((ViewGroup) v).getChildAt(i));
            if (!t.isEmpty())
                sb.append(sb.length() > 0 ? "\n" : "").append(t);
        }
        return sb.toString();
    }

    /** The latest dialog shown. */
    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Clicks the view with this id in the open drop-down. */
    static String click(HostSession.Session s, int id) throws InterruptedException {
        s.view.findViewById(id).performClick();
        return s.settle();
    }

    /** Picks the entry of the menu dialog shown last. */
    static String menu(HostSession.Session s, String entry) throws InterruptedException {
        pick(list(dialog().getWindow().getDecorView()), entry);
        return s.settle();
    }

    /** Places a marker on the map. */
    static ar marker(HostSession.Session s, String uid) {
        ar m = new ar(uid, "a-f-G");
        m.setTitle("Marker " + uid);
        m.a(GeoPointMetaData.wrap(new GeoPoint(38.9, -77.0)));
        s.view.getRootGroup().addItem(m);
        return m;
    }

    /** The user taps the item on the map. */
    static String tap(HostSession.Session s, ar item) throws InterruptedException {
        s.view.getMapEventDispatcher().dispatch(new ai("item_click", item, new Bundle()));
        return s.settle();
    }

    /** Another client puts a marker (with these details) into the mission over the server's CoT stream. */
    static void otherClientAdds(String mission, String uid, String... details) throws Exception {
        String[] hp = System.getProperty(MissionServer.COT).split(":");
        try (Socket sock = new Socket(hp[0], Integer.parseInt(hp[1]))) {
            sock.getOutputStream().write(("<event version=\"2.0\" uid=\"" + uid
                    + "\" type=\"a-h-G\" how=\"h-g-i-g-o\" time=\"2026-01-01T00:00:00Z\""
                    + " start=\"2026-01-01T00:00:00Z\" stale=\"2036-01-01T00:00:00Z\">"
                    + "<point lat=\"38.9\" lon=\"-77.0\" hae=\"0\" ce=\"9\" le=\"9\"/><detail>"
                    + "<contact callsign=\"Other " + uid + "\"/><marti><dest mission=\""
                    + mission + "\"/></marti>" + String.join("", details)
                    + "</detail></event>").getBytes(StandardCharsets.UTF_8));
            sock.getOutputStream().flush();
            Thread.sleep(500);
        }
    }

    /** Presses a button of the latest dialog. */
    static String press(HostSession.Session s, int which) throws InterruptedException {
        ((AlertDialog) dialog()).getButton(which).performClick();
        return s.settle();
    }

    /** What the server holds in the mission: the uids of its items and names of its files, sorted. */
    static List<String> contents(String mission) throws Exception {
        JSONArray arr = new JSONObject(HostSession.api("GET", "missions/" + mission, null))
                .getJSONArray("data").getJSONObject(0).getJSONArray("contents");
        List<String> ret = new ArrayList<>();
        for (int i = 0; i < arr.length(); i++)
            ret.add(arr.getJSONObject(i).optString("name", arr.getJSONObject(i).getString("uid")));
        java.util.Collections.sort(ret);
        return ret;
    }
}
