// Stand-in for the host map application (not part of the plug-in): the manifest of a data package (zip) and its XML form.
package com.galdetix.android.missionpackage.file;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class MissionPackageManifest implements Parcelable {

    /** Path of the manifest inside the zip. */
    static final String MANIFEST_ENTRY = "MANIFEST/manifest.xml";

    private final MissionPackageConfiguration configuration = new MissionPackageConfiguration();
    private final MissionPackageContents contents = new MissionPackageContents();
    private String path;

    public MissionPackageManifest(String name, String dir) {
        this(name, UUID.randomUUID().toString(), dir);
    }

    public MissionPackageManifest(String name, String uid, String dir) {
        configuration.setParameter(new NameValuePair("uid", uid));
        configuration.setParameter(new NameValuePair("name", name));
        this.path = new File(dir, name + ".zip").getAbsolutePath();
    }

    private MissionPackageManifest() {
    }

    public MissionPackageConfiguration getConfiguration() {
        return configuration;
    }

    public MissionPackageContents getContents() {
        return contents;
    }

    /** Zip file this package is written to. */
    public String getPath() {
        return path;
    }

    /**
     * Same as getPath in this stub; the host keeps a separate path recorded when the package was
     * last saved.
     */
    public String getLastSavedPath() {
        return path;
    }

    /** A package needs a uid, a name and at least one entry. */
    public boolean isValid() {
        return configuration.getParameterValue("uid") != null
                && configuration.getParameterValue("name") != null
                && !contents.getContents().isEmpty();
    }

    /** Adds a map item, stored as "uid/uid.cot"; false if it is already in. */
    public boolean addMapItem(String uid) {
        String entry = uid + "/" + uid + ".cot";
        if (find(entry) != null)
            return false;
        MissionPackageContent c = new MissionPackageContent(entry);
        c.setParameter(new NameValuePair("uid", uid));
        contents.getContents().add(c);
        return true;
    }

    /**
     * Adds a file, stored in a folder of its own; attachmentUid names the map item the file is
     * attached to (may be null). False if the file is already in.
     */
    public boolean addFile(File file, String attachmentUid) {
        String entry = Integer.toHexString(file.getAbsolutePath().hashCode()) + "/"
                + file.getName();
        if (find(entry) != null)
            return false;
        MissionPackageContent c = new MissionPackageContent(entry);
        c.setParameter(new NameValuePair("localpath", file.getAbsolutePath()));
        c.setParameter(new NameValuePair("name", file.getName()));
        if (attachmentUid != null)
            c.setParameter(new NameValuePair("uid", attachmentUid));
        contents.getContents().add(c);
        return true;
    }

    public List<MissionPackageContent> getMapItems() {
        List<MissionPackageContent> ret = new ArrayList<>();
        for (MissionPackageContent c : contents.getContents())
            if (c.isCoT())
                ret.add(c);
        return ret;
    }

    public List<MissionPackageContent> getFiles() {
        List<MissionPackageContent> ret = new ArrayList<>();
        for (MissionPackageContent c : contents.getContents())
            if (!c.isCoT())
                ret.add(c);
        return ret;
    }

    public String getUID() {
        return configuration.getParameterValue("uid");
    }

    private MissionPackageContent find(String zipEntry) {
        for (MissionPackageContent c : contents.getContents())
            if (c.zipEntry.equals(zipEntry))
                return c;
        return null;
    }

    public String toXml() {
        StringBuilder sb = new StringBuilder("<MissionPackageManifest version=\"2\">\n");
        sb.append("<Configuration>\n");
        appendParameters(sb, configuration.parameters);
        sb.append("</Configuration>\n<Contents>\n");
        for (MissionPackageContent c : contents.getContents()) {
            sb.append("<Content ignore=\"false\" zipEntry=\"").append(escape(c.zipEntry))
                    .append("\">\n");
            appendParameters(sb, c.parameters);
            sb.append("</Content>\n");
        }
        return sb.append("</Contents>\n</MissionPackageManifest>\n").toString();
    }

    /** Reads a manifest from its XML; path is the package file it came from. Null if unreadable. */
    public static MissionPackageManifest fromXml(String xml, String path) {
        if (xml == null)
            return null;
        MissionPackageManifest m = new MissionPackageManifest();
        m.path = path;
        try {
            XmlPullParser p = Xml.newPullParser();
            p.setInput(new StringReader(xml));
            MissionPackageContent content = null;
            for (int ev = p.getEventType(); ev != XmlPullParser.END_DOCUMENT; ev = p.next()) {
                if (ev == XmlPullParser.START_TAG && p.getName().equals("Content")) {
                    content = new MissionPackageContent(p.getAttributeValue(null, "zipEntry"));
                    m.contents.getContents().add(content);
                } else if (ev == XmlPullParser.END_TAG && p.getName().equals("Content")) {
                    content = null;
                } else if (ev == XmlPullParser.START_TAG && p.getName().equals("Parameter")) {
                    NameValuePair nvp = new NameValuePair(p.getAttributeValue(null, "name"),
                            p.getAttributeValue(null, "value"));
                    if (content != null)
                        content.setParameter(nvp);
                    else
                        m.configuration.setParameter(nvp);
                }
            }
        } catch (Exception e) {
            return null;
        }
        return m;
    }

    private static void appendParameters(StringBuilder sb, List<NameValuePair> params) {
        for (NameValuePair p : params)
            sb.append("<Parameter name=\"").append(escape(p.getName())).append("\" value=\"")
                    .append(escape(p.getValue())).append("\"/>\n");
    }

    private static String escape(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;")
                .replace(">", "&gt;").replace("\"", "&quot;");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(toXml());
        dest.writeString(path);
    }

    public static final Creator<MissionPackageManifest> CREATOR = new Creator<MissionPackageManifest>() {
        @Override
        public MissionPackageManifest createFromParcel(Parcel source) {
            return fromXml(source.readString(), source.readString());
        }

        @Override
        public MissionPackageManifest[] newArray(int size) {
            return new MissionPackageManifest[size];
        }
    };
}
