package talvator.datasync;

import com.galdetix.android.missionapi.model.json.Feed;
import com.galdetix.android.missionapi.model.json.JSONData;
import com.galdetix.coremap.filesystem.FileSystemUtils;
import com.galdetix.coremap.io.IOProviderFactory;

import java.io.File;
import java.util.Collections;

/**
 * Handles files with the importer's extension. Files not yet registered are checked here and
 * cached as new handlers.
 */
public class FeedFileHandlerFactory extends com.galdetix.android.data.e {

    private final JsonFeedImporter matcher;

    public FeedFileHandlerFactory(final JsonFeedImporter matcher) {
        super(Collections.singleton(matcher.getExt()));
        this.matcher = matcher;
    }

    @Override
    public com.galdetix.android.data.d getHandler(final String type, final String fn) {
        // Use an already registered handler if there is one
        com.galdetix.android.data.d ret = super.getHandler(type, fn);
        if (ret != null)
            return ret;

        File f = com.galdetix.android.data.q.b(fn);
        // Must be an existing .json file before the importer is asked about it.
        if (f == null || !FileSystemUtils.checkExtension(f, "json")
                || !IOProviderFactory.exists(f))
            return null;

        // Does the importer accept it?
        if (!this.matcher.match(f))
            return null;

        // Deserialize ID from JSON - we need one for the file handler
        Feed feed;
        try {
            String json = FileSystemUtils.copyStreamToString(f);

            // A read error, blank content or a parse error means the file is not handled.
            if (FileSystemUtils.isEmpty(json))
                return null;

            feed = Feed.j(new JSONData(json, false));
        } catch (Exception e) {
            return null;
        }
        // A feed that fails z0() gets no handler.
        if (!feed.isValid())
            return null;

        // We already know that the matcher accepts the file
        // so there's no need to call it again
        ret = new FeedFileContent(matcher, f, feed.getUid());

        // Registered so later lookups for this file return it from super.getHandler.
        this.addHandler(ret);
        return ret;
    }
}
