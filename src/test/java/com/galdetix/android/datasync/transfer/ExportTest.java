/*
 * Drives the plugin's export actions through a Robolectric-hosted session and checks the files
 * they write under the export folder of the datasync.root system property. The mission test picks
 * each of the three options of the mission's export list in turn, then reads back the CSV and JSON
 * and opens the data package zip, whose copies of both must match the standalone exports exactly.
 * The item test exports a map item, a video alias and a file from their rows' action menus.
 * Helpers read files as UTF-8 and unzip every entry into a sorted map keyed by entry name.
 */
package com.galdetix.android.datasync.transfer;

import static com.galdetix.android.datasync.example.JobSteps.*;
import static com.galdetix.android.datasync.transfer.Transfers.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.galdetix.android.datasync.example.HostSession;
import com.galdetix.android.datasync.plugin.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/** Job 27: exporting a mission (data package, logs CSV, JSON) and its items. */
@RunWith(RobolectricTestRunner.class)
public class ExportTest {

    @Test
    public void missionExportsPackageLogsAndJson() throws Exception {
        try (HostSession.Session s = HostSession.open()) {
            seed("Alpha");
            join(s, "Alpha");
            openAndDownload(s, "Alpha");
            File export = new File(System.getProperty("datasync.root"), "export");
            // Index 0 is the data package option, which has no file name here; its null skips the
            // toast check and the dismissal, and its zip is checked later under tools/datapackage
            // instead.
            String[] files = {null, "MissionLogs_Alpha.csv", "Mission_Alpha.json"};
            for (int option = 0; option < 3; option++) {
                s.view.findViewById(R.id.mission_settings).performClick();
                s.settle();
                latestDialog().findViewById(R.id.mission_export).performClick();
                s.settle();
                // The position picked in the export list is the same index used into files, so the
                // list order must stay package, CSV, JSON.
                pickItem(option);
                String shown = s.settle();
                if (files[option] != null) {
                    assertTrue(shown, shown.contains("Exported to " + new File(export, files[option])));
                    // Closes the dialog left open after a file export before the next pass opens
                    // the mission settings again.
                    latestDialog().dismiss();
                }
            }
            String csv = text(new File(export, files[1]));
            assertTrue(csv, csv.startsWith("Category, DTG, Log, User, Latitude, Longitude\n"));
            assertTrue(csv, csv.contains(",Bridge checked,"));
            // Mission-log rows name who made each change: the other client, not this device
            assertTrue(csv, csv.matches("(?s).*\nMission Log,[^\n]*," + OTHER + ",.*"));
            // A row holding this device's callsign between commas would mean a logged change was
            // credited to the local user instead of the other client.
            assertFalse(csv, csv.contains("," + s.view.getDeviceCallsign() + ","));
            String json = text(new File(export, files[2]));
            assertTrue(json, json.startsWith("{\n    \"type\": \"JSON-DataSyncFeed\","));
            assertTrue(json, json.contains("\"name\": \"Alpha\""));

            Map<String, String> pkg = unzip(new File(System.getProperty("datasync.root"),
                    "tools/datapackage/Alpha.zip"));
            // The manifest's mission_uid is the datasync.server.cot address, a slash and the
            // mission name, for example server + "/Alpha".
            assertTrue(pkg.keySet().toString(), pkg.get("MANIFEST/manifest.xml").contains(
                    "name=\"mission_uid\" value=\"" + System.getProperty("datasync.server.cot")
                            + "/Alpha\""));
            assertTrue(pkg.get("marker-1/marker-1.cot"), pkg.get("marker-1/marker-1.cot")
                    .contains("callsign=\"Hostile 1\""));
            // find matches by suffix because the folder holding these entries is not fixed by the
            // test; the packaged JSON and CSV must equal the standalone exports character for
            // character.
            assertEquals(json, find(pkg, "/Mission_Alpha.json"));
            assertEquals(csv, find(pkg, "/MissionLogs_Alpha.csv"));
            assertEquals(NOTES, find(pkg, "/notes.txt"));
        }
    }

    @Test
    public void itemsExportAsPackageFileCopyAndVideoAlias() throws Exception {
        try (HostSession.Session s = HostSession.open()) {
            seed("Alpha");
            join(s, "Alpha");
            openAndDownload(s, "Alpha");
            File export = new File(System.getProperty("datasync.root"), "export");
            reach(s, "Map Items", "Hostile 1");
            exportRow(s, "Hostile 1");
            exportRow(s, "Gate Cam");
            assertEquals("Exported to " + new File(export, "Gate Cam.xml"),
                    ShadowToast.getTextOfLatestToast());
            backTo(s, "Files");
            reach(s, "Files", "notes.txt");
            exportRow(s, "notes.txt");
            assertEquals("Exported to " + new File(export, "notes.txt"),
                    ShadowToast.getTextOfLatestToast());
            assertEquals(NOTES, text(new File(export, "notes.txt")));
            Map<String, String> pkg = unzip(new File(export, "Hostile1.zip"));
            assertTrue(pkg.keySet().toString(), pkg.get("marker-1/marker-1.cot")
                    .contains("callsign=\"Hostile 1\""));
            String alias = text(new File(export, "Gate Cam.xml"));
            assertTrue(alias, alias.contains("alias=\"Gate Cam\"")
                    && alias.contains("address=\"127.0.0.1\""));
        }
    }

    /** The row's actions > Export */
    private static void exportRow(HostSession.Session s, String title) throws Exception {
        row(s, title).findViewById(R.id.actions).performClick();
        s.settle();
        menu(s, "Export");
    }

    private static String text(File f) throws Exception {
        return new String(java.nio.file.Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }

    /**
     * Returns the first entry, in key order, whose name ends with the suffix; with no match the
     * test fails and the message lists every entry name.
     */
    private static String find(Map<String, String> entries, String suffix) {
        for (Map.Entry<String, String> e : entries.entrySet())
            if (e.getKey().endsWith(suffix))
                return e.getValue();
        throw new AssertionError("no " + suffix + " in " + entries.keySet());
    }

    private static Map<String, String> unzip(File zip) throws Exception {
        // A TreeMap keeps entry names sorted, so failure messages and find's first match do not
        // depend on the zip's own order.
        Map<String, String> ret = new TreeMap<>();
        try (ZipFile z = new ZipFile(zip)) {
            for (ZipEntry e : java.util.Collections.list(z.entries()))
                ret.put(e.getName(), new String(z.getInputStream(e).readAllBytes(),
                        StandardCharsets.UTF_8));
        }
        return ret;
    }
}
