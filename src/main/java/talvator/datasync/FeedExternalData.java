/*
 * Builds the JSON for external data from the query of a URI. It requires a name and makes up a
 * random UID when none is given; getData hands out that one object whatever flag it is passed.
 */
package talvator.datasync;

import android.net.Uri;

import com.galdetix.android.missionapi.model.json.JSONData;

/**
 * External data to publish, given as a "feed-external-data://" URI whose query names it: uid,
 * name, tool, urlData, urlView and notes.
 */
public class FeedExternalData implements JsonDataProvider {

    private static final String[] KEYS = {
            "uid", "name", "tool", "urlData", "urlView", "notes"
    };

    private final JSONData json = new JSONData(true);

    /**
     * @throws IllegalArgumentException When the URI names no external data
     */
    public FeedExternalData(String uri) {
        Uri u = Uri.parse(uri);
        for (String key : KEYS)
            json.set(key, u.getQueryParameter(key));
        if (!json.x("name"))
            throw new IllegalArgumentException("No name in " + uri);
        if (!json.x("uid"))
            json.set("uid", java.util.UUID.randomUUID().toString());
    }

    @Override
    public JSONData getData(boolean tr) {
        return json;
    }
}
