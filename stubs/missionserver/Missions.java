// Stand-in for the mission server (not part of the plug-in): the missions and files it keeps in memory, and the notifications it sends.
package missionserver;

import missionserver.MissionServer.ApiError;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Missions with their contents, change log, logs, external data, subscriptions, roles,
 * invitations and passwords; the files by hash; the groups and the clients seen. Every change
 * a client makes goes into the change log and out to the CoT clients as a notification.
 */
final class Missions {

    static final String OWNER = "OWNER", SUBSCRIBER = "SUBSCRIBER", READ_ONLY = "READ_ONLY";

    /** A stored file */
    static final class StoredFile {
        final String hash, name, mimeType, contentType, creatorUid;
        final byte[] data;
        final long time = System.currentTimeMillis();

        StoredFile(String hash, String name, String mimeType, String contentType,
                String creatorUid, byte[] data) {
            this.hash = hash;
            this.name = name;
            this.mimeType = mimeType;
            this.contentType = contentType;
            this.creatorUid = creatorUid;
            this.data = data;
        }
    }

    /** A map item (CoT) or file in a mission */
    static final class Content {
        final String key;
        /** The file as last stored (its metadata may change) */
        StoredFile file;
        final List<String> history = new ArrayList<>();
        /** When each version of history was stored */
        final List<Long> historyTimes = new ArrayList<>();
        final Set<String> keywords = new LinkedHashSet<>();
        String creatorUid;
        long time;

        Content(String key, StoredFile file) {
            this.key = key;
            this.file = file;
        }

        String cot() {
            return history.isEmpty() ? null : history.get(history.size() - 1);
        }
    }

    /** An entry of a mission's change log */
    static final class Change {
        final String type, contentKey, creatorUid;
        final long time = System.currentTimeMillis();
        final JSONObject content;

        Change(String type, String contentKey, String creatorUid, JSONObject content) {
            this.type = type;
            this.contentKey = contentKey;
            this.creatorUid = creatorUid;
            this.content = content;
        }
    }

    static final class Mission {
        final String name;
        final long createTime = System.currentTimeMillis();
        String description, chatRoom, tool = "public", creatorUid, password;
        String defaultRole = SUBSCRIBER;
        final Set<String> groups = new LinkedHashSet<>();
        final Set<String> keywords = new LinkedHashSet<>();
        final Map<String, Content> contents = new LinkedHashMap<>();
        final List<Change> changes = new ArrayList<>();
        final Map<String, JSONObject> logs = new LinkedHashMap<>();
        final Map<String, JSONObject> externalData = new LinkedHashMap<>();
        /** Role by subscribed client UID */
        final Map<String, String> subscriptions = new LinkedHashMap<>();
        /** Tokens of the invitations, by invitee (UID or callsign) */
        final Map<String, JSONObject> invitations = new LinkedHashMap<>();

        Mission(String name) {
            this.name = name;
        }
    }

    private final MissionServer server;
    private final Map<String, Mission> missions = new LinkedHashMap<>();
    private final Map<String, StoredFile> files = new LinkedHashMap<>();
    private final Set<String> groups = new LinkedHashSet<>();
    private final Set<String> inactive = new LinkedHashSet<>();
    /** Callsign and last event time by client UID */
    private final Map<String, Object[]> clients = new LinkedHashMap<>();

    Missions(MissionServer server) {
        this.server = server;
        groups.add("__ANON__");
    }

    /* ---- Lookup ---- */

    synchronized Mission get(String name) throws ApiError {
        Mission m = find(name);
        if (m == null)
            throw new ApiError(404, "No mission: " + name);
        return m;
    }

    /** A mission by name, or by a feed UID ending with "/name" */
    private Mission find(String key) {
        if (key == null)
            return null;
        Mission m = missions.get(key);
        int slash = key.indexOf('/');
        return m != null || slash < 0 ? m : missions.get(key.substring(slash + 1));
    }

    /** Whether the client is subscribed to the mission */
    synchronized boolean isSubscribed(String mission, String clientUid) {
        Mission m = find(mission);
        return m != null && m.subscriptions.containsKey(clientUid);
    }

    synchronized List<Mission> all() {
        return new ArrayList<>(missions.values());
    }

    /* ---- Clients and groups ---- */

    synchronized void clientSeen(String uid, String callsign) {
        if (uid != null)
            clients.put(uid, new Object[] {callsign, System.currentTimeMillis()});
    }

