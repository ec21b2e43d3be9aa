// Stand-in for the host map application (not part of the plug-in): request for the CoT history of one map item in a mission.
package com.galdetix.android.http.rest.request;

import org.json.JSONException;
import org.json.JSONObject;

public class GetCotHistoryRequest {

    private final String serverUrl;
    private final String missionName;
    private final String uid;
    /** Window of the versions asked for, in milliseconds; end 0 for all */
    private final long start, end;

    public GetCotHistoryRequest(String serverUrl, String missionName, String uid, long start,
            long end) {
        this.serverUrl = serverUrl;
        this.missionName = missionName;
        this.uid = uid;
        this.start = start;
        this.end = end;
    }

    /** True when server, mission and item are all set. */
    public boolean a() {
        return !isEmpty(serverUrl) && !isEmpty(missionName) && !isEmpty(uid);
    }

    /** Query of the window asked for, empty for all versions. */
    public String window() {
        return end > 0 ? "?start=" + start + "&end=" + end : "";
    }

    public String b() {
        return serverUrl;
    }

    /** UID of the map item. */
    public String c() {
        return uid;
    }

    /** Name of the mission. */
    public String g() {
        return missionName;
    }

    public JSONObject i() throws JSONException {
        return new JSONObject().put("serverUrl", serverUrl).put("mission", missionName)
                .put("uid", uid).put("start", start).put("end", end);
    }

    public static GetCotHistoryRequest a(JSONObject json) {
        return new GetCotHistoryRequest(json.optString("serverUrl", null),
                json.optString("mission", null), json.optString("uid", null),
                json.optLong("start"), json.optLong("end"));
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
