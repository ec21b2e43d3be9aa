/*
 * Drives one host session through start, a mission join, a restart and a stop. It checks that the
 * joined mission comes back after the restart and that closing the session leaves nothing handling
 * the show-missions intent.
 */
package com.galdetix.android.datasync.missions;

import static com.galdetix.android.datasync.example.JobSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.galdetix.android.datasync.example.HostSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 1: the plug-in starts, stops and starts again in the same host. */
@RunWith(RobolectricTestRunner.class)
public class MissionLifecycleTest {

    @Test
    public void restartKeepsJoinedMissionsAndStopRemovesEveryPart() throws Exception {
        HostSession.Session s = HostSession.open();
        try {
            assertTrue(openMissions(s).contains("\n  Alpha\n"));
            // Bravo is joined before the restart and Alpha never is, so after the restart Bravo's
            // subscription must return while Alpha's stays off.
            join(s, "Bravo");
            s.restart();
            // The feed database brings the joined mission back
            assertTrue(feed("Bravo").isSubscribed());
            assertFalse(feed("Alpha").isSubscribed());
            // The tool button opens the only joined mission
            String shown = openMissions(s);
            assertTrue(shown, shown.contains("\n  Bravo mission\n"));
        } finally {
            // Closing in finally stops the plug-in even when an assertion fails, and the send
            // after the block depends on that stop: an empty reply means no receiver remains.
            s.close();
        }
        // Stopped: nothing answers the tool button any more
        assertEquals("", s.send(new android.content.Intent(
                com.galdetix.android.datasync.receiver.DataSyncReceiver.SHOW_MISSIONS)));
    }
}
