/*
 * Checks that joining Alpha produces a contact entry titled Alpha, and that the Missions group
 * shows it exactly once. The entry has a chat connector and a send-to connector. The test sends a
 * map item through the send-to connector's action, then waits with HostJobs.await until the
 * server's mission lists it. A send without a target must end in a toast.
 */
package com.galdetix.android.datasync.hostjobs;

import static com.galdetix.android.datasync.example.JobSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.galdetix.android.contact.n;
import com.galdetix.android.contact.s;
import com.galdetix.android.contact.t;
import com.galdetix.android.contact.v;
import com.galdetix.android.contact.w;
import com.galdetix.android.datasync.example.HostSession;
import com.galdetix.android.hierarchy.c;
import com.galdetix.android.hierarchy.d;
import com.galdetix.android.importexport.u;
import com.galdetix.android.missionapi.model.json.Feed;
import com.galdetix.coremap.cot.event.CotEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.List;

import talvator.datasync.FeedRepository2;

/** Job 32: each joined mission is a contact of the contact list, with chat and send-to. */
@RunWith(RobolectricTestRunner.class)
public class MissionContactsTest {

    @Test
    public void joinedMissionIsAContactThatTakesItems() throws Exception {
        try (HostSession.Session s = HostSession.open()) {
            Feed alpha = join(s, "Alpha");
            // Bravo is never joined, so nothing may be found under its UID.
            for (Feed f : FeedRepository2.getInstance().getFeeds())
                if (f.getName().equals("Bravo"))
                    assertNull(n.a().b(f.getUid()));

            t contact = (t) n.a().b(alpha.getUid());
            assertEquals("Alpha", contact.getTitle());
            // The contact list's Missions group lists the mission once, under a filter passing all
            s missions = (s) n.a().b("DataSyncMissionsList");
            missions.refresh(new c(new d.c()));
            // After the refresh, the group holds exactly this one contact; a duplicate or any
            // other mission fails the equality.
            assertEquals(Collections.singletonList(contact), missions.getChildren());
            List<v> connectors = contact.getConnectors();
            // There are two connectors: index 0 is the chat one with the chatroom action, and
            // index 1 is the send-to one used below.
            assertEquals(2, connectors.size());
            assertTrue(connectors.get(0) instanceof w);
            assertEquals("com.galdetix.android.datasync.chatroom", connectors.get(0).getAction());

            // The contact list sends a map item through the send-to connector
            u.a(CotEvent.parse(event("local-1", "a-u-G", "<contact callsign=\"Mine\"/>")),
                    null);
            s.send(new Intent(connectors.get(1).getAction())
                    .putExtra("contactUID", contact.getUID()).putExtra("targetUID", "local-1"));
            String mission = HostJobs.await("missions/Alpha", "\"uid\":\"local-1\"");
            assertTrue(mission, mission.contains("\"uid\":\"local-1\""));

            // Nothing that can be sent
            s.send(new Intent(connectors.get(1).getAction()).putExtra("contactUID", contact.getUID()));
            assertEquals("This content type is not supported", ShadowToast.getTextOfLatestToast());
        }
    }
}
