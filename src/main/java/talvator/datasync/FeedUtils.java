/*
 * Static helpers that build a feed UID from a server and a mission name, and put a feed's name
 * into message text.
 */
package talvator.datasync;

import com.galdetix.android.missionapi.model.json.Feed;

/**
 * Feed identity and text helpers
 */
public class FeedUtils {

    /**
     * @param server Connect string of the feed's server
     * @param name Mission name
     * @return UID of the feed: the server followed by the mission name
     */
    public static String buildFeedUID(String server, String name) {
        // Example: server "srv" and name "Alpha" give "srv/Alpha"; a null name gives "srv/null".
        return server + "/" + name;
    }

    /**
     * Put the feed's name in place of "{mission}" in a message
     */
    public static String expandMessage(String msg, Feed feed) {
        // String.replace swaps every "{mission}" in the message; without a feed or a name, the
        // message comes back unchanged.
        return feed == null || feed.getName() == null ? msg
                : msg.replace("{mission}", feed.getName());
    }
}
