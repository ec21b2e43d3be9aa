/*
 * Extends a mission feed change with an ExternalData record that, when present, overrides the
 * change's name, details and uid, and is written into its JSON under "externalData". The record is
 * built from a content change's externalData or from the JSON child of that name. The Feed-only
 * constructor leaves it null, so the getters fall back to the superclass.
 */
package talvator.datasync;

import android.graphics.drawable.Drawable;

import com.galdetix.android.missionapi.model.json.Feed;
import com.galdetix.android.missionapi.model.json.FeedChange;
import com.galdetix.android.missionapi.model.json.JSONData;
import com.galdetix.coremap.filesystem.FileSystemUtils;

/**
 * Feed change with external data
 */
public class ExternalDataFeedChange extends FeedChange {

    /**
     * Null after the Feed-only constructor, and each override below checks for that before using
     * it.
     */
    public ExternalData externalData;

    public ExternalDataFeedChange(Feed feed) {
        super(feed);
    }

    public ExternalDataFeedChange(Feed feed, FeedChangeContent change) {
        super(feed, change);

        externalData = new ExternalData(change.externalData);
    }

    public ExternalDataFeedChange(Feed feed, JSONData json) {
        super(feed, json);

        externalData = new ExternalData(json.getChild("externalData"));
    }

    @Override
    public JSONData toJSON(boolean withData) {
        JSONData json = super.toJSON(withData);
        // The field is passed as it stands, including when it is null.
        json.set("externalData", externalData);
        return json;
    }

    @Override
    public Drawable getIconDrawable() {
        return DataSyncUtils.getDrawableResource(AppResources.Drawable2.ic_external_data);
    }

    @Override
    public String getName() {
        //First use name from external data, then defer to the default name
        String name = externalData != null ? externalData.getName() : null;
        // A null or empty external name falls through to the default, e.g. a name of "" returns
        // super.getName().
        if (!FileSystemUtils.isEmpty(name)) {
            return name;
        }
        return super.getName();
    }

    @Override
    public String getDetails() {
        // Unlike getName, a non-null record wins here even when its details field is null.
        return externalData != null ? externalData.details : super.getDetails();
    }

    @Override
    public String getUid() {
        return externalData != null ? externalData.uid : super.getUid();
    }

    @Override
    public ChangeData getContent() {
        ChangeData changeData = super.getContent();
        // When the superclass has no content, change data is built from this change through
        // Feed.buildChangeData.
        return changeData != null ? changeData : Feed.buildChangeData(this);
    }
}