    synchronized JSONArray clientEndpoints(Collection<String> inGroups) throws JSONException {
        JSONArray arr = new JSONArray();
        for (Map.Entry<String, Object[]> e : clients.entrySet()) {
            if (!inGroups.isEmpty() && !subscribedInGroups(e.getKey(), inGroups))
                continue;
            arr.put(new JSONObject().put("uid", e.getKey())
                    .put("callsign", e.getValue()[0])
                    .put("lastEventTime", e.getValue()[1])
                    .put("lastStatus", server.cot.isConnected(e.getKey())
                            ? "Connected" : "Disconnected"));
        }
        return arr;
    }

    private boolean subscribedInGroups(String uid, Collection<String> inGroups) {
        for (Mission m : missions.values())
            if (m.subscriptions.containsKey(uid) && !java.util.Collections.disjoint(m.groups, inGroups))
                return true;
        return false;
    }

    synchronized JSONArray groups() throws JSONException {
        JSONArray arr = new JSONArray();
        // The client is in every group both ways: it receives (IN) and sends (OUT)
        for (String g : groups)
            for (String direction : new String[] {"IN", "OUT"})
                arr.put(new JSONObject().put("name", g).put("direction", direction)
                        .put("active", !inactive.contains(g)));
        return arr;
    }

    /** A mission is listed unless every group it is in is switched off */
    synchronized boolean isListed(Mission m) {
        return m.groups.isEmpty() || !inactive.containsAll(m.groups);
    }

    /** Switch groups (channels) on or off: [{"name", "active"}] */
    synchronized void setActive(JSONArray states) throws JSONException {
        for (int i = 0; i < states.length(); i++) {
            JSONObject g = states.getJSONObject(i);
            if (g.optBoolean("active", true))
                inactive.remove(g.getString("name"));
            else
                inactive.add(g.getString("name"));
        }
    }

    /* ---- Missions ---- */

    /** Create a mission, or update the one of that name; true if created */
    synchronized boolean put(String name, JSONObject body, String creatorUid) throws ApiError {
        Mission m = find(name);
        boolean created = m == null;
        if (created) {
            m = new Mission(name);
            m.creatorUid = creatorUid;
            missions.put(name, m);
            if (creatorUid != null)
                m.subscriptions.put(creatorUid, OWNER);
        } else {
            requireOwner(m, creatorUid);
        }
        m.description = body.optString("description", m.description);
        m.chatRoom = body.optString("chatRoom", m.chatRoom);
        m.tool = body.optString("tool", m.tool);
        if (body.has("password"))
            m.password = hash(body.optString("password", null));
        JSONObject role = body.optJSONObject("defaultRole");
        if (role != null)
            m.defaultRole = Roles.name(role);
        JSONArray g = body.optJSONArray("groups");
        if (g != null) {
            m.groups.clear();
            for (int i = 0; i < g.length(); i++)
                m.groups.add(g.optString(i));
            groups.addAll(m.groups);
        }
        JSONArray k = body.optJSONArray("keywords");
        if (k != null) {
            m.keywords.clear();
            for (int i = 0; i < k.length(); i++)
                m.keywords.add(k.optString(i));
        }
        if (created) {
            m.changes.add(new Change("CREATE_MISSION", null, creatorUid, null));
            server.cot.broadcast(Notifications.mission(m, "t-x-m-n", "CREATE", creatorUid));
        } else {
            server.cot.broadcast(Notifications.mission(m, "t-x-m-c-m", "CHANGE", creatorUid));
        }
        return created;
    }

    synchronized void delete(String name, String creatorUid) throws ApiError {
        Mission m = get(name);
        requireOwner(m, creatorUid);
        missions.remove(m.name);
        server.cot.broadcast(Notifications.mission(m, "t-x-m-d", "DELETE", creatorUid));
    }

    synchronized void setKeywords(Mission m, JSONArray keywords, String contentKey)
            throws ApiError {
        Set<String> target = m.keywords;
        if (contentKey != null) {
            Content c = m.contents.get(contentKey);
            if (c == null)
                throw new ApiError(404, "No content " + contentKey + " in " + m.name);
            target = c.keywords;
        }
        target.clear();
        for (int i = 0; i < keywords.length(); i++)
            target.add(keywords.optString(i));
        if (contentKey == null)
            server.cot.broadcast(Notifications.mission(m, "t-x-m-c-k", "CHANGE", null));
        else
            server.cot.broadcast(Notifications.keywords(m, m.contents.get(contentKey)));
    }

    synchronized void setPassword(Mission m, String password, String clientUid) throws ApiError {
        requireOwner(m, clientUid);
        m.password = hash(password);
        server.cot.broadcast(Notifications.mission(m, "t-x-m-c-m", "CHANGE", clientUid));
    }

