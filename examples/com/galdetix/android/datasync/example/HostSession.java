package com.galdetix.android.datasync.example;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.atak.plugins.impl.PluginContextProvider;
import com.galdetix.android.datasync.plugin.DataSyncLifecycle;
import com.galdetix.android.datasync.receiver.DataSyncReceiver;
import com.galdetix.android.ipc.AtakBroadcast;
import com.galdetix.android.maps.MapView;
import com.galdetix.coremap.filesystem.FileSystemUtils;

import talvator.datasync.DataSyncPreferences;

import gov.tak.api.plugin.IServiceController;
import missionserver.MissionServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Not a test (surefire skips the name): the host's part that {@link Start} runs under Robolectric.
 * Starts the mission-server stand-in with a few missions, loads the plug-in through
 * DataSyncLifecycle, sends the intent actions and prints the drop-down's and dialogs' texts.
 */
@RunWith(RobolectricTestRunner.class)
public class HostSession {

    /** System property: the intent actions to send, comma-separated */
    public static final String ACTIONS = "datasync.start.actions";

    /** Missions created on the server stand-in */
    public static final String[] MISSIONS = {"Alpha", "Bravo"};

    @Test
    public void run() throws Exception {
        System.out.print(start(
                System.getProperty(ACTIONS, DataSyncReceiver.SHOW_MISSIONS).split(",")));
    }

    /** Runs the start and returns what the plug-in shows after each action. */
    public static String start(String... actions) throws Exception {
        try (Session s = open()) {
            StringBuilder out = new StringBuilder();
            for (String action : actions)
                out.append("[start] ").append(action.trim()).append('\n')
                        .append(s.send(new Intent(action.trim())));
            return out.toString();
        }
    }

    /** Starts the server stand-in with {@link #MISSIONS} and the plug-in on a map view. */
    public static Session open() throws Exception {
        // One data folder while the plug-in's classes live (they fix their paths once), emptied
        // so that each session starts as a fresh install
        if (root == null)
            root = Files.createTempDirectory("datasync").toFile();
        FileSystemUtils.deleteDirectory(root, true);
        System.setProperty("datasync.root", root.getPath());
        MissionServer server = MissionServer.start();
        try {
            for (String name : MISSIONS)
                createMission(name);
            // The host's map view lives in its activity
            MapView view = new MapView(Robolectric.buildActivity(MapActivity.class).setup().get());
            // Each test has its own application and preferences: drop those the plug-in kept
            java.lang.reflect.Field prefs = DataSyncPreferences.class.getDeclaredField("prefs");
            prefs.setAccessible(true);
            prefs.set(null, null);
            DataSyncLifecycle plugin = load();
            settle(view);
            return new Session(server, view, plugin);
        } catch (Exception | Error e) {
            server.stop();
            throw e;
        }
    }

    private static File root;

    /** Loads and starts the plug-in. */
    private static DataSyncLifecycle load() {
        final Application app = RuntimeEnvironment.getApplication();
        DataSyncLifecycle plugin = new DataSyncLifecycle(new IServiceController() {
            @Override
            public <T> T getService(Class<T> type) {
                PluginContextProvider p = () -> app;
                return type == PluginContextProvider.class ? type.cast(p) : null;
            }
        });
        plugin.onStart();
        return plugin;
    }

    /** The host's map activity: hands the results of activities started from it on as a broadcast. */
    public static class MapActivity extends Activity {
        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            AtakBroadcast.a().a(new Intent("com.galdetix.android.maps.ACTIVITY_RESULT")
                    .putExtra("requestCode", requestCode).putExtra("resultCode", resultCode)
                    .putExtra("data", data));
        }
    }

    /** The started plug-in, its map view and the server stand-in; close() stops both. */
    public static final class Session implements AutoCloseable {
        public final MissionServer server;
        public final MapView view;
        public DataSyncLifecycle plugin;

        Session(MissionServer server, MapView view, DataSyncLifecycle plugin) {
            this.server = server;
            this.view = view;
            this.plugin = plugin;
        }

        /** Broadcasts the intent and returns what the plug-in then shows. */
        public String send(Intent intent) throws InterruptedException {
            AtakBroadcast.a().a(intent);
            return settle();
        }

        /** Idles until what is shown stays the same (see {@link HostSession#settle}); returns it. */
        public String settle() throws InterruptedException {
            return HostSession.settle(view);
        }

        /** Stops the plug-in and loads it again, as the host does on a restart. */
        public String restart() throws InterruptedException {
            plugin.onStop();
            settle();
            plugin = load();
            return settle();
        }

        @Override
        public void close() throws InterruptedException {
            try {
                // The host closes its overlay manager before it stops its plug-ins
                send(new Intent("com.galdetix.android.maps.CLOSE_HIERARCHY"));
                plugin.onStop();
                settle();
            } finally {
                server.stop();
            }
        }
    }

    /** Creates a mission through the server's HTTP API. */
    private static void createMission(String name) throws Exception {
        api("PUT", "missions/" + URLEncoder.encode(name, "UTF-8") + "?creatorUid=host-example",
                ("{\"description\":\"" + name + " mission\"}").getBytes(StandardCharsets.UTF_8));
    }

    /** Calls the server's API as another client would (path below /api/); returns the answer. */
    public static String api(String method, String path, byte[] body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty(MissionServer.URL)
                + "/api/" + path).openConnection();
        c.setRequestMethod(method);
        if (body != null) {
            c.setDoOutput(true);
            try (OutputStream os = c.getOutputStream()) {
                os.write(body);
            }
        }
        if (c.getResponseCode() / 100 != 2)
            throw new IllegalStateException(method + " " + path + ": " + c.getResponseCode());
        try (java.io.InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } finally {
            c.disconnect();
        }
    }

    /**
     * Idles the main looper while background requests deliver, until what is shown stays the
     * same, numbers aside ("5 s ago"), for a second with no request running (at most 20 s);
     * returns it.
     */
    private static String settle(MapView view) throws InterruptedException {
        String shown = null, last = null;
        for (int round = 0, same = 0; round < 200 && same < 10; round++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
            shown = shown(view);
            String now = shown.replaceAll("[0-9]+", "#");
            same = now.equals(last) && !requesting() ? same + 1 : 0;
            last = now;
        }
        return shown;
    }

    /** Whether the request manager's threads are running a request (not waiting for one). */
    private static boolean requesting() {
        for (Thread t : Thread.getAllStackTraces().keySet())
            if (t.getName().equals("RequestManager") && t.getState() == Thread.State.RUNNABLE)
                return true;
        return false;
    }

    /** The texts of the open drop-downs (the map view's children) and of the dialogs shown. */
    private static String shown(MapView view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < view.getChildCount(); i++) {
            if (view.getChildAt(i).getVisibility() != View.VISIBLE)
                continue;
            sb.append("[drop-down]\n");
            texts(view.getChildAt(i), sb);
        }
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (!d.isShowing())
                continue;
            sb.append("[dialog]\n");
            texts(d.getWindow().getDecorView(), sb);
        }
        return sb.toString();
    }

    private static void texts(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE)
            return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0)
            sb.append("  ").append(((TextView) v).getText()).append('\n');
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                texts(((ViewGroup) v).getChildAt(i), sb);
    }
}
