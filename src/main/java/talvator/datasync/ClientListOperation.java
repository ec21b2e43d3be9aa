/*
 * Runs a client list request as a network operation. It rebuilds the ClientListRequest from the
 * JSON under PARAM_REQUEST, resolves the server's base URL, sends one GET to api/clientEndPoints
 * and turns the answer's data array into ServerContact objects. The contacts are added under
 * RESULT_CLIENT_LIST to the same Bundle the http call returned. An invalid request, an unknown
 * server or any non-200 answer throws instead of returning.
 */
package talvator.datasync;

import android.content.Context;
import android.os.Bundle;

import atak.core.DataException;
import atak.core.HttpException;

import com.foxykeep.datadroid.requestmanager.Request;
import com.galdetix.android.datasync.net.request.ClientListRequest;
import com.galdetix.android.http.rest.ServerContact;
import com.galdetix.android.http.rest.operation.NetworkOperation;
import com.galdetix.comms.k;
import com.galdetix.coremap.maps.time.CoordinatedTime;

import java.net.HttpURLConnection;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Gets the clients known to a server (GET api/clientEndPoints, per group when the request names
 * groups). The request's JSON travels under {@link #PARAM_REQUEST}; the contacts come back under
 * {@link #RESULT_CLIENT_LIST}.
 */
public class ClientListOperation extends NetworkOperation {

    public static final String PARAM_REQUEST = "com.galdetix.android.datasync.CLIENT_LIST_REQUEST";
    public static final String RESULT_CLIENT_LIST = "com.galdetix.android.datasync.CLIENT_LIST";

    @Override
    public Bundle execute(Context context, Request request) throws Exception {
        ClientListRequest r = ClientListRequest.fromJSON(
                new JSONObject(request.r(PARAM_REQUEST)));
        if (!r.h())
            throw new DataException("Invalid client list request");
        // The server must have a known entry, or there is no base URL to send to.
        com.galdetix.comms.p entry = com.galdetix.comms.q.a().b(r.getServer());
        if (entry == null)
            throw new DataException("No URL for server: " + r.getServer());
        String server = entry.getURL();
        EndpointBuilder ep = new EndpointBuilder("api/clientEndPoints")
                .addQueryParam("showMostRecentOnly", true);
        for (String group : r.getGroups())
            ep.addQueryParam("group", group);
        // Trailing slashes are stripped before joining, so a base URL ending in one or more
        // slashes joins with exactly one; the body comes back under response_json.
        Bundle b = http("GET", server.replaceAll("/+$", "") + "/" + ep, null,
                "response_json");
        int status = b.getInt(PARAM_STATUSCODE);
        // Any status other than 200 fails, with the code attached to the exception.
        if (status != HttpURLConnection.HTTP_OK)
            throw new HttpException("Client list failed: " + status, status);
        // Reads the data array together with the server connect string passed through k.b and the
        // current time; a body without data throws JSONException.
        ArrayList<ServerContact> contacts = new ArrayList<>(ServerContact.b(
                k.b(r.getServer()), new CoordinatedTime().getMilliseconds(),
                new JSONObject(b.getString("response_json"))
                        .getJSONArray("data")));
        b.putParcelableArrayList(RESULT_CLIENT_LIST, contacts);
        return b;
    }
}
