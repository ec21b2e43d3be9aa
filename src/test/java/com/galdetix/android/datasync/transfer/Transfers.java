package com.galdetix.android.datasync.transfer;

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
import com.galdetix.android.hierarchy.b;


import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** What the transfer tests share: finding views, the user's clicks, another client's calls. */
final class Transfers {

    static final String OTHER = "other-client";
    /** The files {@link #seed} publishes: notes.txt and plan.txt */
    static final String NOTES = "Road closed at the bridge", PLAN = "Meet at the gate at noon";

    private Transfers() {
    }

    static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v))
            return type.cast(v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T t = find(((ViewGroup) v).getChildAt(i), type);
                if (t != null)
                    return t;
            }
        return null;
    }

    /** Clicks the row of that title in the open overlay list. */
    static void clickRow(HostSession.Session s, String title) {
        ListView l = find(s.view, ListView.class);
        b a = (b) l.getAdapter();
        for (int i = 0; i < a.getCount(); i++)
            if (title.equals(a.getItem(i).getTitle())) {
                l.performItemClick(null, i, i);
                return;
            }
        throw new AssertionError("no row " + title);
    }

    /** The view showing that text. */
    static View byText(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText()))
            return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View t = byText(((ViewGroup) v).getChildAt(i), text);
                if (t != null)
                    return t;
            }
        return null;
    }

    /** Goes back through the lists of the overlay manager until a row of that title shows. */
    static void backTo(HostSession.Session s, String title) throws Exception {
        for (int depth = 0; depth < 4 && !hasRow(s, title); depth++) {
            ((b) find(s.view, ListView.class).getAdapter()).s();
            s.settle();
        }
    }

    /** Opens the mission's list (closing the dashboard hint) and downloads all of its files. */
    static void openAndDownload(HostSession.Session s, String mission) throws Exception {
        if (hasRow(s, mission)) {
            clickRow(s, mission);
            s.settle();
        }
        Dialog hint = latestDialog();
        if (hint != null && hint.isShowing()
                && byText(hint.getWindow().getDecorView(), "Do not show again") != null)
            button(DialogInterface.BUTTON_POSITIVE);
        byText(s.view, "Sync").performClick();
        s.settle();
        byText(s.view, "Download All").performClick();
        s.settle();
        button(DialogInterface.BUTTON_POSITIVE);
        s.settle();
        backTo(s, "Files");
    }

    /** Opens the group, then its first sub-groups, until a row of that title shows. */
    static void reach(HostSession.Session s, String group, String title) throws Exception {
        clickRow(s, group);
        s.settle();
        for (int depth = 0; depth < 3 && !hasRow(s, title); depth++) {
            find(s.view, ListView.class).performItemClick(null, 0, 0);
            s.settle();
        }
    }

    static boolean hasRow(HostSession.Session s, String title) {
        b a = (b) find(s.view, ListView.class).getAdapter();
        for (int i = 0; i < a.getCount(); i++)
            if (title.equals(a.getItem(i).getTitle()))
                return true;
        return false;
    }

    /** The row of that title in the open overlay list, as the list shows it. */
    static View row(HostSession.Session s, String title) {
        ListView l = find(s.view, ListView.class);
        b a = (b) l.getAdapter();
        for (int i = 0; i < a.getCount(); i++)
            if (title.equals(a.getItem(i).getTitle()))
                return a.getView(i, null, l);
        throw new AssertionError("no row " + title);
    }

    static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Clicks the row at that position of the list in the latest dialog. */
    static void pickItem(int position) {
        ListView l = find(latestDialog().getWindow().getDecorView(), ListView.class);
        l.performItemClick(l.getChildCount() > position ? l.getChildAt(position) : null,
                position, position);
    }

    /** Clicks the row showing that text in the list of the latest dialog. */
    static void pick(String text) {
        ListView l = find(latestDialog().getWindow().getDecorView(), ListView.class);
        for (int i = 0; i < l.getAdapter().getCount(); i++) {
            View v = l.getAdapter().getView(i, null, l);
            if (byText(v, text) != null) {
                l.performItemClick(v, i, i);
                return;
            }
        }
        throw new AssertionError("no item " + text);
    }

    static void button(int which) {
        ((AlertDialog) latestDialog()).getButton(which).performClick();
    }

    /** Opens the missions list and joins the mission from its details. */
    static String join(HostSession.Session s, String mission) throws Exception {
        s.send(new Intent(DataSyncReceiver.SHOW_MISSIONS));
        clickRow(s, mission);
        s.settle();
        button(DialogInterface.BUTTON_POSITIVE);
        return s.settle();
    }

    /** Another client publishes a data package to the mission: a marker and a text file. */
    static void seed(String mission) throws Exception {
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream z = new ZipOutputStream(zip)) {
            z.putNextEntry(new ZipEntry("marker-1/marker-1.cot"));
            z.write(("<?xml version=\"1.0\"?><event version=\"2.0\" uid=\"marker-1\" type=\"a-h-G\""
                    + " how=\"h-g-i-g-o\" time=\"2024-01-01T00:00:00Z\" start=\"2024-01-01T00:00:00Z\""
                    + " stale=\"2099-01-01T00:00:00Z\"><point lat=\"38.5\" lon=\"-77.5\" hae=\"0\""
                    + " ce=\"9\" le=\"9\"/><detail><contact callsign=\"Hostile 1\"/></detail></event>")
                    .getBytes(StandardCharsets.UTF_8));
            z.putNextEntry(new ZipEntry("video-1/video-1.cot"));
            z.write(("<?xml version=\"1.0\"?><event version=\"2.0\" uid=\"video-1\" type=\"b-i-v\""
                    + " how=\"m-g\" time=\"2024-01-01T00:00:00Z\" start=\"2024-01-01T00:00:00Z\""
                    + " stale=\"2099-01-01T00:00:00Z\"><point lat=\"0\" lon=\"0\" hae=\"0\" ce=\"9\""
                    + " le=\"9\"/><detail><__video><ConnectionEntry uid=\"video-1\" alias=\"Gate Cam\""
                    + " protocol=\"rtsp\" address=\"127.0.0.1\" port=\"8554\" path=\"/gate\"/>"
                    + "</__video></detail></event>").getBytes(StandardCharsets.UTF_8));
            z.putNextEntry(new ZipEntry("files/notes.txt"));
            z.write(NOTES.getBytes(StandardCharsets.UTF_8));
            z.putNextEntry(new ZipEntry("files/plan.txt"));
            z.write(PLAN.getBytes(StandardCharsets.UTF_8));
        }
        HostSession.api("POST", "missions/" + mission + "/package?creatorUid=" + OTHER,
                zip.toByteArray());
        HostSession.api("PUT", "missions/" + mission + "/log?creatorUid=" + OTHER,
                ("[{\"content\":\"Bridge checked\",\"creatorUid\":\"" + OTHER + "\","
                        + "\"timestamp\":\"2024-01-01T10:00:00.000Z\"}]").getBytes(StandardCharsets.UTF_8));
    }

}
