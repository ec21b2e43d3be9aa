package com.galdetix.android.datasync.net.request;

import com.galdetix.coremap.filesystem.FileSystemUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request for the clients known to a server, optionally only those in some groups
 */
public class ClientListRequest {

    private final String server;
    private final List<String> groups;

    /**
     * @param server Connect string of the server
     * @param groups Groups to list the clients of (null or empty for all)
     */
    public ClientListRequest(String server, List<String> groups) {
        this.server = server;
        this.groups = groups != null ? groups : new ArrayList<String>();
    }

    /**
     * @return True if the request names a server
     */
    public boolean h() {
        return !FileSystemUtils.isEmpty(server);
    }

    public String getServer() {
        return server;
    }

    public List<String> getGroups() {
        return groups;
    }

    public JSONObject toJSON() throws JSONException {
        return new JSONObject().put("server", server)
                .put("groups", new JSONArray(groups));
    }

    public static ClientListRequest fromJSON(JSONObject json)
            throws JSONException {
        JSONArray arr = json.optJSONArray("groups");
        List<String> groups = new ArrayList<>();
        for (int i = 0; arr != null && i < arr.length(); i++)
            groups.add(arr.getString(i));
        return new ClientListRequest(json.optString("server", null), groups);
    }
}