    /** The creator and owners may change a mission; an unknown client (no UID) is let through */
    private void requireOwner(Mission m, String clientUid) throws ApiError {
        if (clientUid != null && !clientUid.equals(m.creatorUid)
                && !OWNER.equals(m.subscriptions.get(clientUid)))
            throw new ApiError(403, "Only an owner may change mission " + m.name);
    }

    /* ---- Subscriptions, roles and invitations ---- */

    /**
     * Subscribe a client: it needs the password of a protected mission, unless it holds an
     * invitation (token) to it
     *
     * @return The client's role
     */
    synchronized String subscribe(Mission m, String clientUid, String password, String token)
            throws ApiError {
        JSONObject invite = m.invitations.get(clientUid);
        boolean invited = invite != null
                && (token == null || token.equals(invite.optString("token")));
        if (m.password != null && !m.subscriptions.containsKey(clientUid) && !invited
                && !m.password.equals(hash(password)))
            throw new ApiError(password == null ? 401 : 403, "Wrong password for " + m.name);
        String role = m.subscriptions.get(clientUid);
        if (role == null) {
            role = clientUid.equals(m.creatorUid) ? OWNER : invite != null && invite.has("role")
                    ? invite.optString("role") : m.defaultRole;
            m.subscriptions.put(clientUid, role);
        }
        m.invitations.remove(clientUid);
        return role;
    }

    synchronized void unsubscribe(Mission m, String clientUid) {
        m.subscriptions.remove(clientUid);
    }

    synchronized void setRole(Mission m, String clientUid, String role, String byUid)
            throws ApiError {
        requireOwner(m, byUid);
        if (Roles.REMOVED.equals(role))
            m.subscriptions.remove(clientUid);
        else
            m.subscriptions.put(clientUid, role);
        server.cot.sendTo(clientUid, Notifications.role(m, role));
    }

    /** Invite clients (by UID and/or callsign); each invitee gets a token and a notification */
    synchronized void invite(Mission m, JSONArray invitations, String byUid) throws JSONException {
        for (int i = 0; i < invitations.length(); i++) {
            JSONObject inv = invitations.getJSONObject(i);
            String invitee = inv.optString("uid", inv.optString("callsign", null));
            if (invitee == null)
                continue;
            JSONObject stored = new JSONObject().put("mission", m.name)
                    .put("token", UUID.randomUUID().toString())
                    .put("creatorUid", byUid)
                    .put("role", inv.optString("role", m.defaultRole));
            m.invitations.put(invitee, stored);
            String callsign = inv.optString("callsign", null);
            if (callsign != null && !callsign.equals(invitee))
                m.invitations.put(callsign, stored);
            server.cot.sendTo(invitee, Notifications.invite(m, stored));
            if (callsign != null && !callsign.equals(invitee))
                server.cot.sendTo(callsign, Notifications.invite(m, stored));
        }
    }

    synchronized void uninvite(Mission m, String invitee) {
        m.invitations.remove(invitee);
    }

    /** The invitations of a client (by UID or callsign) over all missions */
    synchronized JSONArray invitations(String uid, String callsign) throws JSONException {
        JSONArray arr = new JSONArray();
        for (Mission m : missions.values()) {
            JSONObject inv = m.invitations.get(uid);
            if (inv == null && callsign != null)
                inv = m.invitations.get(callsign);
            if (inv != null)
                arr.put(Json.invitation(m, inv));
        }
        return arr;
    }

    /* ---- Contents ---- */

    synchronized StoredFile storeFile(String hash, String name, String mimeType,
            String contentType, String creatorUid, byte[] data) throws ApiError {
        String actual = sha256(data);
        if (hash != null && !hash.equalsIgnoreCase(actual))
            throw new ApiError(400, "Hash mismatch: " + hash + " != " + actual);
        StoredFile f = new StoredFile(actual, name, mimeType, contentType, creatorUid, data);
        files.put(actual, f);
        return f;
    }

    synchronized void deleteFile(String hash) throws ApiError {
        files.remove(file(hash).hash);
    }

    synchronized boolean hasFile(String hash) {
        return files.containsKey(hash);
    }

    synchronized StoredFile file(String hash) throws ApiError {
        StoredFile f = files.get(hash);
        if (f == null)
            throw new ApiError(404, "No file: " + hash);
        return f;
    }

