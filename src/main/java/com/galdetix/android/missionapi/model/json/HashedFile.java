/*
 * Computes a lowercase hex SHA-256 digest of a ResourceFile, reading the file from b() in 8 KB
 * chunks. The digest is worked out on the first successful getHash call and cached for later
 * calls.
 */
package com.galdetix.android.missionapi.model.json;

import com.galdetix.android.filesystem.ResourceFile;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * A local file to upload, with its SHA-256 hash worked out when first asked for
 */
public class HashedFile {

    private final ResourceFile file;
    private String hash;

    /**
     * @param mimeType MIME type of the file (the resource file carries it)
     */
    public HashedFile(String mimeType, ResourceFile file) {
        this.file = file;
    }

    public ResourceFile getFile() {
        return file;
    }

    /**
     * @return Hex SHA-256 of the file, null when it cannot be read
     */
    public synchronized String getHash() {
        // A failed read is not cached, so each later call tries the file again.
        if (hash == null) {
            try (InputStream in = new FileInputStream(file.b())) {
                MessageDigest md = MessageDigest.getInstance("SHA-256");
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; )
                    md.update(buf, 0, n);
                StringBuilder sb = new StringBuilder();
                // Each byte gives two hex digits, with negative bytes shown unsigned (-1 gives
                // "ff"), so the 32-byte digest gives 64 characters.
                for (byte b : md.digest())
                    sb.append(String.format("%02x", b));
                hash = sb.toString();
            } catch (Exception e) {
                return null;
            }
        }
        return hash;
    }
}
