// Stand-in for the host map application (not part of the plug-in): a bounding box.
package com.galdetix.map.layer.feature.geometry;

public class Envelope {

    public double minX, minY, maxX, maxY;
}
