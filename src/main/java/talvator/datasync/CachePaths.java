package talvator.datasync;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;

import atak.core.akb;
import atak.core.mq;
import atak.core.uc;
import atak.core.vl;

import com.galdetix.android.datasync.DataSyncMapComponent;
import com.galdetix.android.datasync.plugin.R;
import com.galdetix.android.filesystem.ResourceFile;
import com.galdetix.android.imagecapture.TextRect;
import com.galdetix.android.maps.MapView;
import com.galdetix.android.util.am;
import com.galdetix.coremap.filesystem.FileSystemUtils;
import com.galdetix.coremap.locale.LocaleUtil;
import com.galdetix.coremap.log.Log;
import com.galdetix.coremap.maps.time.CoordinatedTime;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.sanselan.formats.tiff.TiffImageMetadata;
import org.apache.sanselan.formats.tiff.constants.TiffConstants;

public class CachePaths implements akb {

    private static final String LOG_TAG = "ImageCache";

    public static final String THUMBNAIL_EXTENSION = "png";

    /**
     * Cache directory containing metadata and thumbnails
     */
    public static final File CACHE_DIR = FileSystemUtils.getItem(DataSyncMapComponent.DATASYNC_DIR
            + File.separator + ".timelinecache");

    /**
     * Reference tracker for files in the cache directory
     */
    private static final com.galdetix.android.util.s fileRefs = new com.galdetix.android.util.s(CACHE_DIR);

    final MapView mapView;
    private final ExecutorService loadPool, savePool;
    private final ThumbnailFactory thumbnailFactory;
    private boolean cleanupStarted;
    private boolean disposed = false;

    /**
     * Create the thumbnail cache
     *
     * @param mapView Map view
     */
    public CachePaths(MapView mapView) {
        this.mapView = mapView;
        // Separate pools keep saves from queueing behind loads. Each pool is limited to two
        // threads.
        this.loadPool = Executors.newFixedThreadPool(2,
                new LowPriorityThreadFactory("DSCacheLoadPool"));
        this.savePool = Executors.newFixedThreadPool(2,
                new LowPriorityThreadFactory("DSCacheSavePool"));
        this.thumbnailFactory = new ThumbnailFactory();
    }

    public ThumbnailFactory getThumbnailFactory() {
        return thumbnailFactory;
    }

    public Executor getLoadExecutor() {
        return loadPool;
    }

    public Executor getSaveExecutor() {
        return savePool;
    }

    public boolean submitRequest(ThumbnailRequest req) {
        return loadThumbnailIfStale(req, thumbnailFactory);
    }

    public boolean loadThumbnailIfStale(ThumbnailRequest req,
                                        ThumbnailFactory f) {
        File file = req.getSourceFile();
        // Returns true only when a thumbnail task was queued. Returns false after dispose, for a
        // null file, or when the cache is current.
        if (disposed || file == null)
            return false;

        // Check if we need to generate (or re-generate) the thumbnail
        // based on the last modified time of the source file
        long modified = file.lastModified();
        // Any difference triggers a reload, older or newer. A missing source file reports 0, so it
        // is reloaded only if the cached timestamp is non-zero.
        long cached = req.getCachedTimestamp();
        if (modified != cached) {
            Log.d(LOG_TAG, "Loading thumbnail for " + file
                    + " | " + modified + " != " + cached);

            // Generate thumbnail
            Runnable r = new ThumbnailTask(this, file, f, req);
            getLoadExecutor().execute(r);
            return true;
        }

        return false;
    }

    /**
     * Get a file pointing to the cached file by name
     *
     * @param hash Hashed filename
     * @param ext  File extension
     * @return File object
     */
    public static File getCacheFileByName(String hash, String ext) {
        return new File(CACHE_DIR, hash + "." + ext);
    }

    /**
     * Get the cached thumbnail file for a given source file
     *
     * @param f   Source file
     * @param ext Extension with no leading "." (png, jpg)
     * @return File pointing to where the thumbnail lives or should live
     */
    public static File getThumbnailFile(File f, String ext) {
        return buildCacheFile(f, CACHE_DIR, ext);
    }

    /**
     * Given a source file and cache parentDir, return a file to the cached resource
     *
     * @param f      Source file
     * @param parent Parent directory
     * @param ext    Extension with no leading "." (png, jpg)
     * @return File pointing to where the cache file lives or should live
     */
    private static File buildCacheFile(File f, File parent, String ext) {
        String name = vl.a(f);
        return new File(parent, name + "." + ext);
    }