    /** Add stored files (by hash) and map items (by UID, their CoT as last seen) to a mission */
    synchronized void addContents(Mission m, JSONArray hashes, JSONArray uids, String creatorUid)
            throws ApiError, JSONException {
        List<Change> added = new ArrayList<>();
        for (int i = 0; hashes != null && i < hashes.length(); i++) {
            StoredFile f = file(hashes.getString(i));
            Content c = m.contents.get(f.hash);
            if (c == null) {
                c = new Content(f.hash, f);
                m.contents.put(f.hash, c);
            }
            c.file = f;
            c.creatorUid = creatorUid != null ? creatorUid : f.creatorUid;
            c.time = System.currentTimeMillis();
            added.add(change(m, "ADD_CONTENT", c));
        }
        for (int i = 0; uids != null && i < uids.length(); i++) {
            Content c = m.contents.get(uids.getString(i));
            if (c == null) {
                c = new Content(uids.getString(i), null);
                c.creatorUid = creatorUid;
                c.time = System.currentTimeMillis();
                m.contents.put(c.key, c);
            }
            added.add(change(m, "ADD_CONTENT", c));
        }
        notifyChanges(m, added);
    }

    /** A map item sent to the mission over CoT */
    synchronized void addCot(String mission, String xml, String fromUid) {
        Mission m = find(mission);
        String uid = Xml.attribute(xml, "event", "uid");
        if (m == null || uid == null)
            return;
        Content c = m.contents.get(uid);
        boolean isNew = c == null;
        if (isNew) {
            c = new Content(uid, null);
            c.creatorUid = fromUid;
            m.contents.put(uid, c);
        }
        c.history.add(xml);
        c.time = System.currentTimeMillis();
        c.historyTimes.add(c.time);
        List<Change> added = new ArrayList<>();
        added.add(change(m, "ADD_CONTENT", c));
        notifyChanges(m, added);
    }

    synchronized void removeContents(Mission m, Collection<String> keys, String creatorUid) {
        List<Change> removed = new ArrayList<>();
        for (String key : keys) {
            Content c = m.contents.remove(key);
            if (c != null)
                removed.add(change(m, "REMOVE_CONTENT", c, creatorUid));
        }
        notifyChanges(m, removed);
    }

    private Change change(Mission m, String type, Content c) {
        return change(m, type, c, c.creatorUid);
    }

    private Change change(Mission m, String type, Content c, String creatorUid) {
        Change ch = new Change(type, c.key, creatorUid, Json.content(c));
        m.changes.add(ch);
        return ch;
    }

    private void notifyChanges(Mission m, List<Change> changes) {
        if (!changes.isEmpty())
            server.cot.broadcast(Notifications.changes(m, changes));
    }

    /* ---- Logs and external data ---- */

    synchronized JSONObject putLog(Mission m, JSONObject log, String creatorUid)
            throws JSONException {
        String id = log.optString("uid", log.optString("id", null));
        if (id == null || id.isEmpty())
            id = UUID.randomUUID().toString();
        log.put("uid", id);
        if (!log.has("creatorUid") && creatorUid != null)
            log.put("creatorUid", creatorUid);
        log.put("missionName", m.name);
        m.logs.put(id, log);
        server.cot.broadcast(Notifications.mission(m, "t-x-m-c-l", "CHANGE", creatorUid));
        return log;
    }

    synchronized void deleteLogs(Mission m, Collection<String> ids) {
        for (String id : ids)
            m.logs.remove(id);
        server.cot.broadcast(Notifications.mission(m, "t-x-m-c-l", "CHANGE", null));
    }

    synchronized JSONObject putExternalData(Mission m, JSONObject data, String creatorUid)
            throws JSONException {
        String id = data.optString("uid", data.optString("id", null));
        if (id == null || id.isEmpty())
            id = UUID.randomUUID().toString();
        data.put("uid", id).put("timestamp", time(System.currentTimeMillis()));
        if (!data.has("creatorUid") && creatorUid != null)
            data.put("creatorUid", creatorUid);
        m.externalData.put(id, data);
        List<Change> added = new ArrayList<>();
        Change ch = new Change("ADD_CONTENT", id, creatorUid, data);
        m.changes.add(ch);
        added.add(ch);
        notifyChanges(m, added);
        return data;
    }

    synchronized void deleteExternalData(Mission m, Collection<String> ids, String creatorUid) {
        List<Change> removed = new ArrayList<>();
        for (String id : ids) {
            JSONObject d = m.externalData.remove(id);
            if (d != null) {
                Change ch = new Change("REMOVE_CONTENT", id, creatorUid, d);
                m.changes.add(ch);
                removed.add(ch);
            }
        }
        notifyChanges(m, removed);
    }

    /* ---- Helpers ---- */

    static String sha256(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(data))
                sb.append(String.format(Locale.US, "%02x", b));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hash(String password) {
        return password == null || password.isEmpty() ? null
                : sha256(password.getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    static String time(long millis) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(millis));
    }
}
