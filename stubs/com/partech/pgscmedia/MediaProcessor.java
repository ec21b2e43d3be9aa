// Stand-in for the native video library (not available here): a stream decoder; with no decoder here a source has no tracks, so no frames are delivered.
package com.partech.pgscmedia;

import com.partech.pgscmedia.consumers.StatusUpdateConsumer;
import com.partech.pgscmedia.consumers.VideoConsumer;

public class MediaProcessor {

    private final String source;

    public MediaProcessor(String source) {
        this.source = source;
    }

    /** A stream needing its network timeout and buffer time (ms), port offset and options. */
    public MediaProcessor(String source, int networkTimeout, int bufferTime, int portOffset,
            String options) {
        this(source);
    }

    public void setStatusUpdateConsumer(StatusUpdateConsumer consumer) {
    }

    /** The source's tracks: none, as nothing here decodes {@link #source}. */
    public MediaFormat[] getTrackInfo() {
        return new MediaFormat[0];
    }

    public void setVideoConsumer(int trackNum, VideoConsumer consumer) {
    }

    public void start() {
    }

    public void stop() {
    }

    public void destroy() {
    }
}
