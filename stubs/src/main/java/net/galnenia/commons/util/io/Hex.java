// Stand-in for the maker's net.galnenia.commons library (not available): bytes as hex.
package net.galnenia.commons.util.io;

public final class Hex {
    private Hex() {
    }

    public static String byteArrayToHex(byte[] bytes, boolean upperCase) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes)
            hex.append(String.format(upperCase ? "%02X" : "%02x", b));
        return hex.toString();
    }
}
