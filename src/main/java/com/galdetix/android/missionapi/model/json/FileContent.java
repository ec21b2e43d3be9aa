/*
 * Models one file held in a feed. It can be built from stored JSON, from another content item,
 * from a ContentFeedChange or from an attachment. The fields are written back with toJSON. Local
 * state (path, imported, autoSync) is included only when state is asked for. The local path p
 * drives most queries. Download state, file kind and the host handler all inspect the file at p
 * when it is set, and fall back to the name's extension or report nothing when it is not.
 * Importing goes through the handler returned by getContentHandler, so it needs a local copy
 * first.
 */
package com.galdetix.android.missionapi.model.json;

import atak.core.fb;

import com.galdetix.android.data.h;
import com.galdetix.android.data.j;
import com.galdetix.android.filesystem.ResourceFile;
import com.galdetix.coremap.filesystem.FileSystemUtils;

import talvator.datasync.ChangeData;
import talvator.datasync.ContentAttachment;
import talvator.datasync.ContentFeedChange;
import talvator.datasync.ContentResource;
import talvator.datasync.FileTypeUtils;
import talvator.datasync.VisibleItem;

import java.io.File;
import java.util.Locale;

/**
 * A file held in a feed: its hash, name, type and size on the server, the local copy once
 * downloaded, and the map item or log it is attached to.
 */
public class FileContent extends VisibleItem {

    public String name, hash, contentType, mimeType, parentUid;
    public long size;
    /** Local file path */
    public String p;
    private boolean imported, autoSync = true;

    public FileContent(Feed feed) {
        super(feed);
    }

    public FileContent(Feed feed, JSONData json) {
        super(feed, json);
        name = json.p("name", null);
        hash = json.p("hash", null);
        contentType = json.p("contentType", null);
        mimeType = json.p("mimeType", null);
        parentUid = json.p("parentUid", null);
        size = json.getLong("size");
        p = json.p("localPath", null);
        // Missing keys fall back to not imported and to automatic download.
        imported = json.getBoolean("imported", false);
        autoSync = json.getBoolean("autoSync", true);
        // A file stored without a UID is identified by its hash.
        if (uid == null)
            uid = hash;
    }

    /** The file another content item refers to */
    public FileContent(Feed feed, ChangeData content) {
        // The content is serialised with its state and read back, so the local path and flags
        // carry over whenever the other item writes them.
        this(feed, content.toJSON(true));
    }

    /** The file a content change refers to */
    public FileContent(ContentFeedChange change) {
        super(change.getFeed());
        o0(change);
    }

    public FileContent(Feed feed, ContentAttachment attachment) {
        super(feed, attachment);
        uid = attachment.attachmentUid;
        p = attachment.localPath;
        // The display name is taken from the last part of the local path, e.g.
        // "/sdcard/a/report.pdf" gives "report.pdf".
        if (p != null)
            name = new File(p).getName();
    }

    @Override
    public JSONData toJSON(boolean withState) {
        JSONData json = super.toJSON(withState);
        json.set("name", name);
        json.set("hash", hash);
        json.set("contentType", contentType);
        json.set("mimeType", mimeType);
        json.set("parentUid", parentUid);
        json.set("size", size);
        // Local path and flags stay off the wire when withState is false, so another device never
        // receives this device's path.
        if (withState) {
            json.set("localPath", p);
            json.set("imported", imported);
            json.set("autoSync", autoSync);
        }
        return json;
    }

    /** Take the file's details from a content change */
    public void o0(ContentFeedChange change) {
        ContentResource res = change.contentResource;
        // The resource UID wins, and the hash stands in when the server sent none, matching the
        // JSON constructor's fallback.
        uid = res.uid != null ? res.uid : res.hash;
        name = res.name;
        hash = res.hash;
        mimeType = res.mimeType;
        size = res.size;
        creatorUid = res.submitter;
        timestamp = change.getTimestamp();
        setRemote(change.isRemote());
    }

    /** The server resource describing the file */
    public ContentResource U() {
        return new ContentResource(this);
    }

    /* ---- File ---- */

    @Override
    public String getHash() {
        return hash;
    }

    public boolean hasHash() {
        return !FileSystemUtils.isEmpty(hash);
    }

    public String getFileName() {
        return name;
    }

    public String getContentType() {
        return contentType;
    }

    @Override
    public long getSize() {
        return size;
    }

    /** UID of the content the file stands for: the UID it was published under, else its hash */
    public String getContentUid() {
        return uid != null ? uid : hash;
    }

    public String getFilePath() {
        return p;
    }

    /** Set the local file path */
    public void m0(String path) {
        p = path;
    }

    public File getLocalFile() {
        return p != null ? new File(p) : null;
    }

    public void setLocalFile(File file) {
        p = file != null ? file.getAbsolutePath() : null;
        // Name and size are filled from the file only when no name is known yet, so server
        // metadata is never overwritten by the local copy.
        if (file != null && name == null) {
            name = file.getName();
            size = file.length();
        }
    }

    /** UID of the map item or log the file is attached to */
    public String S() {
        return parentUid;
    }

