package com.galdetix.android.datasync.example;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * The host's start: loads the plug-in under Robolectric ({@link HostSession}), sends the intent
 * actions given as arguments (default: the tool's SHOW_MISSIONS) and prints what it shows.
 */
public final class Start {
    public static void main(String[] args) {
        if (System.getProperty("robolectric.usePreinstrumentedJars") == null)
            System.setProperty("robolectric.usePreinstrumentedJars", "false");
        // Static fields do not cross into Robolectric's sandbox: pass the actions as a property
        if (args.length > 0)
            System.setProperty(HostSession.ACTIONS, String.join(",", args));
        Result result = new JUnitCore().run(HostSession.class);
        for (Failure f : result.getFailures())
            System.err.println(f.getTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
