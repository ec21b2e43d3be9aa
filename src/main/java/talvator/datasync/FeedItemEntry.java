/*
 * Pairs a published map item with the server's answers. fromJSONList parses the response array
 * into entries. The has methods let callers tell a missing or empty part from one with values
 * before calling the getters, which return null when the part was absent.
 */
package talvator.datasync;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A map item published to a feed with its attached files: what is sent (UID, file names and
 * hashes) and what the server answered (its response for the item and for each file).
 */
public class FeedItemEntry {

    private final String uid, cotResponse;
    /**
     * Stored as passed in, without a copy; any of them may be null, and nothing here checks that
     * they have the same length.
     */
    private final List<String> fileNames, fileHashes, fileResponses;

    public FeedItemEntry(String uid, String cotResponse, List<String> fileNames,
            List<String> fileHashes, List<String> fileResponses) {
        this.uid = uid;
        this.cotResponse = cotResponse;
        this.fileNames = fileNames;
        this.fileHashes = fileHashes;
        this.fileResponses = fileResponses;
    }

    /**
     * Read the server's answer: an array of objects with "uid", "cotResponse", "fileNames",
     * "fileHashes" and "fileResponses"
     */
    public static List<FeedItemEntry> fromJSONList(JSONArray array) {
        List<FeedItemEntry> ret = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.optJSONObject(i);
            // Array entries that are not objects are skipped, so the result can be shorter than
            // the array; an empty array gives an empty list.
            if (o != null)
                ret.add(new FeedItemEntry(o.optString("uid", null),
                        o.has("cotResponse") ? String.valueOf(o.opt("cotResponse")) : null,
                        strings(o.optJSONArray("fileNames")),
                        strings(o.optJSONArray("fileHashes")),
                        strings(o.optJSONArray("fileResponses"))));
        }
        return ret;
    }

    /**
     * Returns null for a missing array. Each element is turned into text with String.valueOf, so a
     * number 5 becomes "5".
     */
    private static List<String> strings(JSONArray a) {
        if (a == null)
            return null;
        List<String> ret = new ArrayList<>();
        for (int i = 0; i < a.length(); i++)
            ret.add(String.valueOf(a.opt(i)));
        return ret;
    }

    public String getUid() {
        return uid;
    }

    public boolean hasCotResponse() {
        return cotResponse != null;
    }

    public String getCotResponse() {
        return cotResponse;
    }

    public boolean hasFileNames() {
        // False both for a missing list and for an empty one: "fileNames": [] parses to an empty
        // list and still reports false.
        return fileNames != null && !fileNames.isEmpty();
    }

    public List<String> getFileNames() {
        return fileNames;
    }

    public boolean hasFileHashes() {
        return fileHashes != null && !fileHashes.isEmpty();
    }

    public List<String> getFileHashes() {
        return fileHashes;
    }

    public boolean hasFileResponses() {
        return fileResponses != null && !fileResponses.isEmpty();
    }

    public List<String> getFileResponses() {
        return fileResponses;
    }
}
