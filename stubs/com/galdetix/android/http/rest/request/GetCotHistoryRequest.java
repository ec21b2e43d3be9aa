// Stand-in for the host map application (not part of the plug-in): request for the CoT history of one map item in a mission.
package com.galdetix.android.http.rest.request;

import org.json.JSONException;
import org.json.JSONObject;

public class GetCotHistoryRequest {

    private final String serverUrl;
    private final String missionName;
    private final String uid;

    public GetCotHistoryRequest(String serverUrl, String missionName, String uid) {
        this.serverUrl = serverUrl;
        this.missionName = missionName;
        this.uid = uid;
    }

    /** True when server, mission and item are all set. */
    public boolean a() {
        return !isEmpty(serverUrl) && !isEmpty(missionName) && !isEmpty(uid);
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
                .put("uid", uid);
    }

    public static GetCotHistoryRequest a(JSONObject json) {
        return new GetCotHistoryRequest(json.optString("serverUrl", null),
                json.optString("mission", null), json.optString("uid", null));
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
