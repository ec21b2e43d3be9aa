/*
 * Builds the shared starting point for the timeline tests: a session, a second device acting as
 * another client, and mission Alpha filled through the server API, after which Alpha's timeline is
 * opened and its receiver and adapter are kept. Tests read rows by rendering adapter views and
 * matching their texts, and they drive menus through the popup's listener, settling the session
 * after each action. close must run to restore the timeline preference and to stop the other
 * device before the session.
 */
package com.galdetix.android.datasync.timeline;

import static com.galdetix.android.datasync.example.JobSteps.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.PopupMenu;

import com.galdetix.android.datasync.example.HostSession;
import com.galdetix.android.datasync.plugin.R;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import talvator.datasync.DataSyncPreferences;
import talvator.datasync.DataSyncUtils;

/**
 * The plug-in started on the server stand-in, joined to mission Alpha which holds a change of
 * every kind made by another client ("Other"): a map item, an image, a text file, external data,
 * a log, and a file added then removed; the timeline shows Alpha.
 */
final class TimelineFixture implements AutoCloseable {

    /**
     * Package-visible so tests reach the session's views, the timeline receiver and its entry
     * adapter directly.
     */
    final HostSession.Session s;
    final TimelineReceiver rx;
    final TimelineAdapter adapter;
    private final Device other;
    /** Opening the timeline makes it what the tool button shows; kept to be put back */
    private final boolean displayTimeline;

    TimelineFixture() throws Exception {
        s = HostSession.open();
        // Any failure during the build closes the session before rethrowing, because the caller's
        // try-with-resources never receives an object to close.
        try {
            other = new Device(OTHER, "Other");
            // Both files are uploaded first, and their returned hashes then add them to Alpha in
            // one contents call.
            api("PUT", "missions/Alpha/contents?creatorUid=" + OTHER, "{\"hashes\":[\""
                    + upload("photo.png", "image/png", PNG) + "\",\""
                    + upload("notes.txt", "text/plain", "hello timeline".getBytes()) + "\"]}");
            // gone.txt's hash is kept for the delete at the end of the setup, which gives it both
            // an added and a removed entry.
            String gone = addFile("Alpha", "gone.txt", "text/plain", "bye".getBytes());
            cot(marker(10, 20));
            api("PUT", "missions/Alpha/externaldata?creatorUid=" + OTHER, "{\"name\":\"Ext\","
                    + "\"tool\":\"t\",\"urlData\":\"http://127.0.0.1:1/d\","
                    + "\"urlView\":\"http://127.0.0.1:1/v\"}");
            api("PUT", "missions/Alpha/log?creatorUid=" + OTHER, "[{\"content\":\"hello log\"}]");
            api("DELETE", "missions/Alpha/contents?hash=" + gone + "&creatorUid=" + OTHER, null);
            openMissions(s);
            // The preference is read before the timeline is shown, because close writes this value
            // back.
            displayTimeline = DataSyncPreferences.getBoolean2(
                    DataSyncPreferences.DISPLAY_MISSION_TIMELINE, false);
            // The timeline is opened by Alpha's uid, so Alpha is joined and settled first.
            feed("Alpha").setSubscribed(true);
            s.settle();
            s.send(new Intent(TimelineReceiver.ACTION_SHOW_TIMELINE)
                    .putExtra("mission", feed("Alpha").getUid()));
            // As the mission's Timeline button does, the overlay manager closes
            s.send(new Intent("com.galdetix.android.maps.CLOSE_HIERARCHY"));
            // Dialogs raised while showing the timeline are closed so that later latest-dialog
            // lookups see only the tests' own.
            dismissDialogs();
            rx = DataSyncUtils.mapComponent.getTimelineReceiver();
            adapter = rx.getEntryAdapter();
        } catch (Exception | Error e) {
            s.close();
            throw e;
        }
    }

    /** Marker One, that the other client puts into Alpha, at this point */
    static String marker(double lat, double lon) {
        // The callsign gives the row its Marker One text and the dest element routes the event to
        // Alpha, while lat and lon let tests make new versions of the same uid.
        return event("marker-1", "a-h-G", lat, lon, "<contact callsign=\"Marker One\"/>"
                + "<marti><dest mission=\"Alpha\"/></marti>");
    }

    /** Sends CoT to the server as the other client */
    void cot(String xml) throws Exception {
        other.send(xml);
        // Settling after each send lets the server's change reach the timeline before the caller
        // looks.
        s.settle();
    }

    ListView list() {
        return s.view.findViewById(R.id.timeline_list_entries);
    }

    /** The texts of the timeline row at a position */
    String row(int position) {
        // A fresh view is inflated each time with a null convertView, so the text follows the
        // adapter's current data, not what is on screen.
        return texts(adapter.getView(position, null, list()));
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
        // At most five pages are loaded, so a Load More row that never goes away cannot loop
        // forever, and the last row is read again each round because loading grows the count.
        for (int i = 0; i < 5 && row(adapter.getCount() - 1).endsWith("Load More\n"); i++) {
            adapter.getView(adapter.getCount() - 1, null, list())
                    .findViewById(R.id.datasync_timeline_item_extraBtn).performClick();
            s.settle();
        }
    }

    /** Opens the row's menu and clicks the item; false if the menu does not offer it */
    boolean menu(int position, int itemId) throws InterruptedException {
        // The expand button opens the row's popup, which the shadow then returns as the latest
        // popup menu.
        adapter.getView(position, null, list()).findViewById(R.id.timeline_button_expand)
                .performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        android.view.MenuItem item = popup.getMenu().findItem(itemId);
        if (item == null || !item.isVisible())
            return false;
        // Calling the listener stands for tapping the item in the popup, and settle lets the
        // action it starts finish.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(item);
        s.settle();
        return true;
    }

    static void dismissDialogs() {
        // Every shown dialog is checked, not just the latest, since several may be open at once.
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d.isShowing())
                d.dismiss();
    }

    @Override
    public void close() throws Exception {
        // The plug-in keeps its preferences in a static, which outlives this session
        DataSyncPreferences.set2(DataSyncPreferences.DISPLAY_MISSION_TIMELINE, displayTimeline);
        // other is closed in its own try, so the session is closed even if that fails.
        try {
            other.close();
        } finally {
            s.close();
        }
    }
}
