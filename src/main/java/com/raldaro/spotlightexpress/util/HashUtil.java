/*
 * Computes the SHA-1 of a string and returns it as lowercase hex, which is 40 characters for the
 * 20-byte digest.
 */
package com.raldaro.spotlightexpress.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HashUtil {

    public static String sha1Hex(String toHash) throws UnsupportedEncodingException, NoSuchAlgorithmException {
        MessageDigest mDigest = MessageDigest.getInstance("SHA-1");
        // ISO-8859-1 gives one byte per character below 256, and any other character is replaced,
        // so strings that differ only in such characters hash alike.
        byte[] bytes = toHash.getBytes("iso-8859-1");
        mDigest.update(bytes, 0, bytes.length);
        byte[] sha1hash = mDigest.digest();

        return toHex(sha1hash);
    }

    private static String toHex(byte[] buf) {
        StringBuilder result = new StringBuilder();
        for (byte aBuf : buf) {
            // Each byte emits its high nibble and then its low one. Masking after the shift gives
            // the right nibble even for negative bytes, so 0xA3 becomes "a3".
            int halfbyte = (aBuf >>> 4) & 0x0F;
            int two_halfs = 0;
            do {
                if ((0 <= halfbyte) && (halfbyte <= 9))
                    result.append((char) ('0' + halfbyte));
                else
                    result.append((char) ('a' + (halfbyte - 10)));
                halfbyte = aBuf & 0x0F;
            } while (two_halfs++ < 1);
        }
        return result.toString();
    }
}
