// Stand-in for the maker's net.galnenia.commons library (not available): Base64 on the JDK.
package net.galnenia.commons.util.io;

public final class Base64 {
    private Base64() {
    }

    public static String byteArrayToBase64(byte[] bs) {
        return java.util.Base64.getEncoder().encodeToString(bs);
    }
}
