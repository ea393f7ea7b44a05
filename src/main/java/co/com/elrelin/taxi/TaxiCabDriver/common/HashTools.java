package co.com.elrelin.taxi.TaxiCabDriver.common;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Hashes secrets on the device before they are stored or sent: SHA-256 of the UTF-8 text, as
 * lowercase hex.
 */
public class HashTools {

    public static String getHash(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // Masking gives an int in 0..255, so each byte prints as exactly two digits: -1
                // becomes ff, 10 becomes 0a.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide SHA-256, so this is not expected to happen.
            throw new IllegalStateException("SHA-256 is not available", e);
        }
    }
}
