// Stand-in for the host map application (not part of the plug-in): compass directions.
package com.galdetix.coremap.maps.coords;

public enum DirectionType {
    N, NNE, NE, ENE, E, ESE, SE, SSE, S, SSW, SW, WSW, W, WNW, NW, NNW;

    /** The compass point nearest to a bearing in degrees. */
    public static DirectionType getDirection(float bearing) {
        double b = ((bearing % 360d) + 360d) % 360d;
        return values()[(int) Math.round(b / 22.5d) % 16];
    }

    public String getAbbreviation() {
        return name();
    }
}
