/*
 * File metadata read from server JSON or taken from a FileContent, and written back by getData
 * under the same keys. getIcon chooses a drawable from the file name.
 */
package talvator.datasync;

import android.graphics.drawable.Drawable;

import com.galdetix.android.filesystem.ResourceFile;
import com.galdetix.android.missionapi.model.json.FileContent;
import com.galdetix.android.missionapi.model.json.JSONData;

/**
 * A file as the server describes it: UID, name, hash, MIME type, size and submitter.
 */
public class ContentResource implements JsonDataProvider {

    public String uid, name, hash, mimeType, submitter;
    public long size;

    public ContentResource(JSONData json) {
        // Null JSON leaves every string null and size 0.
        if (json == null)
            return;
        uid = json.p("uid", null);
        name = json.p("name", null);
        hash = json.p("hash", null);
        mimeType = json.p("mimeType", null);
        submitter = json.p("submitter", null);
        size = json.getLong("size");
    }

    public ContentResource(FileContent file) {
        uid = file.getUid();
        name = file.name;
        hash = file.hash;
        mimeType = file.mimeType;
        // The FileContent's creator becomes the submitter.
        submitter = file.creatorUid;
        size = file.size;
    }

    /** Icon of the file type, null when the type is not known */
    public Drawable getIcon() {
        ResourceFile.a type = ResourceFile.a(name);
        if (type == null)
            return null;
        try {
            // Parses the text after the last '/' of type.ab as a resource id, so "x/123" gives
            // 123; a non-numeric tail gives null.
            return DataSyncUtils.getDrawableResource(
                    Integer.parseInt(type.ab.substring(type.ab.lastIndexOf('/') + 1)));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    @Override
    public JSONData getData(boolean tr) {
        JSONData json = new JSONData(true);
        json.set("uid", uid);
        json.set("name", name);
        json.set("hash", hash);
        json.set("mimeType", mimeType);
        json.set("submitter", submitter);
        json.set("size", size);
        return json;
    }
}