    private static Bitmap createVideoThumbnail(File video, boolean drawLabel) {
        MediaMetadataRetriever r = new MediaMetadataRetriever();
        Bitmap original = null;
        String durStr = null;
        int dur = 0;
        try  {
            r.setDataSource(video.getAbsolutePath());

            // A negative time asks the retriever for any representative frame rather than a
            // specific timestamp.
            original = r.getFrameAtTime(-1);
            // Scales to the 600x300 thumbnail size. The unscaled frame is recycled.
            original = ThumbnailUtils.extractThumbnail(original, 600, 300,
                    ThumbnailUtils.OPTIONS_RECYCLE_INPUT);

            durStr = r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        } catch (Exception e) {
            Log.w(LOG_TAG, "Failed to create video thumbnail", e);
        } finally {
            try {
                // A failed release is ignored so it cannot discard a thumbnail that was already
                // extracted.
                r.release();
            } catch (IOException | RuntimeException ignore) {
            }
        }

        if (original != null && drawLabel) {
            Canvas canvas = new Canvas(original);
            // Missing or unparsable duration gives 0, so no label is drawn.
            dur = DataSyncUtils.parseIntOrDefault(durStr, 0);
            if (dur > 0) {
                String durLabel = DataSyncUtils.formatDuration(dur);
                // Bottom (4) | right (32) alignment
                drawLabel(canvas, durLabel, 18f,
                        new PointF(original.getWidth(), original.getHeight()),
                        36);
            }
        }
        return original;
    }

    private TiffImageMetadata readExifMetadata(File f) {
        return com.galdetix.android.image.a.b(f);
    }

    static class ThumbnailFactory implements com.galdetix.android.image.i.a<File> {
        private ThumbnailFactory() {
        }

        @Override
        public Bitmap a(File src) {

            String ext = FileSystemUtils.getExtension(src, false, false);
            Bitmap original;

            // Video thumbnail
            if (uc.b.contains(ext))
                original = createVideoThumbnail(src, true);

            else if (com.galdetix.android.image.g.b
                    .accept(null, src.getName()))
                original = com.galdetix.android.image.g.a(src,
                        90000);

            else if (ext.equalsIgnoreCase(ResourceFile.a.e.aa)
                    || ext.equalsIgnoreCase(ResourceFile.a.f.aa))
                return new com.galdetix.android.imagecapture.j(src, 1024, 1024)
                        .b(600, 300);

            else {
                // To save on memory we sample down the image to the smallest size ASAP

                String path = src.getAbsolutePath();
                BitmapFactory.Options o = new BitmapFactory.Options();
                o.inPreferredConfig = Bitmap.Config.RGB_565;
                o.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(path, o);
                o.inJustDecodeBounds = false;

                // Sampling applies only when both sides exceed 300. The shift is truncated to an
                // int before use.
                if (o.outWidth > 300 && o.outHeight > 300) {
                    int shortSide = Math.min(o.outWidth, o.outHeight);
                    int retSize = 1 << (int) (mq.b((double) shortSide)
                            - mq.b(300.0));
                    o.inSampleSize = retSize;
                }

                original = BitmapFactory.decodeFile(path, o);
            }

            // Fix orientation
            TiffImageMetadata metadata = com.galdetix.android.image.a.b(src);
            int orientation = metadata != null ? com.galdetix.android.image.a.a(
                    metadata, TiffConstants.EXIF_TAG_ORIENTATION, 0) : 0;
            // Only an unrotated bitmap already exactly 600x300 is returned untouched. Everything
            // else is cropped or scaled to 600x300, and the orientation is passed on with it.
            if (original != null && orientation == 0
                    && original.getWidth() == 600 && original
                    .getHeight() == 300) {
                return original;
            } else
                return com.galdetix.android.image.i.a(
                        ThumbnailUtils.extractThumbnail(original, 600, 300,
                                ThumbnailUtils.OPTIONS_RECYCLE_INPUT),
                        orientation);
        }
    }

