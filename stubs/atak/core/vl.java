// Stand-in for the host map application (not part of the plug-in): hashing helpers (file content hash, cache keys).
package atak.core;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class vl {

    /** @return SHA-256 hex of the file's contents (the mission server's content hash) */
    public static String b(File file) {
        return FileHashUtils.hash(file);
    }

    /** @return hash key naming cache files for this file's path */
    public static String a(File file) {
        return a(file.getAbsolutePath());
    }

    /** @return SHA-256 hex of the string */
    public static String a(String s) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            return hex(md.digest(s.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            return null;
        }
    }

    static String hex(byte[] digest) {
        StringBuilder sb = new StringBuilder(digest.length * 2);
        for (byte b : digest)
            sb.append(String.format("%02x", b & 0xff));
        return sb.toString();
    }
}
