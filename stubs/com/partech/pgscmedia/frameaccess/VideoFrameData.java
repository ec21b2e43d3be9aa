// Stand-in for the native video library (not available here): a decoded video frame.
package com.partech.pgscmedia.frameaccess;

public abstract class VideoFrameData {

    public abstract int getWidth();

    public abstract int getHeight();
}
