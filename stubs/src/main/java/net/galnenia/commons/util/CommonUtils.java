// Stand-in for the maker's net.galnenia.commons library (not available): common helpers.
package net.galnenia.commons.util;

import java.util.Base64;
import java.util.UUID;

public final class CommonUtils {
    private CommonUtils() {
    }

    public static String byteArrayToBase64(byte[] bs) {
        return bs == null ? null : Base64.getEncoder().encodeToString(bs);
    }

    public static byte[] base64ToByteArray(String s) {
        return s == null ? null : Base64.getDecoder().decode(s);
    }

    /** a random UUID without dashes */
    public static String uuid() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
