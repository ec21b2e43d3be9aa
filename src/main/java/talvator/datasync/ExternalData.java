/*
 * Reads an external data description under fixed keys, with "notes" held in details. getData
 * writes the same keys, so a round trip keeps every value. Null JSON leaves all fields null.
 */
package talvator.datasync;

import com.galdetix.android.missionapi.model.json.JSONData;

/**
 * External data (a link to data kept outside the server) as a change describes it: UID, name,
 * tool, the URLs of its data and its view, and notes.
 */
public class ExternalData implements JsonDataProvider {

    public String uid, details;
    /**
     * Final: only uid and details can change after construction.
     */
    private final String name, tool, urlData, urlView;

    public ExternalData(JSONData json) {
        JSONData j = json != null ? json : new JSONData(true);
        uid = j.p("uid", null);
        details = j.p("notes", null);
        name = j.p("name", null);
        tool = j.p("tool", null);
        urlData = j.p("urlData", null);
        urlView = j.p("urlView", null);
    }

    public String getName() {
        return name;
    }

    /** URL of the view, the first choice of what to show */
    public String getPrimaryKey() {
        return urlView;
    }

    /** URL of the data */
    public String getSecondaryKey() {
        return urlData;
    }

    @Override
    public JSONData getData(boolean tr) {
        JSONData json = new JSONData(true);
        json.set("uid", uid);
        json.set("name", name);
        json.set("tool", tool);
        json.set("urlData", urlData);
        json.set("urlView", urlView);
        json.set("notes", details);
        return json;
    }
}
