// Stand-in for the host map application (not part of the plug-in): map item display helpers (names, icons, team badge, shape lookup).
package com.galdetix.android.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.galdetix.android.maps.MapItem;
import com.galdetix.android.maps.MapView;
import com.galdetix.android.maps.am;
import com.galdetix.android.maps.ar;
import com.galdetix.coremap.maps.coords.GeoPoint;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class b {

    /** Display name: the title, else the callsign, else the uid. */
    public static String a(MapItem item) {
        if (item == null)
            return null;
        String title = item.getTitle();
        if (title != null && !title.isEmpty())
            return title;
        return item.getMetaString("callsign", item.getUID());
    }

    public static boolean a(MapView mapView, String uid) {
        return uid != null && uid.equals(MapView.getDeviceUid());
    }

    public static am a(MapView mapView) {
        return mapView.getSelfMarker();
    }

    /**
     * Converts a magnetic azimuth at the point to true north. The stand-in has no magnetic
     * model (declination 0), so the azimuth comes back unchanged.
     */
    public static double a(GeoPoint point, double azimuth) {
        return azimuth;
    }

    /** The shape a marker belongs to (metadata "shapeUID"), else the item itself. */
    public static am c(am item) {
        String shapeUid = item != null ? item.getMetaString("shapeUID", null) : null;
        MapView mapView = MapView.getMapView();
        am shape = shapeUid != null && mapView != null ? mapView.getRootGroup().b(shapeUid) : null;
        return shape != null ? shape : item;
    }

    /** A list of strings as a JSON array. */
    public static String a(List<String> list) {
        return new JSONArray(list).toString();
    }

    /** The strings of a JSON array; empty when the text is not one. */
    public static List<String> e(String json) {
        List<String> ret = new ArrayList<>();
        try {
            JSONArray a = new JSONArray(json);
            for (int i = 0; i < a.length(); i++)
                ret.add(a.getString(i));
        } catch (Exception ignore) {
        }
        return ret;
    }

    public static String a(Context context, int drawableId) {
        return "android.resource://" + context.getPackageName() + "/" + drawableId;
    }

    /** Loads an icon from an "android.resource://" URI or a file path; null if it cannot. */
    public static Bitmap d(String uri) {
        if (uri == null || uri.isEmpty())
            return null;
        try {
            Uri u = Uri.parse(uri);
            if ("android.resource".equals(u.getScheme())) {
                MapView mapView = MapView.getMapView();
                Resources res = "android".equals(u.getAuthority()) || mapView == null
                        ? Resources.getSystem() : mapView.getContext().getResources();
                return toBitmap(res.getDrawable(
                        Integer.parseInt(u.getLastPathSegment()), null));
            }
            return BitmapFactory.decodeFile("file".equals(u.getScheme()) ? u.getPath() : uri);
        } catch (Exception e) {
            return null;
        }
    }

    public static void a(Context context, ImageView view, String iconUri, int color) {
        Bitmap bmp = d(iconUri);
        view.setImageBitmap(bmp);
        view.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        view.setVisibility(bmp != null ? View.VISIBLE : View.GONE);
    }

    public static void a(Context context, ImageView view, am item) {
        Drawable icon = item.getIconDrawable();
        view.setImageDrawable(icon);
        view.setColorFilter(item.getIconColor(), PorterDuff.Mode.MULTIPLY);
        view.setVisibility(icon != null ? View.VISIBLE : View.GONE);
    }

    public static Bitmap f(am item) {
        return toBitmap(item.getIconDrawable());
    }

    /** Icon URI of the marker's team badge; null without a team. */
    public static String d(ar marker) {
        return marker.getMetaString("team", null) != null
                ? "android.resource://android/" + android.R.drawable.ic_menu_myplaces : null;
    }

    /** Colour of the marker's team (named colour, white if unknown). */
    public static int e(ar marker) {
        String team = marker.getMetaString("team", "white");
        try {
            return Color.parseColor(team.replace(" ", "").toLowerCase(Locale.US));
        } catch (IllegalArgumentException e) {
            return Color.WHITE;
        }
    }

    private static Bitmap toBitmap(Drawable d) {
        if (d == null)
            return null;
        int w = Math.max(1, d.getIntrinsicWidth()), h = Math.max(1, d.getIntrinsicHeight());
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bmp);
        d.setBounds(0, 0, w, h);
        d.draw(c);
        return bmp;
    }
}
