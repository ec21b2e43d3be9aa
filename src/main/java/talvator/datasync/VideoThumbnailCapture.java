/*
 * Captures one frame from each queued video connection and saves it as a 600x300 PNG thumbnail in
 * the cache. A worker thread started by the constructor polls every 500 ms; when no capture is
 * active, it takes a pending connection and starts a MediaProcessor for it. The first frame, end
 * of stream, a fatal error or a failed start each lead to releaseCapture. That method stops the
 * processor on its own thread, writes the thumbnail or a black failure image, removes the
 * connection from the queue and triggers a notify. pendingConnections is guarded by its own lock,
 * and a non-null currentEntry marks the capture in progress.
 */
package talvator.datasync;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;

import atak.core.akb;

import com.galdetix.coremap.filesystem.FileSystemUtils;
import com.galdetix.coremap.log.Log;
import com.partech.pgscmedia.MediaException;
import com.partech.pgscmedia.MediaFormat;
import com.partech.pgscmedia.MediaProcessor;
import com.partech.pgscmedia.VideoMediaFormat;
import com.partech.pgscmedia.consumers.StatusUpdateConsumer;
import com.partech.pgscmedia.consumers.VideoConsumer;
import com.partech.pgscmedia.frameaccess.NativeIntArray;
import com.partech.pgscmedia.frameaccess.VideoFrameConverter;
import com.partech.pgscmedia.frameaccess.VideoFrameData;

import com.galdetix.android.datasync.plugin.R;

