package com.galdetix.android.datasync.receiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import talvator.datasync.DataSyncUtils;
import talvator.datasync.FilePickerCallback;

import com.galdetix.android.ipc.AtakBroadcast;
import com.galdetix.android.maps.MapView;
import com.galdetix.android.missionapi.model.json.Feed;
import com.galdetix.coremap.filesystem.FileSystemUtils;
import com.galdetix.coremap.log.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;

/**
 * Takes a picture with the camera or picks content with another app, then hands the file to the
 * callback. The result comes back through the host's map activity, which broadcasts the results
 * of activities started from it as {@link #ACTIVITY_RESULT} with the extras requestCode,
 * resultCode and data.
 */
public class FileActivityReceiver extends BroadcastReceiver {

    private static final String TAG = "FileActivityReceiver";

    public static final String ACTIVITY_RESULT = "com.galdetix.android.maps.ACTIVITY_RESULT";

    private static final int REQUEST_CAMERA = 0x7d01;
    private static final int REQUEST_CONTENT = 0x7d02;

    private final MapView mapView;
    private final Feed feed;
    private final FilePickerCallback callback;
    private File captureFile;
    private int requestCode;

    public FileActivityReceiver(MapView mapView, Feed feed,
            FilePickerCallback callback) {
        this.mapView = mapView;
        this.feed = feed;
        this.callback = callback;
    }

    public void startCameraCapture() {
        captureFile = new File(getImportDir(),
                "IMG_" + System.currentTimeMillis() + ".jpg");
        Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                .putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(captureFile));
        start(i, REQUEST_CAMERA, 0);
    }

    /**
     * @param mimeType Type of content to pick, e.g. "image/*"
     * @param installMsg String shown when no app can pick such content
     */
    public void startContentPicker(String mimeType, int installMsg) {
        Intent i = new Intent(Intent.ACTION_GET_CONTENT)
                .setType(mimeType)
                .addCategory(Intent.CATEGORY_OPENABLE);
        start(i, REQUEST_CONTENT, installMsg);
    }

    private void start(Intent i, int code, int missingMsg) {
        Context ctx = mapView.getContext();
        if (!(ctx instanceof Activity)
                || i.resolveActivity(ctx.getPackageManager()) == null) {
            Log.w(TAG, "No activity for " + i.getAction());
            if (missingMsg != 0)
                DataSyncUtils.showToastResource(missingMsg);
            return;
        }
        this.requestCode = code;
        AtakBroadcast.a().a(this,
                new AtakBroadcast.DocumentedIntentFilter(ACTIVITY_RESULT,
                        "Result of the camera or content picker"));
        ((Activity) ctx).startActivityForResult(i, code);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getIntExtra("requestCode", -1) != requestCode)
            return;
        AtakBroadcast.a().a(this);
        if (intent.getIntExtra("resultCode", Activity.RESULT_CANCELED) != Activity.RESULT_OK)
            return;
        File file = captureFile;
        if (requestCode == REQUEST_CONTENT) {
            Intent data = intent.getParcelableExtra("data");
            file = data != null && data.getData() != null ? copy(data.getData()) : null;
        }
        if (FileSystemUtils.isFile(file))
            callback.handleFiles(Collections.singletonList(file));
    }

    /**
     * Copies picked content into the mission's import folder
     */
    private File copy(Uri uri) {
        String name = uri.getLastPathSegment();
        File dst = new File(getImportDir(), FileSystemUtils.sanitizeFilename(
                name != null ? new File(name).getName() : "content_" + System.currentTimeMillis()));
        try (InputStream in = mapView.getContext().getContentResolver().openInputStream(uri);
                OutputStream out = new FileOutputStream(dst)) {
            byte[] buf = new byte[8192];
            int n;
            while (in != null && (n = in.read(buf)) > 0)
                out.write(buf, 0, n);
            return dst;
        } catch (Exception e) {
            Log.e(TAG, "Failed to copy " + uri, e);
            return null;
        }
    }

    private File getImportDir() {
        File dir = FileSystemUtils.getItem("tools/datasync/import/"
                + FileSystemUtils.sanitizeFilename(feed.getUid()));
        if (!dir.exists() && !dir.mkdirs())
            Log.w(TAG, "Failed to create " + dir);
        return dir;
    }
}
