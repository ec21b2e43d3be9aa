// Stand-in for the host map application (not part of the plug-in): a data package file sent or received by the host.
package com.galdetix.android.filesharing.android.service;

import java.io.File;

public class AndroidFileInfo {

    private final File file;
    private final String sha256;
    private final String manifestXml;

    public AndroidFileInfo(File file, String sha256, String manifestXml) {
        this.file = file;
        this.sha256 = sha256;
        this.manifestXml = manifestXml;
    }

    /** File name. */
    public String b() {
        return file.getName();
    }

    public File c() {
        return file;
    }

    public String e() {
        return sha256;
    }

    /** Size in bytes. */
    public long g() {
        return file.length();
    }

    /** Manifest of the package, as XML. */
    public String m() {
        return manifestXml;
    }
}
