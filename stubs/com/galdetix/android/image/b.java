// Stand-in for the host map application (not part of the plug-in): a file of an image gallery, with the map item it belongs to.
package com.galdetix.android.image;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.galdetix.android.filesystem.ResourceFile;
import com.galdetix.android.ipc.AtakBroadcast;
import com.galdetix.android.maps.MapView;
import com.galdetix.android.maps.am;

import java.io.File;

public class b extends c {

    protected final MapView mapView;
    private final File file;
    private final am mapItem;

    public b(MapView mapView, File file, am mapItem) {
        this.mapView = mapView;
        this.file = file;
        this.mapItem = mapItem;
    }

    public b(MapView mapView, File file) {
        this(mapView, file, null);
    }

    public File a() {
        return file;
    }

    @Override
    public String g() {
        return file.getName();
    }

    /** Absolute path. */
    public String c() {
        return file.getAbsolutePath();
    }

    /** File URI. */
    public String i() {
        return Uri.fromFile(file).toString();
    }

    public am getMapItem() {
        return mapItem;
    }

    /** Uid of the map item; null without one. */
    @Override
    public String getUID() {
        return mapItem != null ? mapItem.getUID() : null;
    }

    @Override
    public Object getUserObject() {
        return file;
    }

    /** Focuses the map on the map item; false without one. */
    public boolean goTo(boolean select) {
        if (mapItem == null)
            return false;
        AtakBroadcast.a().a(new Intent("com.galdetix.android.maps.FOCUS")
                .putExtra("uid", mapItem.getUID()));
        return true;
    }

    /** The map item's icon, else the file type's. */
    public Drawable e() {
        if (mapItem != null && mapItem.getIconDrawable() != null)
            return mapItem.getIconDrawable();
        ResourceFile.a type = ResourceFile.a(file.getName());
        Bitmap bmp = type != null ? com.galdetix.android.util.b.d(type.ab) : null;
        return bmp != null ? new BitmapDrawable(mapView.getResources(), bmp) : null;
    }

    @Override
    public int getIconColor() {
        return mapItem != null ? mapItem.getIconColor() : Color.WHITE;
    }

    @Override
    public void refreshImpl() {
    }
}
