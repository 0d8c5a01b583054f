// Stand-in for the maker's net.galnenia.commons library (not available): digests and AES on the JDK's javax.crypto.
package net.galnenia.commons.security;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import net.galnenia.commons.util.UtilRuntimeException;
import net.galnenia.commons.util.io.Hex;

public final class SecurityUtils {
    private SecurityUtils() {
    }

    /** MD5 of the UTF-8 bytes, as lower-case hex */
    public static String md5(String s) {
        try {
            return Hex.byteArrayToHex(MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)), false);
        } catch (Exception ex) {
            throw new UtilRuntimeException(ex);
        }
    }

    /** AES/ECB/PKCS5Padding with the key's bytes (16, 24 or 32 of them) */
    public static byte[] aesEncrypt(byte[] data, byte[] key) throws Exception {
        return aes(Cipher.ENCRYPT_MODE, data, key);
    }

    public static byte[] aesDecrypt(byte[] data, byte[] key) throws Exception {
        return aes(Cipher.DECRYPT_MODE, data, key);
    }

    private static byte[] aes(int mode, byte[] data, byte[] key) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key, "AES"));
        return cipher.doFinal(data);
    }

    public static byte[] hmacSha256(byte[] key, byte[] data) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key, "HmacSHA256"));
        return mac.doFinal(data);
    }

    public static byte[] sha256Bytes(byte[] data) throws Exception {
        return MessageDigest.getInstance("SHA-256").digest(data);
    }

    public static byte[] sha256Bytes(InputStream in) throws Exception {
        try (InputStream input = in) {
            return sha256Bytes(input.readAllBytes());
        }
    }
}
