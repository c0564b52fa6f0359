/*
 * Compares a file's MD5 with an expected hex string. verify and verifyHash run the same check:
 * verifyHash rejects missing inputs, md5Hex streams the file through MessageDigest and builds
 * lowercase hex, and the comparison ignores case and blanks around the expected value. A read or
 * digest failure ends as false.
 */
package com.tallavik.android.nabuutility.crypto;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Checks a file against the MD5 the server gives for it: the upload ETag, the firmware checksum.
 */
public final class HashVerifier {

    private HashVerifier() {
    }

    /**
     * Used on a downloaded file against the checksum it was announced with.
     */
    public static boolean verify(String expectedHash, File file) {
        // Delegates unchanged to verifyHash.
        return verifyHash(expectedHash, file);
    }

    /**
     * True when the file's MD5, as hex, equals the given hash (case ignored). A missing file or
     * hash gives false.
     */
    public static boolean verifyHash(String expectedHash, File file) {
        // No hash, no file, or a path that is not a regular file (missing, or a directory) gives
        // false before any reading.
        if (expectedHash == null || file == null || !file.isFile()) {
            return false;
        }
        String actual = md5Hex(file);
        // A hashing failure yields null and therefore false. The expected value is trimmed, so a
        // trailing newline or blanks still match.
        return actual != null && actual.equalsIgnoreCase(expectedHash.trim());
    }

    private static String md5Hex(File file) {
        InputStream in = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            // The file is read in 8 KiB chunks, so it is never held in memory as a whole.
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) > 0) {
                // Only the bytes actually read in each pass go to the digest, so the last, partial
                // buffer is hashed correctly.
                digest.update(buffer, 0, read);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                // Masking gives 0 to 255, and %02x pads to two digits, e.g. -1 gives "ff" and 10
                // gives "0a". A digest of 16 bytes therefore always yields 32 characters.
                hex.append(String.format("%02x", b & 0xFF));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException | IOException e) {
            Logger2.logLongError("HashVerifier", e.getMessage());
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
