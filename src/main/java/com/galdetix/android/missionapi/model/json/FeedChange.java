/*
 * Models one change-log entry and finds the content it refers to only when asked. Entries built
 * from JSON or from a FeedChangeContent keep just the content UID and creator. The ChangeData
 * constructor keeps the content object itself. getContent returns that held object, or else looks
 * the content up through a_3 by UID. The title, icon, colour, download state and goTo all go
 * through getContent and fall back to something else when it yields null. Equality compares what
 * the entry records, not object identity.
 */
package com.galdetix.android.missionapi.model.json;

import android.graphics.drawable.Drawable;

import talvator.datasync.ChangeData;
import talvator.datasync.FeedChangeContent;

import java.util.Objects;

/**
 * One entry of a feed's change log: what was done (the change type), by whom and when, and the
 * content it refers to. Subclasses carry the details of each kind of change.
 */
public class FeedChange extends ChangeData {

    /**
     * The constant names are what toJSON writes and what the JSON constructor parses with valueOf,
     * so renaming a constant makes stored entries read back with a null type.
     */
    public enum ChangeType {
        CREATE_MISSION("Created"), DELETE_MISSION("Deleted"), ADD_CONTENT("Added"),
        REMOVE_CONTENT("Removed");

        /** Text shown for the change */
        public final String a;

        ChangeType(String text) {
            this.a = text;
        }
    }

    public ChangeType type;
    protected ChangeData content;

    public FeedChange(Feed feed) {
        super(feed);
    }

    public FeedChange(Feed feed, JSONData json) {
        super(feed, json, null);
        // A missing or unrecognised type leaves type null instead of failing the whole entry, and
        // isValid then depends on super.isValid() alone.
        String t = json.p("type", null);
        try {
            type = t != null ? ChangeType.valueOf(t) : null;
        } catch (IllegalArgumentException e) {
            type = null;
        }
    }

    /**
     * A change adding the content
     */
    public FeedChange(Feed feed, ChangeData content) {
        super(feed);
        this.content = content;
        this.type = ChangeType.ADD_CONTENT;
        if (content != null) {
            // The content's UID and creator are copied into this entry's own fields, so equals and
            // getTitle's last fallback have values even though getContentUid reads the held
            // content.
            this.uid = content.getUid();
            this.creatorUid = content.getCreatorUid();
        }
    }

    public FeedChange(Feed feed, FeedChangeContent fcc) {
        super(feed);
        this.type = fcc.type;
        this.creatorUid = fcc.creatorUid;
        this.uid = fcc.contentUid;
        setCreatedTime(fcc.timestamp);
    }

    @Override
    public JSONData toJSON(boolean withState) {
        JSONData json = super.toJSON(withState);
        // Writes name(), the same form valueOf reads back in the JSON constructor.
        json.set("type", type != null ? type.name() : null);
        return json;
    }

    /** Group key of changes */
    @Override
    public String getSource() {
        return "change-log";
    }

    public ChangeType getChangeType() {
        return type;
    }

    /**
     * The content the change refers to, null when not known; for the latest change to it, the
     * feed's own copy (with its local state, e.g. the downloaded file)
     */
    public ChangeData getContent() {
        // The lookup through a_3 runs only when no content object is held, a_3 is set and
        // a_3.changeLog.p(this) is true; otherwise the held field is returned, which may be null.
        if (content == null && a_3 != null && a_3.changeLog.p(this))
            return a_3.getContent(getContentUid());
        return content;
    }

    /** UID (or file hash) of the content the change refers to */
    public String getContentUid() {
        return content != null ? content.getUid() : uid;
    }

    public String getDetails() {
        return null;
    }

    public int getPriority() {
        return 0;
    }

    public boolean isContentChange() {
        return type == ChangeType.ADD_CONTENT || type == ChangeType.REMOVE_CONTENT;
    }

    public boolean download() {
        return false;
    }

    @Override
    public String getTitle() {
        ChangeData c = getContent();
        // For example, a CREATE_MISSION entry with no resolvable content takes a_3.getName(),
        // while an ADD_CONTENT entry whose content can't be found shows its raw uid.
        return c != null ? c.getTitle() : !isContentChange() && a_3 != null ? a_3.getName() : uid;
    }

    /** A change to the mission itself refers to no content UID */
    @Override
    public boolean isValid() {
        // A CREATE_MISSION or DELETE_MISSION entry is valid with a non-null type even when
        // super.isValid() is false; content changes must pass super's check.
        return super.isValid() || type != null && !isContentChange();
    }

    @Override
    public Drawable getIconDrawable() {
        ChangeData c = getContent();
        return c != null ? c.getIconDrawable() : null;
    }

    @Override
    public int getIconColor() {
        ChangeData c = getContent();
        return c != null ? c.getIconColor() : super.getIconColor();
    }

    @Override
    public boolean isDownloaded() {
        ChangeData c = getContent();
        // A change with no resolvable content counts as downloaded, so it is never reported as
        // waiting on a file.
        return c == null || c.isDownloaded();
    }

    @Override
    public boolean goTo(boolean select) {
        ChangeData c = getContent();
        return c != null && c.goTo(select);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        // The exact class check keeps a subclass entry from ever equalling a base FeedChange with
        // the same fields.
        if (!(o instanceof FeedChange) || o.getClass() != getClass())
            return false;
        FeedChange c = (FeedChange) o;
        return type == c.type && timestamp == c.timestamp
                && Objects.equals(getContentUid(), c.getContentUid())
                && Objects.equals(creatorUid, c.creatorUid);
    }

    @Override
    public int hashCode() {
        // creatorUid is left out of the hash; entries that are equal still hash alike because the
        // hashed fields are a subset of those compared.
        return Objects.hash(type, timestamp, getContentUid());
    }
}
