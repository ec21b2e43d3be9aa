// Stand-in for the host map application (not part of the plug-in): north references.
package com.galdetix.coremap.maps.coords;

public enum NorthReference {
    TRUE(0), MAGNETIC(1), GRID(2);

    private final int value;

    NorthReference(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
