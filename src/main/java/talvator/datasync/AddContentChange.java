/*
 * Represents a feed change that adds one content item, identified by contentUid and described by a
 * ContentDetails object. The three constructors build it from stored JSON, from a MapItemContent
 * or from a FeedChangeContent. toJSON writes back the same "contentUid" and "details" keys that
 * the JSON constructor reads, so a change survives a round trip. Title, priority and icon are all
 * read from details, so details must be set before any of them is called.
 */
package talvator.datasync;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.BaseBundle;

import com.galdetix.android.datasync.plugin.R;
import com.galdetix.android.missionapi.model.json.Feed;
import com.galdetix.android.missionapi.model.json.FeedChange;
import com.galdetix.android.missionapi.model.json.JSONData;
import com.galdetix.android.missionapi.model.json.MapItemContent;
import com.galdetix.coremap.filesystem.FileSystemUtils;

/**
 * This change represents a new piece of content being added to the feed
 */
public class AddContentChange extends FeedChange {
    private static final int MAX_TITLE_LENGTH = 18;

    public String contentUid;
    public ContentDetails details;

    private String cachedTitle;

    public AddContentChange(Feed feed) {
        super(feed);
    }

    @Override
    public String getTitle() {
        // For the one fixed type string, the title is the localized chat label followed by a space
        // and the Bundle's "message" value, so a message of "ok" yields the label plus " ok".
        // Every other type uses details.title, or the untitled label when that is empty.
        if ("b-t-f".equals(details.type)) {
            BaseBundle chat = com.galdetix.android.chat.b.a((Context) null).i(getContentUid());

            // cachedTitle changes only when a Bundle is found, so a later failed lookup reuses the
            // message from an earlier call.
            if (chat != null) {
                cachedTitle = chat
                        .getString("message");
            }

            // After the first call cachedTitle is never null, so when no message exists the label
            // is returned alone.
            if (cachedTitle == null) {
                cachedTitle = "";
            }

            String title = DataSyncUtils.getLocalizedString(R.string.chat_message);

            if (!FileSystemUtils.isEmpty(cachedTitle)) {
                return title + " " + cachedTitle;
            }
            return title;
        } else {
            if (!FileSystemUtils.isEmpty(details.title)) {
                return details.title;
            }
            return DataSyncUtils.getLocalizedString(R.string.content_untitled);
        }
    }

    @Override
    public String getContentUid() {
        return contentUid;
    }

    @Override
    public JSONData toJSON(boolean extras) {
        JSONData data = super.toJSON(extras);
        data.set("contentUid", contentUid);
        data.set("details", details);
        return data;
    }

    @Override
    public int getPriority() {
        return details.priority;
    }

    @Override
    public Drawable getIconDrawable() {
        Drawable icon = details.getIcon();
        if (icon != null) {
            return icon;
        }
        return DefaultIcons.getDefaultIcon();
    }

    @Override
    public ChangeData getContent() {
        ChangeData content = super.getContent();
        // Content already held by the base class takes priority; only when there is none is the
        // feed searched for content that matches this change.
        if (content != null) {
            return content;
        }

        return Feed.findContent(this);
    }

    public AddContentChange(Feed feed, JSONData data) {
        super(feed, data);
        contentUid = (String) data.get("contentUid");
        details = new ContentDetails(data.getChild("details"));
    }

    public AddContentChange(Feed feed, MapItemContent addContent) {
        super(feed, addContent);
        contentUid = addContent.getUid();
        details = new ContentDetails(addContent.details);
    }

    public AddContentChange(Feed feed, FeedChangeContent addContent) {
        super(feed, addContent);
        contentUid = addContent.contentUid;
        details = new ContentDetails(addContent.details);
    }
}