    /**
     * Load or create (if not cached) a thumbnail for a particular file
     * Note: This work is done OFF the main thread
     *
     * @param f   Source file to get thumbnail
     * @param tnf Thumbnail factory interface
     * @return Thumbnail (cached or generated on the fly)
     */
    final Bitmap loadOrCreateThumbnail(final File f, com.galdetix.android.image.i.a<File> tnf) {

        // The cache cleanup thread starts once per instance, on the first load. The lock stops
        // concurrent loads from starting it twice.
        synchronized (this) {
            if (!cleanupStarted) {
                Thread clean = new Thread(new Runnable() {
                    private static final long MAX_AGE_MS = 604800000L; // 7 days

                    @Override
                    public void run() {
                        fileRefs.a(MAX_AGE_MS);
                    }
                });
                clean.setName("DSCleanCache");
                clean.start();
                cleanupStarted = true;
            }
        }

        final File f2 = buildCacheFile(f, CACHE_DIR, THUMBNAIL_EXTENSION);

        // With no reference there is no cached read and no generation; the caller gets null.
        am.a ref = fileRefs.c(f2);
        if (ref == null)
            return null;

        Bitmap retval = null;
        try {
            if (f2.exists()) {
                // Check if bitmap exists
                // There may have been an error creating it the last time
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.RGB_565;
                retval = BitmapFactory.decodeFile(f2.getAbsolutePath(),
                        options);

                // Failed to load - delete thumbnail
                if (retval == null)
                    FileSystemUtils.delete(f2);
            }

            if (retval == null) {
                Log.d(LOG_TAG, "createThumbnail(" + f + ")");
                retval = tnf.a(f);
                if (retval != null && !retval.isRecycled()) {
                    final Canvas c = new Canvas();

                    // The pixels are copied on this thread so the save task works on its own
                    // bitmap, while retval goes back to the caller.
                    final Bitmap copy = Bitmap.createBitmap(retval.getWidth(),
                            retval.getHeight(), retval.getConfig());

                    // Saving the bitmap from a different thread might result in
                    // "canvas: trying to draw too large(5529600bytes)" errors
                    c.setBitmap(copy);
                    c.drawBitmap(retval, 0, 0, null);
                    c.setBitmap(null);

                    // After dispose nothing is saved, and the finally block releases the reference
                    // instead.
                    if (!disposed) {
                        final am.a finalRef = ref;
                        getSaveExecutor().execute(new Runnable() {
                            @Override
                            public void run() {
                                // The PNG is written to a ".tmp" sibling and then renamed. A
                                // reader checking f2.exists() therefore never decodes a
                                // half-written thumbnail.
                                File temp = new File(f2.getAbsolutePath() + ".tmp");
                                saveThumbnail2(copy, readExifMetadata(f), temp);

                                // Rename to remove ".tmp"
                                if (f2.exists())
                                    FileSystemUtils.delete(f2);
                                if (!temp.renameTo(f2))
                                    Log.w(LOG_TAG, "Failed to rename thumbnail "
                                            + f2);

                                fileRefs.a(finalRef);
                            }
                        });
                        // The save task releases the reference
                        ref = null;
                    }
                }
            }

            return retval;
        } catch (Exception e) {
            // Failed to load or create - delete thumbnail
            if (f2.exists())
                FileSystemUtils.delete(f2);
            return retval;
        } finally {
            // This releases the reference on every path except when the save task has taken it
            // over.
            if (ref != null)
                fileRefs.a(ref);
        }
    }

    /**
     * Invalidate the cached thumbnail if it exists
     *
     * @param f Source file
     */
    public static void invalidateThumbnail(File f) {
        File thumb = getThumbnailFile(f, THUMBNAIL_EXTENSION);
        // The ".tmp" file is also removed so an in-flight save cannot leave a stale thumbnail
        // behind.
        if (FileSystemUtils.isFile(thumb)) {
            Log.d(LOG_TAG, "invalidate");
            FileSystemUtils.delete(thumb);
        }

        // Delete tmp thumbnail in case it's still copying
        File tmp = new File(thumb.getAbsolutePath() + ".tmp");
        if (FileSystemUtils.isFile(tmp))
            FileSystemUtils.delete(tmp);
    }

    public static void drawLabel(Canvas c, String label, float sizePx,
                                 PointF offset, int gravity) {
        // The same value is used as text height, padding on the aligned side, and corner radius.
        float textHeight = 5.333332f, textBuffer = 5.333332f;

        int bgColor = DataSyncUtils.pluginContext.getResources().getColor(
                R.color.timeline_background);

        // Draw label
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        // Text size is scaled by about 4/3, so 18 gives 24 px and 14 gives about 18.7 px.
        paint.setTextSize(sizePx * 1.333333f);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(bgColor);
        TextRect r = new TextRect(paint, textHeight, new String[] {
                label
        });
        r.a(offset, gravity);
        RectF rf = new RectF(r);
        // Pad the background on the aligned side (8 left, 32 right)
        switch (gravity & 0x28) {
            case 8:
                rf.left -= textBuffer;
                break;
            case 32:
                rf.right += textBuffer;
        }
        // Pad the background on the aligned side (1 top, 4 bottom)
        switch (gravity & 5) {
            case 1:
                rf.top -= textBuffer;
                break;
            case 4:
                rf.bottom += textBuffer;
        }
        paint.setColor(bgColor);
        c.drawRoundRect(rf, textBuffer, textBuffer, paint);
        paint.setColor(Color.WHITE);
        r.a(c);
    }

    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss'Z'", LocaleUtil.getCurrent());

