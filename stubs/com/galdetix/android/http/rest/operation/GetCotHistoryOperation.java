// Stand-in for the host map application (not part of the plug-in): fetches a map item's CoT history in a mission from the server.
package com.galdetix.android.http.rest.operation;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.foxykeep.datadroid.requestmanager.Request;
import com.galdetix.android.http.rest.request.GetCotHistoryRequest;
import com.galdetix.coremap.cot.event.CotEvent;

import org.json.JSONObject;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GetCotHistoryOperation extends NetworkOperation {

    public static final String PARAM_REQUEST = "com.galdetix.android.http.rest.GET_COT_HISTORY_REQUEST";
    /** Raw XML of the events, one after the other. */
    public static final String PARAM_RESPONSE = "com.galdetix.android.http.rest.GET_COT_HISTORY_RESPONSE";

    private static final Pattern EVENT_START = Pattern.compile("<event[\\s>]");

    public interface ParseCallback {
        /** Returns false to stop parsing. */
        boolean onEventParsed(CotEvent event);
    }

    /** GET {server}/api/missions/{mission}/cot/{uid}/history[?start=&end=] */
    @Override
    public Bundle execute(Context context, Request request) throws Exception {
        GetCotHistoryRequest r = GetCotHistoryRequest.a(new JSONObject(request.r(PARAM_REQUEST)));
        String url = r.b().replaceAll("/+$", "") + "/api/missions/" + Uri.encode(r.g())
                + "/cot/" + Uri.encode(r.c()) + "/history" + r.window();
        return http("GET", url, null, PARAM_RESPONSE);
    }

    /** Parses the events of raw XML in order, each ending with "</event>". */
    public static void parseCotEvents(String xml, ParseCallback callback) {
        if (xml == null)
            return;
        Matcher m = EVENT_START.matcher(xml);
        int from = 0;
        while (m.find(from)) {
            int end = xml.indexOf("</event>", m.start());
            if (end < 0)
                return;
            from = end + "</event>".length();
            CotEvent event = CotEvent.parse(xml.substring(m.start(), from));
            if (event != null && event.isValid() && !callback.onEventParsed(event))
                return;
        }
    }
}
