// Stand-in for the host map application (not part of the plug-in): SHA-256 hex hash of a file's contents.
package atak.core;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

public class FileHashUtils {

    /** @return lower-case hex SHA-256 of the file, or null if it cannot be read */
    public static String hash(File file) {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0)
                md.update(buf, 0, n);
            return vl.hex(md.digest());
        } catch (Exception e) {
            return null;
        }
    }
}