import gov.tak.api.video.ConnectionEntry;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class VideoThumbnailCapture implements Runnable,
        VideoConsumer,
        StatusUpdateConsumer,
        akb {

    private static final String LOG_TAG = "VideoStreamCaptureTool";
    private static final int POLL_INTERVAL_MS = 500;
    /**
     * Replaced by getInstance once disposed, so a new worker thread starts after dispose.
     */
    private static VideoThumbnailCapture instance;

    /**
     * Volatile because dispose sets it on another thread while the worker loop reads it.
     */
    private volatile boolean stopRequested;

    private MediaProcessor mediaProcessor;
    private VideoFrameConverter frameConverter;
    private ConnectionEntry currentEntry;
    private Bitmap thumbnailBitmap;
    /**
     * Keyed by the connection's v() value; the same key also names the thumbnail file.
     */
    private final Map<String, ConnectionEntry> pendingConnections = new HashMap<>();

    private VideoThumbnailCapture() {
        new Thread(this, LOG_TAG).start();
    }

    /**
     * Sets currentEntry before anything can fail, so the worker won't start another capture until
     * releaseCapture clears it. Returns false for a null entry, for connection types not listed
     * below, or when there are no tracks. The first track is used as the video track.
     */
    private boolean startCapture(ConnectionEntry ce) throws MediaException {
        this.currentEntry = ce;
        this.mediaProcessor = null;

        if (ce == null)
            return false;

        String connection = ConnectionEntry.w(ce);
        // Type S also passes ce.l() and ce.h() to the processor. Any other type leaves the
        // processor null and the method returns false.
        switch (ce.r()) {
            case Q:
            case Z:
            case Y:
            case T:
            case U:
            case W:
            case V:
                this.mediaProcessor = new MediaProcessor(connection);
                break;
            case S:
                this.mediaProcessor = new MediaProcessor(connection, ce.l(),
                        ce.h(), 0, null);
                break;
        }
        if (this.mediaProcessor == null)
            return false;

        this.mediaProcessor.setStatusUpdateConsumer(this);
        MediaFormat[] mediaFormats = this.mediaProcessor.getTrackInfo();
        if (FileSystemUtils.isEmpty(mediaFormats))
            return false;

        VideoMediaFormat formatVideo = (VideoMediaFormat) mediaFormats[0];

        this.frameConverter = new VideoFrameConverter(formatVideo,
                VideoMediaFormat.PixelFormat.PIXELS_RGB_PACKED);
        this.frameConverter.setScaleForAspect(false);

        this.mediaProcessor.setVideoConsumer(
                formatVideo.trackNum, this);
        this.mediaProcessor.start();

        return true;
    }

    public static VideoThumbnailCapture getInstance() {
        if (instance == null || instance.stopRequested)
            instance = new VideoThumbnailCapture();
        return instance;
    }

    private void releaseCapture() {
        if (this.mediaProcessor != null) {
            // Copied to a local so the field can be cleared at once while stop and destroy run on
            // a separate thread.
            final MediaProcessor proc = this.mediaProcessor;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    proc.stop();
                    proc.destroy();
                }
            }, LOG_TAG + " Video Reaper").start();
            this.mediaProcessor = null;
        }
        // Runs only while a capture is active, so repeated calls after the first do nothing more.
        if (this.currentEntry != null) {
            File outFile = FileStore.getCaptureFileForUid(
                    this.currentEntry.v(), CachePaths.CACHE_DIR);
            FileOutputStream fos = null;
            try {
                File dir = outFile.getParentFile();
                if (!dir.exists() && !dir.mkdirs())
                    throw new IOException("Could not create " + dir);

                fos = new FileOutputStream(outFile);
                // No frame was captured, so a black image with the failure label is written
                // instead; a thumbnail file is produced either way.
                if (this.thumbnailBitmap == null) {
                    this.thumbnailBitmap = Bitmap.createBitmap(600, 300,
                            Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(this.thumbnailBitmap);
                    canvas.drawColor(Color.BLACK);

                    CachePaths.drawLabel(canvas,
                            DataSyncUtils.getLocalizedString(R.string.failed_connect_video_stream),
                            14f, new PointF(
                                    canvas.getWidth() / 2f,
                                    canvas.getHeight()), 20);
                }
                this.thumbnailBitmap.compress(Bitmap.CompressFormat.PNG,
                        100, fos);
            } catch (Exception e) {
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (Exception ignored) {
                    }
                }
            }

            // The entry is removed only after the file is written, so isCapturing stays true until
            // then.
            synchronized (pendingConnections) {
                pendingConnections.remove(this.currentEntry.v());
            }

            // Clearing currentEntry lets the worker loop pick the next pending connection.
            this.currentEntry = null;
            this.thumbnailBitmap = null;
            DataSyncUtils.triggerNotify();
        }
    }

    public boolean isCapturing(ConnectionEntry ce) {
        if (ce == null)
            return false;

        synchronized (pendingConnections) {
            return pendingConnections.containsKey(ce.v());
        }
    }

    public void addConnection(ConnectionEntry ce) {
        if (ce == null)
            return;

        synchronized (pendingConnections) {
            // The first entry added for a key is kept, and later ones with the same v() are
            // ignored.
            if (!pendingConnections.containsKey(ce.v()))
                pendingConnections.put(ce.v(), ce);
        }
    }

    @Override
    public void dispose() {
        // Only sets the flag; the worker loop exits after its current sleep, and any capture in
        // progress is not released here.
        this.stopRequested = true;
    }

    @Override
    public void mediaEOF() {
        this.releaseCapture();
    }

    @Override
    public void mediaFatalError(String arg0) {
        this.releaseCapture();
    }

    @Override
    public void mediaStreamExtentsUpdate(long arg0, long arg1) {
    }

    @Override
    public void mediaVideoFrame(VideoFrameData frameData) {
        try {
            // Fits the frame inside 600x300 and keeps its aspect ratio. A 1920x1080 frame (aspect
            // 1.78, below 2) gives 533x300, and a 1000x400 frame (2.5) gives 600x240.
            final double aspect = ((double) frameData.getWidth())
                    / frameData.getHeight();
            final double aspectTarget = 600d / 300d;
            int tx, ty;
            if (aspect > aspectTarget) {
                ty = (int) (600 / aspect);
                tx = 600;
            } else {
                tx = (int) (300 * aspect);
                ty = 300;
            }

            this.frameConverter.setScaleOutputSize(tx, ty);
            this.frameConverter.convert(frameData);

            NativeIntArray intArray = (NativeIntArray) frameConverter
                    .getOutputArray();

            Bitmap mBuffer = Bitmap.createBitmap(intArray.intArray,
                    intArray.offset + frameConverter.getOutputOffsets()[0],
                    frameConverter.getOutputStrides()[0],
                    frameConverter.getScaleOutputWidth(),
                    frameConverter.getScaleOutputHeight(),
                    Bitmap.Config.ARGB_8888);

            this.thumbnailBitmap = Bitmap.createBitmap(600, 300, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(this.thumbnailBitmap);
            // Centres the scaled frame; for 533x300 the left offset is 33.5 and the top offset is
            // 0.
            canvas.drawBitmap(mBuffer, (600 - tx) / 2f, (300 - ty) / 2f, new Paint());
            CachePaths.drawTimestamp(canvas);

        } catch (Exception ignored) {
        }
        // Ends the capture after the first frame whether or not it converted. If a failure happens
        // before the thumbnail bitmap is created, it stays null, and the failure image is written.
        this.releaseCapture();
    }

    @Override
    public void run() {
        while (!stopRequested) {
            // Takes new work only when no capture is active.
            if (currentEntry == null) {
                ConnectionEntry ce = null;
                synchronized (pendingConnections) {
                    if (!pendingConnections.isEmpty()) {
                        // HashMap iteration order decides which pending connection goes next, not
                        // the order they were added.
                        Map.Entry<String, ConnectionEntry> e =
                                pendingConnections.entrySet().iterator().next();
                        ce = e.getValue();
                    }
                }

                try {
                    // When the start fails, releasing writes the failure image and dequeues the
                    // entry. On success the media callbacks finish the capture.
                    if (ce != null && !startCapture(ce))
                        releaseCapture();
                } catch (Exception e) {
                    // currentEntry was already set by startCapture, so the log names the
                    // connection that failed.
                    Log.e(LOG_TAG, "Failed to capture thumbnail: " +
                            currentEntry, e);
                    releaseCapture();
                }
            }

            try {
                Thread.sleep(POLL_INTERVAL_MS);
            } catch (Exception ignored) {
            }
        }
    }

}
