/*
 * Shows a mission's QR code from its row, decodes the rendered bitmap with ZXing, and feeds the
 * same text back through the Add > Import QR Code scanner by painting it into a camera preview
 * frame. A code is the server address, the server address with a slash and the mission name, and
 * the name, joined by commas. Scanning a valid code subscribes this device on the server; an
 * unknown mission or text without that shape only raises a toast and joins nothing.
 */
package com.galdetix.android.datasync.transfer;

import static com.galdetix.android.datasync.example.JobSteps.*;
import static com.galdetix.android.datasync.transfer.Transfers.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.widget.ImageView;

import com.galdetix.android.datasync.example.HostSession;
import com.galdetix.android.datasync.plugin.R;
import com.galdetix.android.datasync.receiver.DataSyncReceiver;
import com.galdetix.android.maps.MapView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeWriter;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

/** Job 29: a mission's QR code, and joining a mission by scanning one. */
@RunWith(RobolectricTestRunner.class)
public class QrCodeTest {

    @Test
    public void missionQrCodeShownAndScannedToJoin() throws Exception {
        try (HostSession.Session s = HostSession.open()) {
            s.send(new Intent(DataSyncReceiver.SHOW_MISSIONS));
            clickRow(s, "Bravo");
            s.settle();
            latestDialog().findViewById(R.id.show_qrcode).performClick();
            String shown = s.settle();
            assertTrue(shown, shown.contains("  Bravo QR code\n"));
            String code = decode(((BitmapDrawable) ((ImageView) latestDialog()
                    .findViewById(R.id.qrcode_image)).getDrawable()).getBitmap());
            String server = System.getProperty("datasync.server.cot");
            // For a server address X the code reads "X,X/Bravo,Bravo".
            assertEquals(server + "," + server + "/Bravo,Bravo", code);
            press(s, DialogInterface.BUTTON_NEGATIVE);
            latestDialog().dismiss();

            scan(s, code);
            assertEquals("Subscribed to Bravo", ShadowToast.getTextOfLatestToast());
            assertTrue(HostSession.api("GET", "missions/Bravo/subscriptions", null)
                    .contains(MapView.getDeviceUid()));
        }
    }

    @Test
    public void unknownOrCorruptCodeJoinsNothing() throws Exception {
        try (HostSession.Session s = HostSession.open()) {
            s.send(new Intent(DataSyncReceiver.SHOW_MISSIONS));
            String server = System.getProperty("datasync.server.cot");
            scan(s, server + "," + server + "/Zulu,Zulu");
            assertEquals("Mission Zulu was not found", ShadowToast.getTextOfLatestToast());
            // A single field with no commas is reported as corrupted rather than as an unknown
            // mission.
            scan(s, "Alpha");
            assertEquals("QR code is corrupted", ShadowToast.getTextOfLatestToast());
            assertFalse(HostSession.api("GET", "missions/Alpha/subscriptions", null)
                    .contains(MapView.getDeviceUid()));
        }
    }

    /** Add > Import QR Code, then the camera sees the code. */
    private static void scan(HostSession.Session s, String code) throws Exception {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // Registers a back-facing camera so the scanner view has one to open; every scan registers
        // it again at index 0.
        ShadowCamera.addCameraInfo(0, info);
        s.view.findViewById(R.id.add_mission).performClick();
        s.settle();
        // Position 1 of the add list is Import QR Code.
        pickItem(1);
        s.settle();
        // The scanner's camera sits in its private camera field, read by reflection so the shadow
        // can drive its preview callback.
        Camera camera = ReflectionHelpers.getField(find(latestDialog().getWindow()
                .getDecorView(), ZXingScannerView.class), "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        BitMatrix m = new QRCodeWriter().encode(code, BarcodeFormat.QR_CODE,
                size.height, size.height);
        // An NV21 frame holds width*height luminance bytes followed by half as many chroma bytes,
        // 3/2 of the pixel count in all; for example 640x480 gives 460800 bytes.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        // Every byte starts at 255, a white background, and only dark modules are set to 0 in the
        // luminance plane.
        Arrays.fill(frame, (byte) 255);
        for (int y = 0; y < m.getHeight(); y++)
            for (int x = 0; x < m.getWidth(); x++)
                if (m.get(x, y))
                    frame[y * size.width + x] = 0;
        shadowOf(camera).invokePreviewCallback(frame);
        s.settle();
    }

    private static String decode(Bitmap bm) throws Exception {
        // Pixels are read row by row with stride w, and RGBLuminanceSource turns them into the
        // luminance the hybrid binarizer needs.
        int w = bm.getWidth(), h = bm.getHeight();
        int[] px = new int[w * h];
        bm.getPixels(px, 0, w, 0, 0, w, h);
        // decode throws when it finds no code, which fails the test.
        return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(w, h, px)))).getText();
    }
}
