// Stand-in for the mission server (not part of the plug-in): the mission notifications it sends as CoT.
package missionserver;

import missionserver.Missions.Change;
import missionserver.Missions.Content;
import missionserver.Missions.Mission;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.List;
import java.util.UUID;

/**
 * Notifications are CoT events of a "t-x-m-" type whose detail holds a {@code <mission>} element
 * naming the mission (name, tool, type, authorUid), with what changed inside it.
 */
final class Notifications {

    private Notifications() {
    }

    private static String event(String type, Mission m, String missionType, String authorUid,
            String inner) {
        long now = System.currentTimeMillis();
        return "<event version=\"2.0\" uid=\"" + UUID.randomUUID() + "\" type=\"" + type
                + "\" how=\"h-g-i-g-o\" time=\"" + Missions.time(now) + "\" start=\""
                + Missions.time(now) + "\" stale=\"" + Missions.time(now + 20000) + "\">"
                + "<point lat=\"0.0\" lon=\"0.0\" hae=\"0.0\" ce=\"9999999.0\" le=\"9999999.0\"/>"
                + "<detail><mission type=\"" + missionType + "\" tool=\"" + Xml.escape(m.tool)
                + "\" name=\"" + Xml.escape(m.name) + "\" authorUid=\""
                + Xml.escape(authorUid) + "\">" + inner + "</mission></detail></event>";
    }

    /** The mission was created, deleted, or its metadata, keywords or logs changed */
    static String mission(Mission m, String type, String missionType,
            String authorUid) {
        return event(type, m, missionType, authorUid, "");
    }

    /**
     * Contents added or removed: each change as a "MissionChange" element, its JSON values as
     * attributes and its JSON objects as child elements
     */
    static String changes(Mission m, List<Change> changes) {
        StringBuilder sb = new StringBuilder("<MissionChanges>");
        for (Change c : changes)
            element(sb, "MissionChange", Json.change(m, c));
        sb.append("</MissionChanges>");
        return event("t-x-m-c", m, "CHANGE", changes.get(0).creatorUid, sb.toString());
    }

    private static void element(StringBuilder sb, String name, JSONObject json) {
        StringBuilder children = new StringBuilder();
        sb.append('<').append(name);
        for (Iterator<String> it = json.keys(); it.hasNext();) {
            String key = it.next();
            Object v = json.opt(key);
            if (v instanceof JSONObject)
                element(children, key, (JSONObject) v);
            else if (v != null && v != JSONObject.NULL && !(v instanceof JSONArray))
                sb.append(' ').append(key).append("=\"").append(Xml.escape(String.valueOf(v)))
                        .append('"');
        }
        sb.append('>').append(children).append("</").append(name).append('>');
    }

    /** The hashtags of a content item changed */
    static String keywords(Mission m, Content c) {
        boolean file = c.file != null;
        String element = file ? "contentKeywords" : "uidKeywords";
        StringBuilder sb = new StringBuilder("<" + element + " " + (file ? "hash" : "uid")
                + "=\"" + Xml.escape(c.key) + "\">");
        for (String k : c.keywords)
            sb.append("<").append(file ? "contentKeyword" : "uidKeyword").append(" keyword=\"")
                    .append(Xml.escape(k)).append("\"/>");
        sb.append("</").append(element).append(">");
        return event(file ? "t-x-m-c-k-c" : "t-x-m-c-k-u", m, "CHANGE", null, sb.toString());
    }

    /** A client's role changed (REMOVED: no role element) */
    static String role(Mission m, String role) {
        return event("t-x-m-r", m, "CHANGE", null, Roles.REMOVED.equals(role) ? ""
                : "<role type=\"" + Xml.escape(role) + "\"/>");
    }

    /** An invitation to the mission: the role offered */
    static String invite(Mission m, JSONObject invitation) {
        return event("t-x-m-i", m, "INVITE", invitation.optString("creatorUid", null),
                "<role type=\"" + Xml.escape(invitation.optString("role")) + "\"/>");
    }
}
