/*
 * Fetches a feed's CoT events as XML through getGZip and parses them with
 * GetCotHistoryOperation.parseCotEvents. The result is stored as a CotEvent array under
 * "response_json". The callback gathers every parsed event into a list in parse order and returns
 * true for each one. Failures are logged with the feed name and rethrown as ConnectionException
 * with the HTTP status, or -1.
 */
package com.galdetix.android.missionapi.net.http.get;

import android.content.Context;
import android.os.Bundle;

import atak.core.ConnectionException;
import atak.core.HttpException;

import talvator.datasync.ApiOperation;
import talvator.datasync.ApiRequest;

import com.galdetix.android.http.rest.operation.GetCotHistoryOperation;
import com.galdetix.coremap.cot.event.CotEvent;
import com.galdetix.coremap.log.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Returns the CoT events of a feed, parsed from the server's XML, under "response_json"
 */
public class GetFeedCotOperation extends ApiOperation {

    private static final String TAG = "GetFeedCotOperation";

    @Override
    public void execute(Context context, ApiRequest request,
            Bundle response) throws ConnectionException {
        try {
            final List<CotEvent> events = new ArrayList<>();
            GetCotHistoryOperation.parseCotEvents(this.getGZip(request),
                    new GetCotHistoryOperation.ParseCallback() {
                        @Override
                        public boolean onEventParsed(CotEvent event) {
                            events.add(event);
                            return true;
                        }
                    });
            // The list becomes an array before it is stored; a response with no events stores an
            // empty array, not null.
            response.putSerializable("response_json",
                    events.toArray(new CotEvent[0]));
        } catch (HttpException e) {
            Log.e(TAG, "Failed to get feed CoT: "
                    + request.getFeedName(), e);
            throw new ConnectionException(e.getMessage(),
                    e.getStatusCode());
        } catch (Exception e) {
            Log.e(TAG, "Failed to get feed CoT: "
                    + request.getFeedName(), e);
            throw new ConnectionException(e.getMessage(), -1);
        }
    }
}
