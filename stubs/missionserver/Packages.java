// Stand-in for the mission server (not part of the plug-in): reads the data packages and offline packages clients publish.
package missionserver;

import missionserver.MissionServer.ApiError;
import missionserver.Missions.Change;
import missionserver.Missions.Mission;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

final class Packages {

    private Packages() {
    }

    /** Entries of a zip by path */
    private static Map<String, byte[]> unzip(byte[] zip) throws IOException {
        Map<String, byte[]> entries = new LinkedHashMap<>();
        try (ZipInputStream zis = new ZipInputStream(new ByteArrayInputStream(zip))) {
            for (ZipEntry e; (e = zis.getNextEntry()) != null;) {
                if (e.isDirectory())
                    continue;
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                byte[] buf = new byte[8192];
                for (int n; (n = zis.read(buf)) > 0;)
                    bos.write(buf, 0, n);
                entries.put(e.getName().replace('\\', '/'), bos.toByteArray());
            }
        }
        return entries;
    }

    /** A data package: its map items (.cot) and files become the mission's contents */
    static void publish(Missions ms, Mission m, byte[] zip, String creatorUid) throws Exception {
        Map<String, byte[]> entries = unzip(zip);
        if (entries.isEmpty())
            throw new ApiError(400, "Empty package");
        for (Map.Entry<String, byte[]> e : entries.entrySet())
            add(ms, m, e.getKey(), e.getValue(), creatorUid);
    }

    private static void add(Missions ms, Mission m, String path, byte[] data, String creatorUid)
            throws Exception {
        if (path.startsWith("MANIFEST/") || path.endsWith("changes.json"))
            return;
        String name = path.substring(path.lastIndexOf('/') + 1);
        if (name.endsWith(".cot")) {
            String xml = new String(data, StandardCharsets.UTF_8);
            int start = xml.indexOf("<event");
            if (start > -1)
                ms.addCot(m.name, xml.substring(start), creatorUid);
        } else {
            String hash = ms.storeFile(null, name, null, null, creatorUid, data).hash;
            ms.addContents(m, new JSONArray().put(hash), null, creatorUid);
        }
    }

    /**
     * An offline package: changes.json lists the changes made offline, in the order of the
     * numbered folders that hold their map item or file. Changes made by others since the
     * client's last sync to the same contents, and not before the offline change, are
     * conflicts: then nothing is applied and the conflicting changes are returned.
     */
    static JSONArray publishOffline(Missions ms, Mission m, byte[] zip, long lastSync,
            String creatorUid) throws Exception {
        Map<String, byte[]> entries = unzip(zip);
        byte[] changesJson = null;
        for (Map.Entry<String, byte[]> e : entries.entrySet())
            if (e.getKey().endsWith("changes.json"))
                changesJson = e.getValue();
        if (changesJson == null)
            throw new ApiError(400, "Offline package without changes.json");
        JSONArray changes = new JSONObject(new String(changesJson, StandardCharsets.UTF_8))
                .getJSONArray("missionChanges");

        List<String> keys = new ArrayList<>();
        Map<String, Long> times = new HashMap<>();
        for (int i = 0; i < changes.length(); i++) {
            keys.add(key(changes.getJSONObject(i)));
            String t = changes.getJSONObject(i).optString("timestamp", null);
            times.put(keys.get(i), t != null ? Instant.parse(t).toEpochMilli() : 0L);
        }
        JSONArray conflicts = new JSONArray();
        synchronized (ms) {
            for (Change c : m.changes)
                if (c.time > lastSync && c.contentKey != null && keys.contains(c.contentKey)
                        && c.time >= times.get(c.contentKey)
                        && (creatorUid == null || !creatorUid.equals(c.creatorUid)))
                    conflicts.put(Json.change(m, c));
            if (conflicts.length() > 0)
                return conflicts;
            for (int i = 0; i < changes.length(); i++) {
                JSONObject ch = changes.getJSONObject(i);
                if ("REMOVE_CONTENT".equals(ch.optString("type"))) {
                    List<String> one = new ArrayList<>();
                    one.add(keys.get(i));
                    ms.removeContents(m, one, creatorUid);
                    continue;
                }
                boolean found = false;
                for (Map.Entry<String, byte[]> e : entries.entrySet()) {
                    if (e.getKey().startsWith(i + "/") || e.getKey().contains("/" + i + "/")) {
                        add(ms, m, e.getKey(), e.getValue(), creatorUid);
                        found = true;
                    }
                }
                String key = keys.get(i);
                if (!found && key != null) {
                    JSONArray one = new JSONArray().put(key);
                    boolean file = ms.hasFile(key);
                    ms.addContents(m, file ? one : null, file ? null : one, creatorUid);
                }
            }
        }
        return conflicts;
    }

    /** The content a change is about: its content UID, else its UID */
    private static String key(JSONObject change) {
        String k = change.optString("contentUid", null);
        return k != null ? k : change.optString("uid", null);
    }
}
