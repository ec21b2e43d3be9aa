/*
 * Wraps the server's JSON for a downloaded attachment and shows it as text through toString.
 */
package talvator.datasync;

import com.galdetix.android.missionapi.model.json.JSONData;

/**
 * The details of a downloaded attachment as the server sent them
 */
public class FeedAttachment {

    private final JSONData details;

    public FeedAttachment(JSONData details) {
        this.details = details;
    }

    @Override
    public String toString() {
        // String.valueOf gives "null" rather than throwing when no details were given.
        return String.valueOf(details);
    }
}