    /** Attach the file to a map item or log */
    public void addUid(String uid) {
        parentUid = uid;
    }

    public boolean isAttachment() {
        return parentUid != null;
    }

    @Override
    public boolean isDownloaded() {
        return FileSystemUtils.isFile(getLocalFile());
    }

    /** Delete the local copy */
    @Override
    public boolean deleteLocalContent() {
        File f = getLocalFile();
        // Succeeds when there is no path, the file is already gone or the delete works. The path
        // is cleared only then, so a failed delete keeps pointing at the file that remains.
        boolean ret = f == null || !f.exists() || f.delete();
        if (ret)
            p = null;
        return ret;
    }

    /** True while an upload of the file is pending */
    public boolean F() {
        return false;
    }

    /**
     * Tell the user something about the file; the plug-in's files show a dialog
     */
    protected void n0(int title, int msg, Object... args) {
    }

    /* ---- Type ---- */

    /** File type information from the name */
    public ResourceFile.a Y() {
        return ResourceFile.a(name != null ? name : p);
    }

    private String mime() {
        return mimeType != null ? mimeType.toLowerCase(Locale.US) : "";
    }

    private String ext() {
        String e = FileTypeUtils.getFileExtension(name != null ? name : p);
        return e != null ? e : "";
    }

    /** Group key: "image/" or "file/" and the extension */
    @Override
    public String getSource() {
        // For example, mime type "image/png" with extension "png" gives "image/png". A file with
        // no extension gives "file/unknown" unless its mime type marks it as an image.
        return (isImage() ? "image/" : "file/")
                + (ext().isEmpty() ? "unknown" : ext().toLowerCase(Locale.US));
    }

    public boolean isImage() {
        // The mime type is lowercased before the prefix test. The extension is matched as
        // returned, against whole lowercase names only, so "jpeg" and "jpg" match but "jpg2" does
        // not.
        return mime().startsWith("image/")
                || ext().matches("jpe?g|png|gif|bmp|webp");
    }

    public boolean isVideo() {
        return mime().startsWith("video/") || ext().matches("mp4|mpe?g|avi|mov|ts|mkv");
    }

    public boolean isTextFile() {
        return mime().startsWith("text/") || ext().matches("txt|csv|log|md");
    }

    /** Imagery: georeferenced rasters */
    public boolean isImagery() {
        File f = getLocalFile();
        // With a local copy the file itself is inspected. Without one only the extension decides.
        return f != null ? FileTypeUtils.isRasterFile(f)
                : ext().matches("tiff?|ntf|nitf|sid|kmz");
    }

    public boolean isOverlayFile() {
        File f = getLocalFile();
        return f != null ? FileTypeUtils.isVectorFile(f) : ext().matches("kml|shp|gpx|geojson");
    }

    public boolean isMapDataFile() {
        File f = getLocalFile();
        // Always false until a local copy exists, since there is no extension fallback here.
        return f != null && (FileTypeUtils.isElevationFile(f) || FileTypeUtils.isMissionFile(f));
    }

    /** True when the name has an extension */
    public boolean h0() {
        // The dot must come after the first character, so "notes.txt" counts but ".hidden" and
        // "README" do not.
        return name != null && name.lastIndexOf('.') > 0;
    }

    public boolean isPublishable() {
        return hasHash() || isDownloaded();
    }

    /** True when the file may not leave the device in an export */
    public boolean isExportRestricted() {
        return a_3 != null && a_3.restricted;
    }

    /* ---- Import ---- */

    /** The host's handler for the local file, null when there is none */
    public h getContentHandler() {
        File f = getLocalFile();
        // Returns null unless p names an existing file, so the lookup j.b().a(f) is never called
        // for an absent download.
        return FileSystemUtils.isFile(f) ? j.b().a(f) : null;
    }

    /** No handler on this device shows the file: not downloaded, or no tool takes its type */
    @Override
    public boolean isMissing() {
        // A file that has not been downloaded always reports missing, because getContentHandler
        // returns null without a local file.
        return getContentHandler() == null;
    }

    @Override
    public h getDelegate() {
        return getContentHandler();
    }

    /** The tags go to the host's handler of the file, and stay with the file for reading */
    @Override
    public void setHashtags(fb tags) {
        super.setHashtags(tags);
        // The local set is cleared and refilled after super runs, so it holds exactly the given
        // tags; null leaves it empty.
        hashtags.clear();
        if (tags != null)
            hashtags.addAll(tags);
    }

    public boolean isImported() {
        return imported;
    }

    public void setImported(boolean imported) {
        this.imported = imported;
        // The handler imports only when the flag is set to true and a handler exists. Setting
        // false just clears the flag and does nothing to content already imported.
        h handler = imported ? getContentHandler() : null;
        if (handler != null)
            handler.importContent();
    }

    public boolean needsImport() {
        // True only for a downloaded file that has a handler and is not yet marked imported.
        return !imported && getContentHandler() != null;
    }

    /** Download automatically when the feed syncs */
    public boolean e0() {
        return autoSync;
    }

    @Override
    public String getTitle() {
        // The server or file name is shown when known; otherwise super's title is used.
        return name != null ? name : super.getTitle();
    }
}
