// Stand-in for the host map application (not part of the plug-in): file helpers rooted at the folder named by system property datasync.root.
package com.galdetix.coremap.filesystem;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Collection;
import java.util.Locale;
import java.util.Objects;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class FileSystemUtils {

    public static final Charset UTF8_CHARSET = StandardCharsets.UTF_8;

    private FileSystemUtils() {
    }

    /** The host's data folder: system property datasync.root, else a folder in java.io.tmpdir. */
    public static File getRoot() {
        String root = System.getProperty("datasync.root");
        File f = root != null && !root.isEmpty() ? new File(root)
                : new File(System.getProperty("java.io.tmpdir"), "datasync-root");
        f.mkdirs();
        return f;
    }

    /** A path under the root (not created). */
    public static File getItem(String path) {
        return new File(getRoot(), path);
    }

    public static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    public static boolean isEmpty(Collection<?> c) {
        return c == null || c.isEmpty();
    }

    public static boolean isEmpty(Object[] a) {
        return a == null || a.length == 0;
    }

    public static boolean isEquals(Object a, Object b) {
        return Objects.equals(a, b);
    }

    /** Same elements, in any order; null equals only null. */
    public static boolean isEquals(Collection<?> a, Collection<?> b) {
        if (a == null || b == null)
            return a == b;
        return a.size() == b.size() && a.containsAll(b) && b.containsAll(a);
    }

    public static boolean isFile(File f) {
        return f != null && f.isFile();
    }

    public static boolean isFile(String path) {
        return !isEmpty(path) && isFile(new File(path));
    }

    public static boolean canWrite(File f) {
        return f != null && f.canWrite();
    }

    public static long getFileSize(File f) {
        return f == null ? 0L : f.length();
    }

    /** The extension without its dot ("" if none), optionally upper-cased and with the dot. */
    public static String getExtension(File f, boolean upperCase, boolean withDot) {
        String name = f == null ? "" : f.getName();
        int dot = name.lastIndexOf('.');
        String ext = dot < 0 ? "" : name.substring(dot + 1);
        if (upperCase)
            ext = ext.toUpperCase(Locale.US);
        else
            ext = ext.toLowerCase(Locale.US);
        return withDot && !ext.isEmpty() ? "." + ext : ext;
    }

    public static boolean checkExtension(File f, String ext) {
        return f != null && f.getName().toLowerCase(Locale.US)
                .endsWith("." + ext.toLowerCase(Locale.US));
    }

    public static String stripExtension(String name) {
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    /** Drops characters unsafe in a path and ".." steps; keeps spaces, slashes and colons. */
    public static String sanitizeWithSpacesAndSlashes(String s) {
        if (s == null)
            return null;
        String r = s.replaceAll("[\\p{Cntrl}\\\\*?\"<>|]", "");
        while (r.contains(".."))
            r = r.replace("..", "");
        return r;
    }

    /** A single file name: as above, without slashes or colons. */
    public static String sanitizeFilename(String s) {
        String r = sanitizeWithSpacesAndSlashes(s);
        return r == null ? null : r.replaceAll("[/:]", "");
    }

    public static String sanitizeURL(String url) {
        return url == null ? null : url.trim().replaceAll("\\p{Cntrl}", "").replace(" ", "%20");
    }

    public static byte[] read(File f) throws IOException {
        return Files.readAllBytes(f.toPath());
    }

    public static String copyStreamToString(File f) throws IOException {
        return new String(read(f), UTF8_CHARSET);
    }

    /** Writes the text as UTF-8 and closes the stream. */
    public static void write(FileOutputStream out, String text) throws IOException {
        try (OutputStream o = out) {
            o.write(text.getBytes(UTF8_CHARSET));
        }
    }

    public static void copyFile(File src, File dst) throws IOException {
        File parent = dst.getParentFile();
        if (parent != null)
            parent.mkdirs();
        Files.copy(src.toPath(), dst.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    /** Moves a file, copying across file systems when a plain rename fails. */
    public static boolean renameTo(File src, File dst) {
        if (src == null)
            return false;
        File parent = dst.getParentFile();
        if (parent != null)
            parent.mkdirs();
        if (src.renameTo(dst))
            return true;
        try {
            copyFile(src, dst);
            return src.delete();
        } catch (IOException e) {
            return false;
        }
    }

    public static boolean deleteFile(File f) {
        return f != null && f.delete();
    }

    /** Deletes a file or a folder with everything in it. */
    public static void delete(File f) {
        if (f == null)
            return;
        if (f.isDirectory())
            deleteDirectory(f, false);
        else
            f.delete();
    }

    public static void delete(String path) {
        if (!isEmpty(path))
            delete(new File(path));
    }

    /** Deletes what the folder holds, and the folder itself unless {@code contentsOnly}. */
    public static void deleteDirectory(File dir, boolean contentsOnly) {
        if (dir == null)
            return;
        File[] files = dir.listFiles();
        if (files != null)
            for (File f : files)
                delete(f);
        if (!contentsOnly)
            dir.delete();
    }

    /** Zips the folder's files, named relative to the folder. */
    public static void zipDirectory(File dir, File zip) throws IOException {
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            addToZip(out, dir, "");
        }
    }

    private static void addToZip(ZipOutputStream out, File dir, String prefix) throws IOException {
        File[] files = dir.listFiles();
        if (files == null)
            return;
        for (File f : files) {
            if (f.isDirectory()) {
                addToZip(out, f, prefix + f.getName() + "/");
                continue;
            }
            out.putNextEntry(new ZipEntry(prefix + f.getName()));
            try (InputStream in = new FileInputStream(f)) {
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0;)
                    out.write(buf, 0, n);
            }
            out.closeEntry();
        }
    }
}
