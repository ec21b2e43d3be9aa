/*
 * Models a log entry on a feed: title, text, author, map item UID, location, attachment UIDs and
 * types. These are read from and written to JSONData under fixed keys, and mapItemUid is kept
 * under "contentUid". The copy constructor round-trips through toJSON(true), so the UI flag
 * expanded is copied too and the lists are new. Several accessors fall back between title and
 * content when one of them is null.
 */
package talvator.datasync;

import com.galdetix.android.missionapi.model.json.Feed;
import com.galdetix.android.missionapi.model.json.JSONData;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * A log entry of a feed: a titled text written by a user, optionally about a map item and with
 * attached files.
 */
public class ContentData extends ChangeData {

    /**
     * Public and mutable; toJSON writes whatever callers leave here.
     */
    public String title, content, author, mapItemUid;
    public final List<String> attachmentUids = new ArrayList<>();
    private final List<String> types = new ArrayList<>();
    private String location;
    /**
     * UI state; toJSON writes it only when asked for state.
     */
    private boolean expanded;

    public ContentData(Feed feed) {
        super(feed);
        // A new entry gets a random UUID; the other constructors take the uid from the base class.
        this.uid = java.util.UUID.randomUUID().toString();
    }

    public ContentData(Feed feed, JSONData json) {
        super(feed, json, null);
        title = json.p("title", null);
        content = json.p("content", null);
        author = json.p("author", null);
        // The "contentUid" key holds the map item UID, and toJSON writes the same key, so the
        // value survives a round trip.
        mapItemUid = json.p("contentUid", null);
        location = json.p("location", null);
        // The lists start empty, so this adds exactly the stored values.
        attachmentUids.addAll(json.getStrings("attachmentUids"));
        types.addAll(json.getStrings("types"));
        expanded = json.getBoolean("expanded", false);
    }

    public ContentData(Feed feed, ContentRecord record) {
        super(feed, record);
    }

    /** A copy */
    public ContentData(ContentData copy) {
        // Copies through JSON with state, using copy.a_3 as the feed, so the copy gets its own
        // lists.
        this(copy.a_3, copy.toJSON(true));
    }

    @Override
    public JSONData toJSON(boolean withState) {
        JSONData json = super.toJSON(withState);
        json.set("title", title);
        json.set("content", content);
        json.set("author", author);
        json.set("contentUid", mapItemUid);
        json.set("location", location);
        json.set("attachmentUids", attachmentUids);
        json.set("types", types);
        // JSON written without state loses expanded, so reading it back gives false.
        if (withState)
            json.set("expanded", expanded);
        return json;
    }

    /** The author, when one is set, is who created the entry */
    @Override
    public String getCreatorUid() {
        // A set author takes precedence over the base creatorUid.
        return author != null ? author : creatorUid;
    }

    /** Group key of logs */
    @Override
    public String getSource() {
        return "user-log";
    }

    /** The log's text: callers set it as title (the log dialog) or as content (exports) */
    @Override
    public String getTitle() {
        // Only null falls back: with title "" and content "x" this gives "", while getLabel gives
        // "x".
        return title != null ? title : content;
    }

    /** Title, or the text when there is none */
    public String getLabel() {
        return title != null && !title.isEmpty() ? title : content;
    }

    public String getContent() {
        // The mirror of getTitle: text first, then title.
        return content != null ? content : title;
    }

    public String getDescription() {
        return title;
    }

    /** The map item the entry is about */
    public String getContentUid() {
        return mapItemUid;
    }

    public String getLocation() {
        return location;
    }

    public List<String> getAttachmentUids() {
        // Returns a copy, so callers cannot change the entry's list.
        return new ArrayList<>(attachmentUids);
    }

    /** The attachments' hashes: the log keeps them as attachmentUids */
    public List<String> getAttachmentHashes() {
        return new ArrayList<>(attachmentUids);
    }

    public List<String> getTypes() {
        return new ArrayList<>(types);
    }

    public void setTypes(List<String> types) {
        this.types.clear();
        // Clears and then adds, so the argument replaces the old types; it must not be null.
        this.types.addAll(types);
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    /** True when title, text and attachments are the same */
    public boolean hasSameContent(ContentData other) {
        // Objects.equals treats two nulls as equal; attachment order counts (List.equals), and
        // author, location and types are not compared.
        return other != null && Objects.equals(title, other.title)
                && Objects.equals(content, other.content)
                && attachmentUids.equals(other.attachmentUids);
    }

    /** True when the entry may be removed */
    public boolean isRemovable() {
        // An entry is removable exactly when this device uploaded it.
        return isUploadedBySelf();
    }
}
