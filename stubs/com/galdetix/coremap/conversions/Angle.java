// Stand-in for the host map application (not part of the plug-in): angle units.
package com.galdetix.coremap.conversions;

public enum Angle {
    DEGREE(0), MIL(1), RADIAN(2);

    private final int value;

    Angle(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
