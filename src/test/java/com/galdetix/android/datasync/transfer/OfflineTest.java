package com.galdetix.android.datasync.transfer;

import static com.galdetix.android.datasync.transfer.Transfers.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.galdetix.android.datasync.example.HostSession;
import com.galdetix.android.datasync.plugin.R;
import com.galdetix.android.maps.ai;
import com.galdetix.android.maps.ar;
import com.galdetix.coremap.maps.coords.GeoPoint;
import com.galdetix.coremap.maps.coords.GeoPointMetaData;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

/** Job 25: changes made while the server is unreachable are queued and published as a package. */
@RunWith(RobolectricTestRunner.class)
public class OfflineTest {

    @Test
    public void removalMadeOfflineIsPublishedWhenBackOnline() throws Exception {
        try (HostSession.Session s = HostSession.open()) {
            seed("Alpha");
            join(s, "Alpha");
            openAndDownload(s, "Alpha");
            s.server.stop();
            s.settle();
            removeFromMission(s, "notes.txt");
            assertTrue(hasRow(s, "Pending uploads"));
            // A map item added from the dashboard while offline: Add > Map, then a tap on it
            ar marker = new ar("m1", "a-f-G");
            marker.setTitle("Marker m1");
            marker.a(GeoPointMetaData.wrap(new GeoPoint(38.9, -77.0)));
            s.view.getRootGroup().addItem(marker);
            s.view.findViewById(R.id.add_item).performClick();
            s.settle();
            pick("Map");
            s.settle();
            s.view.getMapEventDispatcher().dispatch(new ai("item_click", marker, new Bundle()));
            s.settle();
            reach(s, "Pending uploads", "Add Marker m1");
            assertTrue(hasRow(s, "Add Marker m1"));
            backTo(s, "Pending uploads");

            s.server.restart();
            Thread.sleep(1500);
            s.settle();
            assertFalse(hasRow(s, "Pending uploads"));
            assertEquals("[marker-1, video-1, plan.txt, m1]", contents("Alpha"));
        }
    }

    @Test
    public void conflictsKeepTheVersionChosenForEach() throws Exception {
        try (HostSession.Session s = HostSession.open()) {
            seed("Alpha");
            join(s, "Alpha");
            openAndDownload(s, "Alpha");
            s.server.stop();
            s.settle();
            removeFromMission(s, "notes.txt");
            removeFromMission(s, "plan.txt");

            s.server.restart();
            HostSession.api("PUT", "missions/Alpha/contents?creatorUid=" + OTHER, ("{\"hashes\":[\""
                    + hash(NOTES) + "\",\"" + hash(PLAN) + "\"]}").getBytes(StandardCharsets.UTF_8));
            Thread.sleep(1500);
            String shown = s.settle();
            assertTrue(shown, shown.contains("Resolve conflict (1 of 2)"));
            // Keep this device's removal of notes.txt, and the server's plan.txt
            for (int i = 0; i < 2; i++) {
                boolean notes = "notes.txt".contentEquals(((TextView) latestDialog()
                        .findViewById(R.id.offline_change).findViewById(R.id.title)).getText());
                ((CompoundButton) latestDialog().findViewById(notes ? R.id.offline_change
                        : R.id.online_change).findViewById(R.id.selected)).performClick();
                button(DialogInterface.BUTTON_POSITIVE);
                s.settle();
            }
            button(DialogInterface.BUTTON_NEUTRAL);
            s.settle();
            assertEquals("[marker-1, video-1, plan.txt]", contents("Alpha"));
        }
    }

    /** The file's actions > Delete > Delete > remove from the mission on the server. */
    private static void removeFromMission(HostSession.Session s, String file) throws Exception {
        backTo(s, "Files");
        reach(s, "Files", file);
        row(s, file).findViewById(R.id.actions).performClick();
        s.settle();
        pick("Delete");
        s.settle();
        button(DialogInterface.BUTTON_NEUTRAL);
        s.settle();
        button(DialogInterface.BUTTON_POSITIVE);
        s.settle();
        backTo(s, "Files");
    }

    /** The mission's contents on the server: map item UIDs, file names */
    private static String contents(String mission) throws Exception {
        JSONArray contents = new JSONObject(HostSession.api("GET", "missions/" + mission, null))
                .getJSONArray("data").getJSONObject(0).getJSONArray("contents");
        List<String> ret = new ArrayList<>();
        for (int i = 0; i < contents.length(); i++)
            ret.add(contents.getJSONObject(i).optString("name", contents.getJSONObject(i)
                    .getString("uid")));
        return ret.toString();
    }

    private static String hash(String text) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256")
                .digest(text.getBytes(StandardCharsets.UTF_8)))
            sb.append(String.format("%02x", b));
        return sb.toString();
    }
}