    static {
        // UTC keeps the literal 'Z' in the pattern truthful.
        DATE_FORMAT.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    /**
     * Draws the current timestamp on-top of an image Canvas
     *
     * @param c Image canvas
     */
    public static void drawTimestamp(Canvas c) {
        Date date = CoordinatedTime.currentDate();
        String time = DATE_FORMAT.format(date);
        // Bottom (4) | horizontal center (16) alignment
        drawLabel(c, time, 14f, new PointF(c.getWidth() / 2f, c.getHeight()),
                20);
    }

    public static boolean removeThumbnail(File media) {
        // Returns false without deleting anything when the source is not an existing file.
        // Otherwise the thumbnail is deleted and a timeline refresh is posted.
        if (!FileSystemUtils.isFile(media))
            return false;
        FileSystemUtils.delete(getThumbnailFile(media, THUMBNAIL_EXTENSION));
        DataSyncUtils.postRunnable(new Runnable() {
            @Override
            public void run() {
                DataSyncUtils.mapComponent.getTimelineReceiver()
                        .refreshAdapters();
            }
        });
        return true;
    }

    /**
     * Save thumbnail and its associated metadata to its respective cache files
     *
     * @param bitmap   Original bitmap
     * @param metadata Original metadata
     * @param savePath Thumbnail save path
     */
    private static void saveThumbnail2(Bitmap bitmap,
                                       TiffImageMetadata metadata,
                                       File savePath) {
        // A recycled bitmap cannot be compressed, so nothing is written.
        if (bitmap.isRecycled())
            return;

        File parent = savePath.getParentFile();
        // A failure here is only logged. The FileOutputStream below will then fail and be handled
        // as an IOException.
        if (parent == null || !parent.exists() && !parent.mkdirs())
            Log.w(LOG_TAG, "Failed to create dir: " + parent);

        Log.d(LOG_TAG, "saveThumbnail(" + savePath + ")");
        FileOutputStream fos = null;
        try {
            // Thumbnail
            fos = new FileOutputStream(savePath);
            // For PNG the quality argument does not change the output, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            // The stream is closed before the metadata step. The finally block's second close is
            // harmless.
            fos.close();

            // Metadata
            if (metadata != null) {
                PrintWriter writer = null;
                try {
                    String description = com.galdetix.android.image.a.a(
                            metadata, TiffConstants.TIFF_TAG_IMAGE_DESCRIPTION, null);
                    // An Exif file is written only when the image description is non-empty.
                    if (!FileSystemUtils.isEmpty(description)) {
                        String writePath = savePath.getAbsolutePath().replace(
                                ".png", ".exif");
                        writer = new PrintWriter(writePath);
                        writer.println(description);
                    }
                } catch (IOException e) {
                    Log.w(LOG_TAG, "Failed to cache Exif for: " + savePath, e);
                } finally {
                    if (writer != null) {
                        writer.close();
                    }
                }
            }
        } catch (IOException io) {
            Log.w(LOG_TAG, "Failed to save: " + savePath, io);
            // A partial file is deleted so it is never renamed into place.
            FileSystemUtils.delete(savePath);
        } catch (IllegalStateException ise) {
            // Thrown when the bitmap is recycled while compressing.
            Log.w(LOG_TAG, "Failed to save (recycled): " + savePath, ise);
            FileSystemUtils.delete(savePath);
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception ignore) {
                }
            }
        }
    }

    @Override
    public void dispose() {
        // shutdown lets already queued tasks finish. The disposed flag stops new requests and
        // stops further saves from being queued.
        this.loadPool.shutdown();
        this.savePool.shutdown();
        this.disposed = true;
    }

    public interface ThumbnailRequest {

        File getSourceFile();

        long getCachedTimestamp();

        void onThumbnailReady(File src, Bitmap result);
    }
}
