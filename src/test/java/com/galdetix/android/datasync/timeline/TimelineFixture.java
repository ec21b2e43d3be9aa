package com.galdetix.android.datasync.timeline;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.galdetix.android.datasync.example.HostSession;
import com.galdetix.android.datasync.plugin.R;
import com.galdetix.android.datasync.receiver.DataSyncReceiver;
import com.galdetix.android.missionapi.model.json.Feed;

import missionserver.MissionServer;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import talvator.datasync.DataSyncPreferences;
import talvator.datasync.DataSyncUtils;
import talvator.datasync.FeedRepository2;

/**
 * The plug-in started on the server stand-in, joined to mission Alpha which holds a change of
 * every kind made by another client ("Other"): a map item, an image, a text file, external data,
 * a log, and a file added then removed; the timeline shows Alpha.
 */
final class TimelineFixture implements AutoCloseable {

    static final byte[] PNG = android.util.Base64.decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAf"
            + "FcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==", 0);
    static final String OTHER = "other-1";

    final HostSession.Session s;
    final TimelineReceiver rx;
    final TimelineAdapter adapter;
    private final Socket other;
    /** Opening the timeline makes it what the tool button shows; kept to be put back */
    private final boolean displayTimeline;

    TimelineFixture() throws Exception {
        s = HostSession.open();
        try {
            other = new Socket("127.0.0.1", Integer.parseInt(
                    System.getProperty(MissionServer.COT).split(":")[1]));
            cot(event(OTHER, "a-f-G-U-C", 1, 2, "Other", null));
            addFiles(upload("photo.png", "image/png", PNG),
                    upload("notes.txt", "text/plain", "hello timeline".getBytes()));
            String gone = upload("gone.txt", "text/plain", "bye".getBytes());
            addFiles(gone);
            cot(event("marker-1", "a-h-G", 10, 20, "Marker One", "Alpha"));
            api("PUT", "externaldata", "{\"name\":\"Ext\",\"tool\":\"t\","
                    + "\"urlData\":\"http://127.0.0.1:1/d\",\"urlView\":\"http://127.0.0.1:1/v\"}");
            api("PUT", "log", "[{\"content\":\"hello log\"}]");
            api("DELETE", "contents?hash=" + gone, null);
            s.send(new Intent(DataSyncReceiver.SHOW_MISSIONS));
            displayTimeline = DataSyncPreferences.getBoolean2(
                    DataSyncPreferences.DISPLAY_MISSION_TIMELINE, false);
            feed("Alpha").setSubscribed(true);
            s.settle();
            s.send(new Intent(TimelineReceiver.ACTION_SHOW_TIMELINE)
                    .putExtra("mission", feed("Alpha").getUid()));
            dismissDialogs();
            rx = DataSyncUtils.mapComponent.getTimelineReceiver();
            adapter = rx.getEntryAdapter();
        } catch (Exception | Error e) {
            s.close();
            throw e;
        }
    }

    /** A mission as the plug-in holds it */
    static Feed feed(String name) {
        for (Feed f : FeedRepository2.getInstance().getFeeds())
            if (name.equals(f.getName()))
                return f;
        return null;
    }

    /** Calls the server's API on mission Alpha as the other client */
    static String api(String method, String path, String body) throws Exception {
        return HostSession.api(method, "missions/Alpha/" + path
                + (path.contains("?") ? "&" : "?") + "creatorUid=" + OTHER,
                body != null ? body.getBytes(StandardCharsets.UTF_8) : null);
    }

    /** The contents mission Alpha holds on the server */
    static String contents() throws Exception {
        return new JSONObject(HostSession.api("GET", "missions/Alpha", null))
                .getJSONArray("data").getJSONObject(0).getJSONArray("contents").toString();
    }

    static String upload(String name, String mime, byte[] data) throws Exception {
        return new JSONObject(HostSession.api("POST", "files?name=" + name + "&mimeType=" + mime
                + "&creatorUid=" + OTHER, data)).getJSONObject("data").getString("hash");
    }

    static void addFiles(String... hashes) throws Exception {
        api("PUT", "contents", "{\"hashes\":[\"" + String.join("\",\"", hashes) + "\"]}");
    }

    static String event(String uid, String type, double lat, double lon, String callsign,
            String mission) {
        String now = talvator.datasync.ChangeData.formatTime(System.currentTimeMillis());
        return "<event version=\"2.0\" uid=\"" + uid + "\" type=\"" + type + "\" how=\"h-g-i-g-o\""
                + " time=\"" + now + "\" start=\"" + now + "\""
                + " stale=\"2099-01-01T00:00:00Z\"><point lat=\"" + lat + "\" lon=\"" + lon
                + "\" hae=\"0\" ce=\"1\" le=\"1\"/><detail><contact callsign=\"" + callsign
                + "\"/>" + (mission != null ? "<marti><dest mission=\"" + mission
                        + "\"/></marti>" : "") + "</detail></event>";
    }

    /** Sends CoT to the server as the other client */
    void cot(String xml) throws Exception {
        OutputStream os = other.getOutputStream();
        os.write(xml.getBytes(StandardCharsets.UTF_8));
        os.flush();
        Thread.sleep(300);
    }

    ListView list() {
        return s.view.findViewById(R.id.timeline_list_entries);
    }

    /** The texts of the timeline row at a position */
    String row(int position) {
        StringBuilder sb = new StringBuilder();
        texts(adapter.getView(position, null, list()), sb);
        return sb.toString();
    }

    /** Position of the first row holding the text, -1 if none */
    int find(String text) {
        for (int i = 0; i < adapter.getCount(); i++)
            if (row(i).contains(text))
                return i;
        return -1;
    }

    /** Clicks the last row's "Load More" until every entry is shown */
    void loadAll() throws InterruptedException {
        for (int i = 0; i < 5 && row(adapter.getCount() - 1).endsWith("Load More\n"); i++) {
            adapter.getView(adapter.getCount() - 1, null, list())
                    .findViewById(R.id.datasync_timeline_item_extraBtn).performClick();
            s.settle();
        }
    }

    /** Opens the row's menu and clicks the item; false if the menu does not offer it */
    boolean menu(int position, int itemId) throws InterruptedException {
        adapter.getView(position, null, list()).findViewById(R.id.timeline_button_expand)
                .performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        android.view.MenuItem item = popup.getMenu().findItem(itemId);
        if (item == null || !item.isVisible())
            return false;
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(item);
        s.settle();
        return true;
    }

    /** Clicks a button of the dialog shown last */
    void button(int which) throws InterruptedException {
        android.app.AlertDialog d = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        d.getButton(which).performClick();
        s.settle();
    }

    static void dismissDialogs() {
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d.isShowing())
                d.dismiss();
    }

    static void texts(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE)
            return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0)
            sb.append(((TextView) v).getText()).append('\n');
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                texts(((ViewGroup) v).getChildAt(i), sb);
    }

    @Override
    public void close() throws Exception {
        // The plug-in keeps its preferences in a static, which outlives this session
        DataSyncPreferences.set2(DataSyncPreferences.DISPLAY_MISSION_TIMELINE, displayTimeline);
        try {
            other.close();
        } finally {
            s.close();
        }
    }
}
