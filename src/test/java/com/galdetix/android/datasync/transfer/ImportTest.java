/*
 * Feeds files to the host's import by writing them under datasync.root and sending the import
 * intent with their absolute path, then checks what the plugin made of them. A mission JSON built
 * like another device's export must subscribe this device to that mission on the server, and an
 * NITF image must become a marker titled by the file name with the image attached. The second test
 * shows that an image without a GPSLOC comment and a JSON with an empty name add nothing. The nitf
 * builder writes fixed-width fields as ISO-8859-1 text so each character is one byte.
 */
package com.galdetix.android.datasync.transfer;

import static com.galdetix.android.datasync.example.JobSteps.*;
import static com.galdetix.android.datasync.transfer.Transfers.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.galdetix.android.datasync.example.HostSession;
import com.galdetix.android.datasync.receiver.DataSyncReceiver;
import com.galdetix.android.importexport.ImportExportMapComponent;
import com.galdetix.android.maps.MapView;
import com.galdetix.android.maps.am;
import com.galdetix.android.maps.ay;
import com.galdetix.android.util.AttachmentUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

/** Job 28: importing a mission JSON file and NITF images through the host's import. */
@RunWith(RobolectricTestRunner.class)
public class ImportTest {

    @Test
    public void missionJsonJoinsAndNitfBecomesMarkerWithImage() throws Exception {
        try (HostSession.Session s = HostSession.open()) {
            s.send(new Intent(DataSyncReceiver.SHOW_MISSIONS));
            // The mission must already exist on the server, created by the other client, before
            // the JSON naming it is imported.
            HostSession.api("PUT", "missions/Charlie?creatorUid=" + OTHER, new byte[0]);
            String shown = importFile(s, "Charlie.json", missionJson("Charlie"));
            // The missions list, as settle returns its text, shows the mission name on its own
            // indented line.
            assertTrue(shown, shown.contains("\n  Charlie\n"));
            assertTrue(HostSession.api("GET", "missions/Charlie/subscriptions", null)
                    .contains(MapView.getDeviceUid()));

            byte[] image = nitf("GPSLOC=38.8895,-77.0352");
            importFile(s, "bridge.ntf", image);
            am marker = marker("bridge.ntf");
            assertNotNull(marker);
            assertEquals("b-i-x-i", marker.getType());
            // Latitude and longitude must equal the GPSLOC values in the comment to within 1e-9
            // degrees.
            assertEquals(38.8895, ((ay) marker).getPoint().getLatitude(), 1e-9);
            assertEquals(-77.0352, ((ay) marker).getPoint().getLongitude(), 1e-9);
            List<File> attached = AttachmentUtils.getAttachments(marker.getUID());
            assertEquals(1, attached.size());
            // The single attachment must be the imported file byte for byte.
            assertArrayEquals(image, Files.readAllBytes(attached.get(0).toPath()));
        }
    }

    @Test
    public void filesWithoutLocationOrNameImportNothing() throws Exception {
        try (HostSession.Session s = HostSession.open()) {
            s.send(new Intent(DataSyncReceiver.SHOW_MISSIONS));
            // This image has the same fields as the first one except the comment, so the missing
            // GPSLOC is the only thing that leaves no marker.
            importFile(s, "nowhere.ntf", nitf("SENSOR=EO"));
            assertNull(marker("nowhere.ntf"));
            String shown = importFile(s, "nameless.json", missionJson(""));
            // Splitting on " ago, " yields one more piece than there are matches, so length - 1
            // counts the occurrences in the shown text, which must be exactly two.
            assertEquals(shown, 2, shown.split(" ago, ").length - 1);
        }
    }

    private static String importFile(HostSession.Session s, String name, byte[] data)
            throws Exception {
        File f = new File(System.getProperty("datasync.root"), name);
        // The file is written before the intent is sent so the import finds its bytes at that
        // path; reusing a name overwrites the earlier file.
        Files.write(f.toPath(), data);
        return s.send(new Intent(ImportExportMapComponent.IMPORT_ACTION)
                .putExtra("filepath", f.getAbsolutePath()));
    }

    private static am marker(String title) {
        // Returns the first item whose title equals the file name, or null when none does.
        for (am item : MapView.getMapView().getRootGroup().j())
            if (title.equals(item.getTitle()))
                return item;
        return null;
    }

    /** A mission's JSON as another device exports it */
    private static byte[] missionJson(String name) {
        // The name is inserted without escaping; an empty string still gives valid JSON with an
        // empty name.
        return ("{\n    \"type\": \"JSON-DataSyncFeed\",\n    \"name\": \"" + name + "\",\n"
                + "    \"serverUid\": \"" + System.getProperty("datasync.server.cot") + "\",\n"
                + "    \"subscribed\": true\n}").getBytes(StandardCharsets.UTF_8);
    }

    /** A 2x2 NITF 2.1 image with one image comment */
    private static byte[] nitf(String comment) {
        // The image subheader is built first because its length goes into the file header's length
        // fields.
        StringBuilder img = new StringBuilder();
        f(img, "IM", 2, "BRIDGE", 10, "20240101120000", 14, "", 17, "Bridge", 80, "U", 1, "", 166,
                "0", 1, "", 42, "00000002", 8, "00000002", 8, "INT", 3, "MONO", 8, "VIS", 8,
                "08", 2, "R", 1, "G", 1,
                "385320N0770207W385320N0770206W385319N0770206W385319N0770207W", 60, "1", 1,
                comment, 80, "NC", 2, "1", 1, "M", 2, "", 6, "N", 1, "", 3, "0", 1, "0", 1,
                "B", 1, "0001", 4, "0001", 4, "0002", 4, "0002", 4, "08", 2, "001", 3, "000", 3,
                "0000000000", 10, "1.0", 4, "00000", 5, "00000", 5);
        StringBuilder h = new StringBuilder();
        f(h, "NITF02.10", 9, "03", 2, "BF01", 4, "TEST", 10, "20240101120000", 14, "Bridge", 80,
                "U", 1, "", 166, "00000", 5, "00000", 5, "0", 1, "\0\0\0", 3, "", 24, "", 18);
        // hl is the header length once the six fields appended next are in: their widths
        // 12+6+3+6+10+25 add 62 to h's current length.
        int hl = h.length() + 12 + 6 + 3 + 6 + 10 + 25;
        // The total length is the header, the image subheader and the four data bytes appended at
        // the end, hence the + 4.
        f(h, String.format("%012d", hl + img.length() + 4), 12, String.format("%06d", hl), 6,
                "001", 3, String.format("%06d", img.length()), 6, "0000000004", 10,
                "0000000000000000000000000", 25);
        // ISO-8859-1 maps each char below 256 to exactly one byte, so the four trailing chars
        // become four raw bytes and the declared lengths hold.
        return (h + img.toString() + "\0\u0040\u0080\u00ff").getBytes(StandardCharsets.ISO_8859_1);
    }

    /** Appends each value padded with spaces to its field length */
    private static void f(StringBuilder sb, Object... fields) {
        // Arguments come in value, width pairs; %-Ns pads on the right but never cuts a longer
        // value, which would shift every later field.
        for (int i = 0; i < fields.length; i += 2)
            sb.append(String.format("%-" + fields[i + 1] + "s", fields[i]));
    }
}
