// Stand-in for the host map application (not part of the plug-in): coordinate display formats.
package com.galdetix.coremap.conversions;

public enum CoordinateFormat {
    MGRS, DD, DM, DMS;

    /** The format of that name, or null. */
    public static CoordinateFormat find(String name) {
        for (CoordinateFormat f : values())
            if (f.name().equals(name))
                return f;
        return null;
    }
}
