/*
 * Wraps the JSONData that describes content added by a change. type, title, callsign and priority
 * are copied into public fields, while uid, hash and name are read from the wrapped JSON on each
 * call. getData starts from a copy of the original and writes the public fields over it, so edits
 * to those fields show in the output and unknown keys are kept.
 */
package talvator.datasync;

import android.graphics.drawable.Drawable;

import com.galdetix.android.maps.am;
import com.galdetix.android.missionapi.model.json.JSONData;

/**
 * Details of content added by a change: the item's UID, CoT type, title, callsign, file name and
 * priority.
 */
public class ContentDetails implements JsonDataProvider {

    public String type, title, callsign;
    public int priority;
    private final JSONData json;

    public ContentDetails(JSONData json) {
        // A null argument becomes empty JSONData, so every getter returns its default.
        this.json = json != null ? json : new JSONData(true);
        this.type = this.json.p("type", null);
        this.title = this.json.p("title", null);
        this.callsign = this.json.p("callsign", null);
        // Narrowed to int; a stored value outside the int range does not keep its value.
        this.priority = (int) this.json.getLong("priority");
    }

    public String getUid() {
        return json.p("uid", null);
    }

    /** File hash, for file content */
    public String getContentHash() {
        return json.p("hash", null);
    }

    /** File name, for file content */
    public String getName() {
        // Falls back to title when there is no "name" key.
        return json.p("name", title);
    }

    /** Icon of the item on the map, null when it is not there */
    public Drawable getIcon() {
        String uid = getUid();
        am item = uid != null ? DataSyncUtils.findMapItem(uid) : null;
        return item != null ? item.getIconDrawable() : null;
    }

    @Override
    public JSONData getData(boolean tr) {
        // Copies by reparsing the text, so setting fields here never changes the wrapped JSON.
        JSONData ret = new JSONData(json.toString(), false);
        ret.set("type", type);
        ret.set("title", title);
        ret.set("callsign", callsign);
        ret.set("priority", priority);
        return ret;
    }
}
