// Stand-in for the host map application (not part of the plug-in): a group (channel) on the server.
package com.galdetix.android.http.rest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class d {

    private final String name;
    private final String direction;
    private final boolean active;

    d(String name, String direction, boolean active) {
        this.name = name;
        this.direction = direction;
        this.active = active;
    }

    public String a() {
        return name;
    }

    /** "IN" or "OUT". */
    public String b() {
        return direction;
    }

    public boolean f() {
        return active;
    }

    /** Parses groups from a JSON array of {"name", "direction", "active"}. */
    public static List<d> b(JSONArray array) throws JSONException {
        List<d> ret = new ArrayList<>(array.length());
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.getJSONObject(i);
            ret.add(new d(o.getString("name"), o.optString("direction", "OUT"),
                    o.optBoolean("active", true)));
        }
        return ret;
    }
}
