package com.android.cache;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;

public class FileUtils {
    public static final String SEPARATOR = File.separator;

    /**
     * The MD5 of the key in hex: 32 characters, safe as a file name.
     */
    public static String hashKey(String key) {
        try {
            // Each byte becomes two hex digits. b & 0xFF makes it 0 to 255, so 0xF0 prints "f0",
            // not a sign-extended value.
            byte[] digest = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
            StringBuilder builder = new StringBuilder();
            for (byte b : digest) {
                builder.append(String.format("%02x", b & 0xFF));
            }
            return builder.toString();
        } catch (Exception e) {
            // MD5 and UTF-8 are always there; this keeps the two-character minimum all the same.
            return "00" + Integer.toHexString(key.hashCode());
        }
    }

    /**
     * Reads the stream to its end as UTF-8 text and closes it.
     */
    public static String readText(InputStream stream) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Read in 8 KB chunks; the output grows as needed.
            byte[] buffer = new byte[8192];
            int n;
            while ((n = stream.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            // The stream is closed on failure too.
            stream.close();
        }
    }
}
