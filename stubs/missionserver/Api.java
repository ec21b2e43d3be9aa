// Stand-in for the mission server (not part of the plug-in): the HTTP paths of its API.
package missionserver;

import missionserver.MissionServer.ApiError;
import missionserver.MissionServer.Call;
import missionserver.Missions.Content;
import missionserver.Missions.Mission;
import missionserver.Missions.StoredFile;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;

/**
 * Answers are JSON objects {"version", "type", "data"}; "type" names what "data" holds.
 */
final class Api {

    private static final String M = "missions/([^/]+)";

    private Api() {
    }

    static void register(MissionServer s) {
        Missions ms = s.missions;

        s.route("GET", "clientEndPoints", (c, p) -> ok(c, "com.bbn.marti.remote.ClientEndpoint",
                ms.clientEndpoints(c.params("group"))));
        s.route("GET", "groups/all", (c, p) -> ok(c, "com.bbn.marti.remote.groups.Group",
                ms.groups()));
        s.route("PUT", "groups/active", (c, p) -> ms.setActive(new JSONArray(c.text())));

        s.route("GET", "missions/invitations", (c, p) -> ok(c, "MissionInvitation",
                ms.invitations(c.required("clientUid"), c.param("callsign"))));
        s.route("GET", "missions", (c, p) -> {
            JSONArray arr = new JSONArray();
            for (Mission m : ms.all())
                if (ms.isListed(m))
                    arr.put(Json.mission(ms, m, false));
            ok(c, "Mission", arr);
        });

        s.route("GET", M, (c, p) -> ok(c, "Mission",
                new JSONArray().put(Json.mission(ms, ms.get(seg(p, 1)), true))));
        s.route("PUT", M, (c, p) -> {
            String name = seg(p, 1);
            boolean created = ms.put(name, body(c), c.param("creatorUid"));
            JSONObject json = Json.mission(ms, ms.get(name), true);
            // The creator is made owner once it subscribes
            if (created)
                json.put("ownerUid", c.param("creatorUid"));
            send(c, created ? 201 : 200, "Mission", new JSONArray().put(json));
        });
        s.route("DELETE", M, (c, p) -> {
            Mission m = ms.get(seg(p, 1));
            ms.delete(m.name, c.param("creatorUid"));
            ok(c, "Mission", new JSONArray().put(Json.mission(ms, m, false)));
        });

        s.route("GET", M + "/changes", (c, p) -> {
            String since = c.param("since");
            ok(c, "MissionChanges", Json.changes(ms, ms.get(seg(p, 1)),
                    since != null ? Long.parseLong(since) : 0));
        });

        s.route("GET", M + "/cot", (c, p) -> {
            Mission m = ms.get(seg(p, 1));
            List<String> uids = c.params("uid");
            StringBuilder sb = new StringBuilder("<events>");
            synchronized (ms) {
                for (Content ct : m.contents.values())
                    if (ct.cot() != null && (uids.isEmpty() || uids.contains(ct.key)))
                        sb.append(ct.cot());
            }
            c.send(200, "application/xml", sb.append("</events>").toString()
                    .getBytes(java.nio.charset.StandardCharsets.UTF_8));
        });
        s.route("GET", M + "/cot/([^/]+)/history", (c, p) -> {
            Mission m = ms.get(seg(p, 1));
            StringBuilder sb = new StringBuilder();
            synchronized (ms) {
                Content ct = m.contents.get(seg(p, 2));
                if (ct == null)
                    throw new ApiError(404, "No item " + seg(p, 2));
                String start = c.param("start"), end = c.param("end");
                for (int i = 0; i < ct.history.size(); i++)
                    if (end == null || ct.historyTimes.get(i) >= Long.parseLong(start)
                            && ct.historyTimes.get(i) <= Long.parseLong(end))
                        sb.append(ct.history.get(i));
            }
            c.send(200, "application/xml", sb.toString()
                    .getBytes(java.nio.charset.StandardCharsets.UTF_8));
        });

        s.route("PUT", M + "/contents", (c, p) -> {
            Mission m = ms.get(seg(p, 1));
            JSONObject b = body(c);
            ms.addContents(m, b.optJSONArray("hashes"), b.optJSONArray("uids"),
                    c.param("creatorUid"));
            ok(c, "Mission", new JSONArray().put(Json.mission(ms, m, true)));
        });
        s.route("DELETE", M + "/contents", (c, p) -> {
            Mission m = ms.get(seg(p, 1));
            List<String> keys = new ArrayList<>(c.params("uid"));
            keys.addAll(c.params("hash"));
            ms.removeContents(m, keys, c.param("creatorUid"));
            ok(c, "Mission", new JSONArray().put(Json.mission(ms, m, true)));
        });
        s.route("GET", M + "/contents/([^/]+)", (c, p) -> {
            Mission m = ms.get(seg(p, 1));
            Content ct;
            synchronized (ms) {
                ct = m.contents.get(seg(p, 2));
            }
            if (ct == null)
                throw new ApiError(404, "No content " + seg(p, 2));
            ok(c, "MissionContent", Json.content(ct));
        });

        s.route("PUT", M + "/keywords", (c, p) -> ms.setKeywords(ms.get(seg(p, 1)),
                new JSONArray(c.text()), null));
        s.route("PUT", M + "/contents/([^/]+)/keywords", (c, p) -> ms.setKeywords(
                ms.get(seg(p, 1)), new JSONArray(c.text()), seg(p, 2)));

        s.route("GET", M + "/log", (c, p) -> {
            Mission m = ms.get(seg(p, 1));
            JSONArray arr = new JSONArray();
            synchronized (ms) {
                for (JSONObject log : m.logs.values())
                    arr.put(log);
            }
            ok(c, "MissionLogs", arr);
        });
        s.route("PUT", M + "/log", (c, p) -> {
            Mission m = ms.get(seg(p, 1));
            JSONArray in = new JSONArray(c.text()), out = new JSONArray();
            for (int i = 0; i < in.length(); i++)
                out.put(ms.putLog(m, in.getJSONObject(i), c.param("creatorUid")));
            ok(c, "MissionLogs", out);
        });
        s.route("DELETE", M + "/log", (c, p) -> ms.deleteLogs(ms.get(seg(p, 1)),
                c.params("uid")));

        s.route("PUT", M + "/externaldata", (c, p) -> send(c, 201, "ExternalMissionData",
                ms.putExternalData(ms.get(seg(p, 1)), body(c), c.param("creatorUid"))));
        s.route("DELETE", M + "/externaldata", (c, p) -> ms.deleteExternalData(
                ms.get(seg(p, 1)), c.params("uid"), c.param("creatorUid")));

        s.route("GET", M + "/role", (c, p) -> {
            Mission m = ms.get(seg(p, 1));
            String role;
            synchronized (ms) {
                role = m.subscriptions.get(c.required("clientUid"));
            }
            ok(c, "MissionRole", Roles.json(role != null ? role : Roles.REMOVED));
        });
        s.route("PUT", M + "/role", (c, p) -> ms.setRole(ms.get(seg(p, 1)),
                c.required("clientUid"), c.required("role"), c.param("creatorUid")));

        s.route("GET", M + "/subscriptions", (c, p) -> ok(c, "MissionSubscription",
                Json.subscriptions(ms, ms.get(seg(p, 1)))));
        s.route("PUT", M + "/subscription", (c, p) -> {
            Mission m = ms.get(seg(p, 1));
            String uid = c.required("clientUid");
            String role = ms.subscribe(m, uid, c.param("password"), c.param("token"));
            send(c, 201, "MissionSubscription", new JSONObject()
                    .put("clientUid", uid).put("token", Missions.sha256(
                            (m.name + uid).getBytes(java.nio.charset.StandardCharsets.UTF_8)))
                    .put("role", Roles.json(role))
                    .put("mission", Json.mission(ms, m, true)));
        });
        s.route("DELETE", M + "/subscription", (c, p) -> ms.unsubscribe(ms.get(seg(p, 1)),
                c.required("clientUid")));

        s.route("PUT", M + "/password", (c, p) -> ms.setPassword(ms.get(seg(p, 1)),
                c.required("password"), c.param("creatorUid")));
        s.route("DELETE", M + "/password", (c, p) -> ms.setPassword(ms.get(seg(p, 1)),
                null, c.param("creatorUid")));

        s.route("PUT", M + "/invite", (c, p) -> ms.invite(ms.get(seg(p, 1)),
                new JSONArray(c.text()), c.param("creatorUid")));
        s.route("DELETE", M + "/invite", (c, p) -> ms.uninvite(ms.get(seg(p, 1)),
                c.param("clientUid") != null ? c.param("clientUid") : c.required("callsign")));

        s.route("POST", M + "/package", (c, p) -> {
            Mission m = ms.get(seg(p, 1));
            Packages.publish(ms, m, c.body(), c.param("creatorUid"));
            ok(c, "Mission", new JSONArray().put(Json.mission(ms, m, true)));
        });
        s.route("POST", M + "/offline", (c, p) -> {
            Mission m = ms.get(seg(p, 1));
            String since = c.param("lastSync");
            JSONArray conflicts = Packages.publishOffline(ms, m, c.body(),
                    since != null ? Long.parseLong(since) : 0, c.param("creatorUid"));
            if (conflicts.length() > 0)
                send(c, 409, "MissionChanges", conflicts);
            else
                ok(c, "Mission", new JSONArray().put(Json.mission(ms, m, true)));
        });

        s.route("POST", "files", (c, p) -> send(c, 201, "MissionFile", Json.file(ms.storeFile(
                c.param("hash"), c.required("name"), c.param("mimeType"),
                c.param("contentType"), c.param("creatorUid"), c.body()))));
        s.route("GET", "files/([^/]+)", (c, p) -> sendFile(c, ms.file(seg(p, 1))));
        s.route("DELETE", "files/([^/]+)", (c, p) -> ms.deleteFile(seg(p, 1)));
    }

