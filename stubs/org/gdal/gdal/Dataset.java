// Stand-in for the GDAL raster library (native, not available here): a file's metadata items, from its own header.
package org.gdal.gdal;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * NITF 2.1 / NSIF 1.0: the file header and first image subheader fields as "NITF_" + field name
 * (e.g. NITF_FTITLE, NITF_IDATIM, NITF_ICORDS, NITF_IGEOLO), the image comments joined as
 * NITF_IMAGE_COMMENTS, and each "NAME=value" line of the comments as NAME. PNG: each tEXt and
 * uncompressed iTXt chunk as its keyword.
 */
public class Dataset {

    /** File header fields up to NUMI, then image subheader fields up to ICORDS (MIL-STD-2500C). */
    private static final Object[] FILE_HEADER = {"FHDR", 4, "FVER", 5, "CLEVEL", 2, "STYPE", 4,
            "OSTAID", 10, "FDT", 14, "FTITLE", 80, "FSCLAS", 1, null, 166, "FSCOP", 5, "FSCPYS", 5,
            "ENCRYP", 1, "FBKGC", 3, "ONAME", 24, "OPHONE", 18, "FL", 12, "HL", 6, "NUMI", 3};
    private static final Object[] IMAGE_HEADER = {"IM", 2, "IID1", 10, "IDATIM", 14, "TGTID", 17,
            "IID2", 80, "ISCLAS", 1, null, 166, "ENCRYP", 1, "ISORCE", 42, "NROWS", 8, "NCOLS", 8,
            "PVTYPE", 3, "IREP", 8, "ICAT", 8, "ABPP", 2, "PJUST", 1, "ICORDS", 1};
    private static final byte[] PNG = {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'};

    private final Map<String, String> metadata = new HashMap<>();

    private Dataset() {
    }

    static Dataset read(byte[] data) {
        String magic = new String(data, 0, Math.min(4, data.length), StandardCharsets.ISO_8859_1);
        if (magic.equals("NITF") || magic.equals("NSIF"))
            return readNitf(data);
        if (data.length > PNG.length && ByteBuffer.wrap(data, 0, PNG.length).equals(ByteBuffer.wrap(PNG)))
            return readPng(data);
        return null;
    }

    private static Dataset readNitf(byte[] data) {
        Dataset ds = new Dataset();
        int pos = ds.fields(data, 0, FILE_HEADER);
        String version = ds.metadata.get("NITF_FHDR") + ds.metadata.get("NITF_FVER");
        // NITF 2.0 headers give null here, although the GDAL NITF driver also opens NITF 2.0
        // files.
        if (!version.equals("NITF02.10") && !version.equals("NSIF01.00"))
            return null;
        int numImages = Integer.parseInt(ds.metadata.get("NITF_NUMI"));
        if (numImages < 1)
            return ds;
        pos = Integer.parseInt(ds.metadata.get("NITF_HL"));
        pos = ds.fields(data, pos, IMAGE_HEADER);
        if (!ds.metadata.get("NITF_ICORDS").isEmpty()) {
            ds.metadata.put("NITF_IGEOLO", text(data, pos, 60));
            pos += 60;
        }
        int comments = Integer.parseInt(text(data, pos, 1));
        pos++;
        StringBuilder all = new StringBuilder();
        for (int i = 0; i < comments; i++, pos += 80) {
            String c = text(data, pos, 80);
            all.append(i > 0 ? "\n" : "").append(c);
            int eq = c.indexOf('=');
            if (eq > 0)
                ds.metadata.put(c.substring(0, eq).trim(), c.substring(eq + 1).trim());
        }
        if (comments > 0)
            ds.metadata.put("NITF_IMAGE_COMMENTS", all.toString());
        return ds;
    }

    private int fields(byte[] data, int pos, Object[] layout) {
        for (int i = 0; i < layout.length; i += 2) {
            int len = (Integer) layout[i + 1];
            if (layout[i] != null)
                metadata.put("NITF_" + layout[i], text(data, pos, len));
            pos += len;
        }
        return pos;
    }

    private static String text(byte[] data, int pos, int len) {
        return new String(data, pos, len, StandardCharsets.ISO_8859_1).trim();
    }

    private static Dataset readPng(byte[] data) {
        Dataset ds = new Dataset();
        ByteBuffer b = ByteBuffer.wrap(data);
        int pos = PNG.length;
        while (pos + 8 <= data.length) {
            int len = b.getInt(pos);
            String type = new String(data, pos + 4, 4, StandardCharsets.ISO_8859_1);
            int start = pos + 8;
            if (len < 0 || start + len > data.length)
                break;
            int nul = indexOf(data, start, start + len);
            // zTXt chunks and compressed iTXt chunks are skipped here, while the GDAL PNG driver
            // reports their text as metadata too.
            if (nul > -1 && type.equals("tEXt")) {
                ds.metadata.put(new String(data, start, nul - start, StandardCharsets.ISO_8859_1),
                        new String(data, nul + 1, start + len - nul - 1, StandardCharsets.ISO_8859_1));
            } else if (nul > -1 && type.equals("iTXt") && data[nul + 1] == 0) {
                // keyword, compression flag and method, language tag, translated keyword, text
                int lang = indexOf(data, nul + 3, start + len);
                int trans = lang < 0 ? -1 : indexOf(data, lang + 1, start + len);
                if (trans > -1)
                    ds.metadata.put(new String(data, start, nul - start, StandardCharsets.ISO_8859_1),
                            new String(data, trans + 1, start + len - trans - 1, StandardCharsets.UTF_8));
            }
            if (type.equals("IEND"))
                break;
            pos = start + len + 4;
        }
        return ds;
    }

    private static int indexOf(byte[] data, int from, int to) {
        for (int i = from; i < to; i++)
            if (data[i] == 0)
                return i;
        return -1;
    }

    /** The metadata item of that name, or null. */
    public String GetMetadataItem(String name) {
        return metadata.get(name);
    }

    /** Releases the dataset. */
    public void delete() {
        // Only the map is cleared here, so later lookups give null; in GDAL a deleted dataset must
        // not be used again.
        metadata.clear();
    }
}
