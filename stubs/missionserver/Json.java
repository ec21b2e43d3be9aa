// Stand-in for the mission server (not part of the plug-in): the JSON it answers with for missions, contents, changes and the like.
package missionserver;

import missionserver.Missions.Change;
import missionserver.Missions.Content;
import missionserver.Missions.Mission;
import missionserver.Missions.StoredFile;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

final class Json {

    private Json() {
    }

    /**
     * A mission's metadata; with its contents, logs and change log when asked
     */
    static JSONObject mission(Missions ms, Mission m, boolean withContent) throws JSONException {
        synchronized (ms) {
            JSONObject json = new JSONObject()
                    .put("name", m.name)
                    .put("description", m.description)
                    .put("chatRoom", m.chatRoom)
                    .put("tool", m.tool)
                    .put("creatorUid", m.creatorUid)
                    .put("createTime", Missions.time(m.createTime))
                    .put("passwordProtected", m.password != null)
                    .put("defaultRole", Roles.json(m.defaultRole))
                    .put("groups", new JSONArray(m.groups))
                    .put("keywords", new JSONArray(m.keywords))
                    .put("itemCount", m.contents.size());
            if (withContent) {
                JSONArray contents = new JSONArray();
                for (Content c : m.contents.values())
                    contents.put(content(c));
                for (JSONObject d : m.externalData.values())
                    contents.put(d);
                JSONArray logs = new JSONArray();
                for (JSONObject log : m.logs.values())
                    logs.put(log);
                json.put("contents", contents).put("logs", logs)
                        .put("missionChanges", changes(ms, m, 0));
            }
            return json;
        }
    }

    /** A map item: its UID and the details of its last CoT; or a file: its metadata */
    static JSONObject content(Content c) {
        try {
            JSONObject json = new JSONObject().put("uid", c.key)
                    .put("creatorUid", c.creatorUid)
                    .put("timestamp", Missions.time(c.time))
                    .put("keywords", new JSONArray(c.keywords));
            if (c.file != null) {
                return json.put("name", c.file.name).put("hash", c.file.hash)
                        .put("mimeType", c.file.mimeType)
                        .put("contentType", c.file.contentType)
                        .put("size", c.file.data.length);
            }
            String xml = c.cot();
            JSONObject details = new JSONObject();
            if (xml != null) {
                details.put("type", Xml.attribute(xml, "event", "type"));
                // A video stream is named by its alias, as the plug-in's CotEventData names it
                String callsign = Xml.attribute(xml, "ConnectionEntry", "alias");
                if (callsign == null)
                    callsign = Xml.attribute(xml, "contact", "callsign");
                details.put("callsign", callsign).put("title", callsign);
                String lat = Xml.attribute(xml, "point", "lat");
                String lon = Xml.attribute(xml, "point", "lon");
                if (lat != null && lon != null)
                    details.put("location", new JSONObject().put("lat", Double.parseDouble(lat))
                            .put("lon", Double.parseDouble(lon)));
            }
            return json.put("details", details);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The change log, oldest first, from a time on (0 for all) */
    static JSONArray changes(Missions ms, Mission m, long since) throws JSONException {
        JSONArray arr = new JSONArray();
        synchronized (ms) {
            for (Change c : m.changes)
                if (c.time > since)
                    arr.put(change(m, c));
        }
        return arr;
    }

    static JSONObject change(Mission m, Change c) {
        try {
            return changeJson(m, c);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject changeJson(Mission m, Change c) throws JSONException {
        JSONObject json = new JSONObject().put("type", c.type)
                .put("missionName", m.name)
                .put("creatorUid", c.creatorUid)
                .put("timestamp", Missions.time(c.time));
        if (c.contentKey == null)
            return json;
        json.put("uid", c.contentKey);
        JSONObject content = c.content != null ? c.content : new JSONObject();
        if (content.has("hash")) {
            // A file: its resource
            json.put("contentResource", new JSONObject().put("uid", c.contentKey)
                    .put("name", content.opt("name")).put("hash", content.opt("hash"))
                    .put("mimeType", content.opt("mimeType"))
                    .put("submitter", content.opt("creatorUid"))
                    .put("size", content.opt("size")));
        } else if (content.has("urlData") || content.has("urlView")) {
            json.put("externalData", content);
        } else {
            // A map item: the details of its CoT
            json.put("contentUid", c.contentKey).put("details",
                    content.optJSONObject("details") != null
                            ? content.getJSONObject("details") : new JSONObject());
        }
        return json;
    }

    static JSONArray subscriptions(Missions ms, Mission m) throws JSONException {
        JSONArray arr = new JSONArray();
        synchronized (ms) {
            for (Map.Entry<String, String> e : m.subscriptions.entrySet())
                arr.put(new JSONObject().put("clientUid", e.getKey())
                        .put("role", Roles.json(e.getValue())));
        }
        return arr;
    }

    static JSONObject invitation(Mission m, JSONObject inv) throws JSONException {
        return new JSONObject().put("missionName", m.name)
                .put("role", Roles.json(inv.optString("role", m.defaultRole)))
                .put("token", inv.optString("token"))
                .put("creatorUid", inv.optString("creatorUid", null));
    }

    static JSONObject file(StoredFile f) throws JSONException {
        return new JSONObject().put("hash", f.hash).put("name", f.name)
                .put("mimeType", f.mimeType).put("contentType", f.contentType)
                .put("creatorUid", f.creatorUid).put("size", f.data.length)
                .put("timestamp", Missions.time(f.time));
    }
}
