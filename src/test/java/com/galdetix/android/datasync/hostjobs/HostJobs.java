/*
 * Holds the polling helper the host-facing tests use to wait until the plug-in's asynchronous work
 * shows up in the server's API answers.
 */
package com.galdetix.android.datasync.hostjobs;

import static com.galdetix.android.datasync.example.JobSteps.api;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;

/** The host-facing jobs' own step: waiting for what the plug-in sends the server. */
final class HostJobs {

    private HostJobs() {
    }

    /** Waits (idling the main looper) until the server's answer at the path holds the text. */
    static String await(String path, String text) throws Exception {
        String answer = "";
        // At most 100 rounds. Each round advances the main looper 100 ms, sleeps 50 ms of real
        // time for background threads, then asks the server again. The last answer is returned
        // even when the text never appears, so callers must assert on it.
        for (int i = 0; i < 100 && !answer.contains(text); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
            answer = api("GET", path, null);
        }
        return answer;
    }
}
