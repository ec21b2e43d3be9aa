// Stand-in for the host map application (not part of the plug-in): base adapter of an image gallery: filters, refresh, item opening and thumbnail loading.
package com.galdetix.android.image;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.galdetix.android.ipc.AtakBroadcast;
import com.galdetix.android.maps.MapView;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class i extends BaseAdapter {

    /** Makes the thumbnail of an item. */
    public interface a<T> {
        Bitmap a(T item);
    }

    /** Holds the view of one item; gets the item's thumbnail once loaded. */
    public static class b<T extends c> {

        protected final View view;
        private T item;

        public b(View view, T item) {
            this.view = view;
            this.item = item;
        }

        public synchronized void a(T item) {
            this.item = item;
        }

        synchronized T item() {
            return item;
        }

        /** The thumbnail (null if none could be made). */
        protected synchronized void a(Bitmap bitmap) {
        }
    }

    /** Runs the refresh (d()) on a worker thread, or on the caller's when set so. */
    public final class Refresh {

        private boolean async = true;

        public void a(boolean async) {
            this.async = async;
        }

        void run() {
            if (async)
                WORKER.execute(i.this::d);
            else
                d();
        }
    }

    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor();
    private static final ExecutorService THUMBNAILS = Executors.newFixedThreadPool(2);
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /** Filters by class. */
    protected final Map<Class<?>, com.galdetix.android.hierarchy.c> b = new LinkedHashMap<>();
    protected final Refresh c = new Refresh();
    private final MapView mapView;
    private final boolean showDetails;

    /** title: gallery title (may be null); showDetails: show names and map items. */
    protected i(MapView mapView, String title, boolean showDetails) {
        this.mapView = mapView;
        this.showDetails = showDetails;
    }

    /** Turns a bitmap upright for its EXIF orientation (3: 180, 6: 90, 8: 270 degrees). */
    public static Bitmap a(Bitmap bmp, int orientation) {
        int deg = orientation == 3 ? 180 : orientation == 6 ? 90 : orientation == 8 ? 270 : 0;
        if (bmp == null || deg == 0)
            return bmp;
        Matrix m = new Matrix();
        m.postRotate(deg);
        return Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), m, true);
    }

    public MapView i() {
        return mapView;
    }

    public boolean e() {
        return showDetails;
    }

    /** Sets up the gallery's views. */
    public void setupViews(View view) {
        a(view);
    }

    public void a(com.galdetix.android.hierarchy.c filter) {
        synchronized (b) {
            b.put(filter.getClass(), filter);
        }
    }

    public void a(Class<?> filterClass) {
        synchronized (b) {
            b.remove(filterClass);
        }
    }

    public void refreshGallery() {
        c.run();
    }

    public void refreshItems() {
        c.run();
    }

    /** Opens the clicked item: image viewer, video, or the file otherwise. */
    public AdapterView.OnItemClickListener b() {
        return (parent, view, position, id) -> {
            Object item = getItem(position);
            if (!(item instanceof c))
                return;
            String name = ((c) item).g();
            if (ImageDropDownReceiver.f.accept(null, name))
                b((c) item);
            else if (ImageDropDownReceiver.g.accept(null, name))
                c((c) item);
            else
                a((c) item);
        };
    }

    /** Opens any file in another app. */
    protected void a(c item) {
        if (item instanceof com.galdetix.android.image.b)
            com.galdetix.android.filesystem.b.a(((com.galdetix.android.image.b) item).a(),
                    mapView.getContext());
    }

    /** Shows the image in the image viewer, with the gallery's other images to browse. */
    protected void b(c item) {
        if (item instanceof com.galdetix.android.image.b)
            AtakBroadcast.a().a(new Intent("com.galdetix.maps.images.DISPLAY")
                    .putExtra("imageURI", ((com.galdetix.android.image.b) item).i())
                    .putExtra("imageURIs", g())
                    .putExtra("uids", h()));
    }

    /** Plays a video. */
    protected void c(c item) {
        a(item);
    }

    /** Rebuilds the items (filters in b). */
    protected abstract void d();

    /** URIs of the gallery's images. */
    protected abstract String[] g();

    /** Uids of the gallery's items. */
    protected abstract String[] h();

    protected String d(c item) {
        return item.getUID();
    }

    /** Listener of the drop-down the gallery shows in; null if none. */
    public abstract com.galdetix.android.dropdown.a.b a();

    /** Told the drop-down's view. */
    public abstract void b(View dropDownView);

    /** Sets up the subclass's views (from setupViews). */
    public abstract void a(View view);

    /** Loads the holder's item's thumbnail on a worker thread and hands it over on the main thread. */
    public <T extends c> void a(final b<T> holder, final a<T> loader) {
        final T item = holder.item();
        if (item == null)
            return;
        THUMBNAILS.execute(() -> {
            final Bitmap bmp = loader.a(item);
            MAIN.post(() -> {
                if (holder.item() == item)
                    holder.a(bmp);
            });
        });
    }
}
