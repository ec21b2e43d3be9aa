// Stand-in for the barcode scanner library (camera view): decodes camera preview frames with ZXing and hands each result to the handler on the main thread.
package me.dm7.barcodescanner.zxing;

import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.Collection;
import java.util.EnumMap;
import java.util.Map;

import me.dm7.barcodescanner.core.BarcodeScannerView;

public class ZXingScannerView extends BarcodeScannerView {

    public interface ResultHandler {
        void handleResult(Result rawResult);
    }

    private final MultiFormatReader reader = new MultiFormatReader();
    private volatile ResultHandler handler;

    public ZXingScannerView(Context context) {
        super(context);
    }

    public void setFormats(Collection<BarcodeFormat> formats) {
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
        reader.setHints(hints);
    }

    public void setResultHandler(ResultHandler handler) {
        this.handler = handler;
    }

    /** A preview frame (NV21, camera preview size). */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        final ResultHandler h = handler;
        if (h == null || data == null)
            return;
        Camera.Size size = camera.getParameters().getPreviewSize();
        final Result result;
        try {
            result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(
                    new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0,
                            size.width, size.height, false))));
        } catch (ReaderException | IllegalArgumentException e) {
            return; // no code in this frame
        } finally {
            reader.reset();
        }
        // The library's view posts one result, then drops its handler and stops the preview until
        // resumeCameraPreview is called; this stub keeps the handler and posts a result for every
        // frame that holds a code.
        new Handler(Looper.getMainLooper()).post(() -> h.handleResult(result));
    }
}
