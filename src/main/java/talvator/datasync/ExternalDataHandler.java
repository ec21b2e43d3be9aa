/*
 * Declares the callbacks a Listener receives when external data is put into, or deleted from, a
 * Feed.
 */
package talvator.datasync;

import com.galdetix.android.missionapi.model.json.Feed;
import com.galdetix.android.missionapi.net.http.delete.DeleteExternalDataRequest;
import com.galdetix.android.missionapi.net.http.put.PutExternalDataRequest;

import java.util.List;

/**
 * Handles events for PUT and DELETE requests related to external data
 */
public interface ExternalDataHandler extends Listener {

    void putExternalData(Feed feed,
                         PutExternalDataRequest request);

    /**
     * Unlike putExternalData, this callback also receives a list of uid strings alongside the
     * request.
     */
    void deleteExternalData(Feed feed,
                            DeleteExternalDataRequest request,
                            List<String> uids);
}
