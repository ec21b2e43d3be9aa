// Stand-in for the native video library (not available here): a video track's format.
package com.partech.pgscmedia;

public class VideoMediaFormat extends MediaFormat {

    public enum PixelFormat {
        PIXELS_RGB_PACKED
    }
}