    /** A file, or the part of it a Range header asks for (206) */
    private static void sendFile(Call c, StoredFile f) throws Exception {
        String range = c.header("Range");
        byte[] data = f.data;
        if (range != null && range.startsWith("bytes=")) {
            String[] se = range.substring(6).split("-", 2);
            int start = Integer.parseInt(se[0].trim());
            int end = se.length > 1 && !se[1].trim().isEmpty()
                    ? Math.min(Integer.parseInt(se[1].trim()), data.length - 1) : data.length - 1;
            if (start >= data.length || start > end)
                throw new ApiError(416, "Range not satisfiable: " + range);
            c.ex.getResponseHeaders().set("Content-Range",
                    "bytes " + start + "-" + end + "/" + data.length);
            c.send(206, "application/octet-stream", Arrays.copyOfRange(data, start, end + 1));
            return;
        }
        c.send(200, f.mimeType != null ? f.mimeType : "application/octet-stream", data);
    }

    private static JSONObject body(Call c) throws Exception {
        String text = c.text().trim();
        return text.isEmpty() ? new JSONObject() : new JSONObject(text);
    }

    static String seg(Matcher m, int group) throws Exception {
        return URLDecoder.decode(m.group(group), "UTF-8");
    }

    private static void ok(Call c, String type, Object data) throws Exception {
        send(c, 200, type, data);
    }

    private static void send(Call c, int status, String type, Object data) throws Exception {
        c.send(status, new JSONObject().put("version", "3").put("type", type)
                .put("data", data).toString());
    }
}
