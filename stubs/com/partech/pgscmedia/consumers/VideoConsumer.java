// Stand-in for the native video library (not available here): receives decoded video frames.
package com.partech.pgscmedia.consumers;

import com.partech.pgscmedia.frameaccess.VideoFrameData;

public interface VideoConsumer {

    void mediaVideoFrame(VideoFrameData frame);
}
