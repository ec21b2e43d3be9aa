package com.galdetix.android.datasync.example;

import static org.junit.Assert.assertTrue;

import com.galdetix.android.datasync.receiver.DataSyncReceiver;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void missionsListShowsTheServersMissions() throws Exception {
        String shown = HostSession.start(DataSyncReceiver.SHOW_MISSIONS);
        assertTrue(shown, shown.contains("[drop-down]\n  127.0.0.1\n"));
        for (String name : HostSession.MISSIONS)
            assertTrue(shown, shown.contains("\n  " + name + "\n"));
    }
}
