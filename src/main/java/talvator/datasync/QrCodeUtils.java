/*
 * Turns a feed's server URL, UID and name into a QR code shown in a dialog. It also scans QR codes
 * with the camera and hands the decoded text to a caller. toBitmap paints a ZXing bit matrix into
 * an Android bitmap for showFeedQrCode. scanQrCode builds its own dialog around a scanner view and
 * closes it after each result it handles.
 */
package talvator.datasync;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;

import com.galdetix.android.datasync.plugin.R;
import com.galdetix.android.missionapi.model.json.Feed;
import com.galdetix.coremap.filesystem.FileSystemUtils;
import com.galdetix.coremap.log.Log;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.Result;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.util.Collections;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

public class QrCodeUtils {
    private static final String TAG = "ImportQRUtils";
    public interface ResultCallback {
        void onResult(String qrData);
    }
    /**
     * Pixels are stored row by row, so module (x, y) lands at index y * width + x; in a 512-wide
     * matrix, (3, 2) is index 1027.
     */
    public static Bitmap toBitmap(BitMatrix matrix){
        int height = matrix.getHeight();
        int width = matrix.getWidth();
        int[] pixels = new int[width * height];
        // Set modules are drawn black, everything else white
        for (int y = 0; y < height; y++) {
            int offset = y * width;
            for (int x = 0; x < width; x++) {
                pixels[offset + x] = matrix.get(x, y) ?
                        Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }
    public static void showFeedQrCode(Feed feed) {
        // The payload is the server URL, UID and name joined with commas in that order, and a
        // reader splitting on commas must follow that order.
        String qr = feed.getServerUrl() + "," + feed.getUid() + "," + feed.name;
        try {
            MultiFormatWriter writer = new MultiFormatWriter();
            // Encoded at 512 by 512 pixels. A WriterException from encoding skips the dialog and
            // shows a toast instead.
            final BitMatrix bitMatrix = writer.encode(qr,
                    BarcodeFormat.QR_CODE, 512, 512);
            Bitmap bitmap = toBitmap(bitMatrix);

            View view = DataSyncUtils.inflateView(R.layout.qrcode_image);
            ImageView imageView = (ImageView) view.findViewById(R.id.qrcode_image);
            imageView.setImageBitmap(bitmap);

            // The dialog is not cancelable, so the Dismiss button is the way out; it closes the
            // dialog after its empty listener runs.
            AlertDialog qrDialog = new AlertDialog.Builder(
                    DataSyncUtils.viewContext)
                    .setTitle(DataSyncUtils.pluginContext.getString(
                            R.string.qr_feed_code, feed.name))
                    .setCancelable(false)
                    .setView(view)
                    .setNegativeButton(DataSyncUtils.pluginContext.getString(
                            R.string.dismiss),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })
                    .create();
            qrDialog.show();
            com.galdetix.android.gui.b.a(qrDialog, 0.8d, 0.8d);
        } catch (WriterException e) {
            Log.e(TAG, "could not generate the qr code", e);
            DataSyncUtils.showToast(DataSyncUtils.pluginContext
                    .getString(R.string.could_not_generate_the_qr_code));
        }
    }

    /**
     * The callback runs on a successful scan, after the dialog is cancelled. Exceptions it throws
     * are caught and reported with a toast.
     */
    public static void scanQrCode(ResultCallback callback) {
        final ZXingScannerView scanner = new ZXingScannerView(
                DataSyncUtils.pluginContext);
        scanner.setFormats(Collections.singletonList(BarcodeFormat.QR_CODE));
        final AlertDialog qrDialog = new AlertDialog.Builder(
                DataSyncUtils.viewContext).setTitle("Scan QR Code")
                .setCancelable(false)
                .setView(scanner)
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        scanner.h();
                        dialog.cancel();
                    }
                })
                .create();
        scanner.f();

        scanner.setResultHandler(new ZXingScannerView.ResultHandler() {
            @Override
            public void handleResult(Result rawResult) {
                try {
                    // A missing result, format or text shows a toast. The return still runs the
                    // finally block, so the scanner and dialog close in that case too.
                    if (rawResult == null ||
                            rawResult.getBarcodeFormat() == null ||
                            FileSystemUtils.isEmpty(rawResult.getText())) {
                        Log.w(TAG, "invalid scan result");
                        DataSyncUtils.showToast("failed to scan QR code");
                        return;
                    }
                    Log.d(TAG, "Scanned: " + rawResult.getBarcodeFormat()
                            + ", " +
                            rawResult.getText());
                    qrDialog.cancel();
                    String result = rawResult.getText();
                    callback.onResult(result);

                } catch (Exception e) {
                    Log.w(TAG, "QR Code Reader error", e);
                    DataSyncUtils.showToast("Error: Bad QR Code, Please restart the reader");
                } finally {
                    // Runs on every path, including after an error, so a failed read also closes
                    // the dialog and the reader has to be opened again.
                    scanner.h();
                    qrDialog.cancel();
                }
            }
        });
        qrDialog.show();
    }
}
