// Stand-in for the host map application (not part of the plug-in): a named parameter of a data package manifest.
package com.galdetix.android.missionpackage.file;

public class NameValuePair {

    private final String name;
    private final String value;

    public NameValuePair(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
