// Stand-in for the host map application (not part of the plug-in): a client known to a server.
package com.galdetix.android.http.rest;

import android.os.Parcel;
import android.os.Parcelable;

import com.galdetix.comms.k;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class ServerContact implements Parcelable {

    /** Connection state. */
    public enum a {
        a, // connected
        b // disconnected
    }

    private final k server;
    private final String uid;
    private final String callsign;
    private final long lastEventTime;
    private final a state;
    private final long timestamp;

    public ServerContact(k server, String uid, String callsign, long lastEventTime, a state,
            long timestamp) {
        this.server = server;
        this.uid = uid;
        this.callsign = callsign;
        this.lastEventTime = lastEventTime;
        this.state = state;
        this.timestamp = timestamp;
    }

    public String b() {
        return uid;
    }

    public String c() {
        return callsign;
    }

    /** Time of the contact's last event, in ms. */
    public long d() {
        return lastEventTime;
    }

    public a e() {
        return state;
    }

    /**
     * Parses contacts from a JSON array of {"uid", "callsign", "lastEventTime" (ms),
     * "lastStatus" ("Connected"/"Disconnected")}.
     */
    public static List<ServerContact> b(k server, long now, JSONArray array)
            throws JSONException {
        List<ServerContact> ret = new ArrayList<>(array.length());
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.getJSONObject(i);
            ret.add(new ServerContact(server, o.getString("uid"), o.optString("callsign"),
                    o.optLong("lastEventTime", now),
                    "Connected".equalsIgnoreCase(o.optString("lastStatus")) ? a.a : a.b, now));
        }
        return ret;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(server != null ? server.toString() : null);
        dest.writeString(uid);
        dest.writeString(callsign);
        dest.writeLong(lastEventTime);
        dest.writeInt(state.ordinal());
        dest.writeLong(timestamp);
    }

    public static final Creator<ServerContact> CREATOR = new Creator<ServerContact>() {
        @Override
        public ServerContact createFromParcel(Parcel in) {
            return new ServerContact(k.b(in.readString()), in.readString(), in.readString(),
                    in.readLong(), a.values()[in.readInt()], in.readLong());
        }

        @Override
        public ServerContact[] newArray(int size) {
            return new ServerContact[size];
        }
    };
}
