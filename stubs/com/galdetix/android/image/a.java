// Stand-in for the host map application (not part of the plug-in): reads and writes image EXIF/TIFF metadata (through Sanselan) and a PNG's description.
package com.galdetix.android.image;

import com.galdetix.coremap.maps.coords.GeoPoint;

import org.apache.sanselan.Sanselan;
import org.apache.sanselan.common.IImageMetadata;
import org.apache.sanselan.formats.jpeg.JpegImageMetadata;
import org.apache.sanselan.formats.jpeg.exifRewrite.ExifRewriter;
import org.apache.sanselan.formats.tiff.TiffField;
import org.apache.sanselan.formats.tiff.TiffImageMetadata;
import org.apache.sanselan.formats.tiff.constants.TagInfo;
import org.apache.sanselan.formats.tiff.constants.TiffConstants;
import org.apache.sanselan.formats.tiff.write.TiffOutputDirectory;
import org.apache.sanselan.formats.tiff.write.TiffOutputField;
import org.apache.sanselan.formats.tiff.write.TiffOutputSet;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;

public class a {

    /** The file's TIFF/EXIF metadata; null if it has none. */
    public static TiffImageMetadata b(File file) {
        try {
            IImageMetadata md = Sanselan.getMetadata(file);
            if (md instanceof JpegImageMetadata)
                return ((JpegImageMetadata) md).getExif();
            return md instanceof TiffImageMetadata ? (TiffImageMetadata) md : null;
        } catch (Exception e) {
            return null;
        }
    }

    private static TiffField field(TiffImageMetadata md, TagInfo tag) {
        try {
            return md != null ? md.findField(tag) : null;
        } catch (Exception e) {
            return null;
        }
    }

    public static int a(TiffImageMetadata md, TagInfo tag, int fallback) {
        try {
            TiffField f = field(md, tag);
            return f != null ? f.getIntValue() : fallback;
        } catch (Exception e) {
            return fallback;
        }
    }

    public static double a(TiffImageMetadata md, TagInfo tag, double fallback) {
        try {
            TiffField f = field(md, tag);
            return f != null ? f.getDoubleValue() : fallback;
        } catch (Exception e) {
            return fallback;
        }
    }

    public static String a(TiffImageMetadata md, TagInfo tag, String fallback) {
        try {
            TiffField f = field(md, tag);
            return f != null ? f.getStringValue() : fallback;
        } catch (Exception e) {
            return fallback;
        }
    }

    /** GPS position of the image; null if it has none. */
    public static GeoPoint d(TiffImageMetadata md) {
        try {
            TiffImageMetadata.GPSInfo gps = md.getGPS();
            return gps != null ? new GeoPoint(gps.getLatitudeAsDegreesNorth(),
                    gps.getLongitudeAsDegreesEast()) : null;
        } catch (Exception e) {
            return null;
        }
    }

    /** A "name=value" number written in the image description. */
    public static float b(TiffImageMetadata md, String name, float fallback) {
        String desc = a(md, TiffConstants.TIFF_TAG_IMAGE_DESCRIPTION, (String) null);
        if (desc == null)
            return fallback;
        Matcher m = Pattern.compile(Pattern.quote(name) + "\\s*[=:]\\s*(-?[0-9.]+)").matcher(desc);
        try {
            return m.find() ? Float.parseFloat(m.group(1)) : fallback;
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /** Writes the image description into a JPEG's EXIF, or a PNG's "Description" text, keeping the rest. */
    public static void a(File jpeg, String description) {
        File tmp = new File(jpeg.getPath() + ".tmp");
        try {
            byte[] data = Files.readAllBytes(jpeg.toPath());
            if (data.length > 20 && data[1] == 'P' && data[2] == 'N' && data[3] == 'G') {
                // A tEXt chunk before the closing IEND chunk (its last 12 bytes); a later one wins
                byte[] text = ("tEXtDescription\0" + description).getBytes(StandardCharsets.ISO_8859_1);
                CRC32 crc = new CRC32();
                crc.update(text);
                ByteBuffer chunk = ByteBuffer.allocate(text.length + 8).putInt(text.length - 4)
                        .put(text).putInt((int) crc.getValue());
                try (OutputStream os = new FileOutputStream(tmp)) {
                    os.write(data, 0, data.length - 12);
                    os.write(chunk.array());
                    os.write(data, data.length - 12, 12);
                }
                if (!tmp.renameTo(jpeg))
                    tmp.delete();
                return;
            }
            TiffImageMetadata exif = b(jpeg);
            TiffOutputSet out = exif != null ? exif.getOutputSet() : new TiffOutputSet();
            TiffOutputDirectory root = out.getOrCreateRootDirectory();
            root.removeField(TiffConstants.TIFF_TAG_IMAGE_DESCRIPTION);
            root.add(TiffOutputField.create(TiffConstants.TIFF_TAG_IMAGE_DESCRIPTION,
                    out.byteOrder, description));
            try (OutputStream os = new BufferedOutputStream(new FileOutputStream(tmp))) {
                new ExifRewriter().updateExifMetadataLossless(jpeg, os, out);
            }
            if (!tmp.renameTo(jpeg))
                tmp.delete();
        } catch (Exception e) {
            tmp.delete();
        }
    }
}
