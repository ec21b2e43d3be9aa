// Stand-in for the native video library (not available here): converts video frames to packed pixels (needs the native decoder, so it converts nothing here).
package com.partech.pgscmedia.frameaccess;

import com.partech.pgscmedia.VideoMediaFormat;

public class VideoFrameConverter {

    private int width, height;

    public VideoFrameConverter(VideoMediaFormat format, VideoMediaFormat.PixelFormat pixelFormat) {
    }

    public void setScaleForAspect(boolean keepAspect) {
    }

    public void setScaleOutputSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getScaleOutputWidth() {
        return width;
    }

    public int getScaleOutputHeight() {
        return height;
    }

    public void convert(VideoFrameData frame) {
        throw new UnsupportedOperationException("no native video decoder");
    }

    public Object getOutputArray() {
        return null;
    }

    public int[] getOutputOffsets() {
        return new int[] {0};
    }

    public int[] getOutputStrides() {
        return new int[] {width};
    }
}
