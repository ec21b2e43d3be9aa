package com.galdetix.android.datasync.missions;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.galdetix.android.datasync.example.HostSession;
import com.galdetix.android.datasync.receiver.DataSyncReceiver;
import com.atak.plugins.impl.TalvaTorRegistry;
import com.galdetix.android.hierarchy.b;
import com.galdetix.android.ipc.AtakBroadcast;
import com.galdetix.android.missionapi.model.json.Feed;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import talvator.datasync.FeedRepository2;
import talvator.datasync.TakChatUtils;

/** The user's clicks on the missions list and its dialogs, and another client's calls. */
final class MissionsUi {

    static final String OTHER = "other-client";

    private MissionsUi() {
    }

    /** The tool button: opens the missions list. */
    static String open(HostSession.Session s) throws InterruptedException {
        return s.send(new Intent(DataSyncReceiver.SHOW_MISSIONS));
    }

    static b rows(HostSession.Session s) {
        return (b) list(s.view).getAdapter();
    }

    /** Clicks the row with this title in the open list. */
    static String clickRow(HostSession.Session s, String title) throws InterruptedException {
        ListView l = list(s.view);
        for (int i = 0; i < l.getAdapter().getCount(); i++)
            if (title.equals(rows(s).getItem(i).getTitle())) {
                l.performItemClick(null, i, i);
                return s.settle();
            }
        throw new AssertionError("No row " + title + " in\n" + s.settle());
    }

    /** Joins the mission from its details in the missions list; returns what then shows. */
    static String join(HostSession.Session s, String mission) throws InterruptedException {
        open(s);
        clickRow(s, mission);
        return click(s, "Join");
    }

    /** Clicks the shown view with this text, in the drop-downs or the dialogs. */
    static String click(HostSession.Session s, String text) throws InterruptedException {
        View v = null;
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; v == null && i >= 0; i--)
            if (dialogs.get(i).isShowing())
                v = find(dialogs.get(i).getWindow().getDecorView(), text);
        if (v == null)
            v = find(s.view, text);
        if (v == null)
            throw new AssertionError("Nothing shows " + text + " in\n" + s.settle());
        // A tap on a label goes to the clickable view holding it
        while (!v.isClickable() && v.getParent() instanceof ViewGroup
                && !(v.getParent() instanceof ListView))
            v = (View) v.getParent();
        if (v.getParent() instanceof ListView) {
            ListView l = (ListView) v.getParent();
            int at = l.getPositionForView(v);
            l.performItemClick(v, at, at);
        } else
            v.performClick();
        return s.settle();
    }

    /** The showing dialog, latest first. */
    static AlertDialog dialog() {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--)
            if (dialogs.get(i).isShowing())
                return (AlertDialog) dialogs.get(i);
        throw new AssertionError("No dialog shows");
    }

    /** The chat plug-in, installed and loaded: records the chat intents it gets. */
    static final class ChatPlugin extends BroadcastReceiver implements AutoCloseable {
        final List<String> heard = new ArrayList<>();

        ChatPlugin(String... actions) {
            PackageInfo chat = new PackageInfo();
            chat.packageName = TakChatUtils.PLUGIN_PACKAGE;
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
            heard.add(intent.getAction() + " " + intent.getStringExtra("jid"));
        }

        @Override
        public void close() {
            AtakBroadcast.a().unregisterReceiver(this);
            TalvaTorRegistry.get().setLoaded(TakChatUtils.PLUGIN_PACKAGE, false);
        }
    }

    static Feed feed(String name) {
        for (Feed f : FeedRepository2.getInstance().getFeeds())
            if (name.equals(f.getName()))
                return f;
        return null;
    }

    /** Another client publishes a marker and a text file to the mission. */
    static void seed(String mission) throws Exception {
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream z = new ZipOutputStream(zip)) {
            z.putNextEntry(new ZipEntry("marker-1/marker-1.cot"));
            z.write(("<event version=\"2.0\" uid=\"marker-1\" type=\"a-h-G\" how=\"h-g-i-g-o\""
                    + " time=\"2024-01-01T00:00:00Z\" start=\"2024-01-01T00:00:00Z\""
                    + " stale=\"2099-01-01T00:00:00Z\"><point lat=\"38.5\" lon=\"-77.5\""
                    + " hae=\"0\" ce=\"9\" le=\"9\"/><detail><contact callsign=\"Hostile 1\"/>"
                    + "</detail></event>").getBytes(StandardCharsets.UTF_8));
            z.putNextEntry(new ZipEntry("files/notes.txt"));
            z.write("Road closed".getBytes(StandardCharsets.UTF_8));
        }
        HostSession.api("POST", "missions/" + mission + "/package?creatorUid=" + OTHER,
                zip.toByteArray());
    }

    static String api(String method, String path, String body) throws Exception {
        return HostSession.api(method, path,
                body != null ? body.getBytes(StandardCharsets.UTF_8) : null);
    }

    private static ListView list(View v) {
        if (v instanceof ListView && ((ListView) v).getAdapter() instanceof b)
            return (ListView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            ListView l = list(((ViewGroup) v).getChildAt(i));
            if (l != null)
                return l;
        }
        return null;
    }

    private static View find(View v, String text) {
        if (v.getVisibility() != View.VISIBLE)
            return null;
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText()))
            return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View r = find(((ViewGroup) v).getChildAt(i), text);
            if (r != null)
                return r;
        }
        return null;
    }
}
