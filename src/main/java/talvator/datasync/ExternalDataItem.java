/*
 * A ChangeData for external data, built from stored JSON or from an ExternalDataFeedChange through
 * w. w also copies the creator, timestamp and remote flag. toJSON adds its fields to the base JSON
 * under the keys the constructor reads. The item finds its map item from uid and its host handler
 * from urlData.
 */
package talvator.datasync;

import android.graphics.drawable.Drawable;

import com.galdetix.android.data.h;
import com.galdetix.android.data.j;
import com.galdetix.android.data.q;
import com.galdetix.android.maps.am;
import com.galdetix.android.missionapi.model.json.Feed;
import com.galdetix.android.missionapi.model.json.JSONData;

import java.io.File;

/**
 * External data held in a feed: a named link, of a tool, to data kept outside the server.
 */
public class ExternalDataItem extends ChangeData {

    private String name, tool, urlData, urlView, notes;

    public ExternalDataItem(Feed feed, JSONData json) {
        // The base class reads the common fields; the subclass fields follow.
        super(feed, json, null);
        name = json.p("name", null);
        tool = json.p("tool", null);
        urlData = json.p("urlData", null);
        urlView = json.p("urlView", null);
        notes = json.p("notes", null);
    }

    /** The item an external data change describes */
    public ExternalDataItem(Feed feed, ExternalDataFeedChange change) {
        super(feed);
        // Until w runs, uid is whatever super(feed) left.
        w(change);
    }

    /** Take the details from an external data change */
    public void w(ExternalDataFeedChange change) {
        JSONData json = change.externalData.getData(true);
        // The current uid is kept when the change has none; the other fields are overwritten, with
        // null when missing.
        uid = json.p("uid", uid);
        name = json.p("name", null);
        tool = json.p("tool", null);
        urlData = json.p("urlData", null);
        urlView = json.p("urlView", null);
        notes = json.p("notes", null);
        creatorUid = change.creatorUid;
        timestamp = change.getTimestamp();
        setRemote(change.isRemote());
    }

    @Override
    public JSONData toJSON(boolean withState) {
        JSONData json = super.toJSON(withState);
        json.set("name", name);
        json.set("tool", tool);
        json.set("urlData", urlData);
        json.set("urlView", urlView);
        json.set("notes", notes);
        return json;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getTitle() {
        // The uid is shown when there is no name.
        return name != null ? name : uid;
    }

    /** Group key: "externaldata/" and the tool */
    @Override
    public String getSource() {
        // A null tool gives "externaldata/null".
        return "externaldata/" + tool;
    }

    public String getToolName() {
        return tool;
    }

    /** URL of the view, else of the data */
    public String getUrl() {
        // The view URL is preferred over the data URL.
        return urlView != null ? urlView : urlData;
    }

    public String getPrimaryKey() {
        return urlView;
    }

    public String getSecondaryKey() {
        return urlData;
    }

    /** The host's handler for the item's data on this device, null when there is none */
    public h getContentHandler() {
        // Null when q.b finds no file for urlData; otherwise j.b().a looks up the handler for that
        // file.
        File f = q.b(urlData);
        return f != null ? j.b().a(f) : null;
    }

    /** The map item the data is about, null when none */
    public am getMapItem() {
        // A null uid skips the lookup.
        return uid != null ? DataSyncUtils.findMapItem(uid) : null;
    }

    /** The UID of the item when this device published it, else null */
    public String getLocalUpload() {
        // Non-null only for items this device uploaded.
        return isUploadedBySelf() ? uid : null;
    }

    @Override
    public Drawable getIconDrawable() {
        return DataSyncUtils.getDrawableResource(AppResources.Drawable2.ic_external_data);
    }
}
