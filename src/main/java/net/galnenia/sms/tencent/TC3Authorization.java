/*
 * Builds the value of a TC3-HMAC-SHA256 Authorization header for an HTTP request. A caller sets
 * credentials, method, path, query, headers and body, then calls getAuthorization. That method
 * combines the credential scope, the sorted signed header names and a signature. The signature is
 * an HMAC of a string-to-sign, which holds the SHA-256 of a canonical request. Its key comes from
 * chaining HMACs over the date, the service name and "tc3_request". The body hash is cached on
 * first use, so the content must be set before any hash, signature or authorization is requested.
 */
package net.galnenia.sms.tencent;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.SortedSet;
import java.util.TimeZone;
import java.util.TreeSet;

import net.galnenia.commons.security.SecurityUtils;
import net.galnenia.commons.util.Inputable;
import net.galnenia.commons.util.KeyValue;
import net.galnenia.commons.util.io.Hex;
import net.galnenia.commons.util.io.WebUtils;

public class TC3Authorization {

    /**
     * Orders headers by key as given, case-sensitively, so uppercase keys sort before lowercase
     * ones. A TreeSet treats two entries with an equal key as duplicates and keeps only the first
     * added.
     */
    private static Comparator<KeyValue<String>> comparator = Comparator.comparing(KeyValue::getKey);

    /**
     * The same sorted order drives both the canonical header lines and the SignedHeaders list, so
     * the two always agree.
     */
    private SortedSet<KeyValue<String>> headers = new TreeSet<>(comparator);

    private Inputable content;

    private String secretId;

    private String secretKey;

    private String serverName;

    private String dateString;

    private String timestamp;

    private String method;

    private String uri = "/";

    private String queryString;

    /**
     * Null until getContentHash first runs, then reused unchanged.
     */
    private String contentHash;

    public TC3Authorization() {
        setTime(new Date());
    }

    public void setTime(Date time) {
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        // An ID that getTimeZone does not recognise falls back to GMT, so the date stamp is the
        // UTC calendar day.
        df.setTimeZone(TimeZone.getTimeZone("0"));
        dateString = df.format(time);
        // Milliseconds are truncated to whole seconds, e.g. 1700000000123 gives "1700000000".
        timestamp = Long.toString(time.getTime() / 1000);
    }

    public String getDateString() {
        return dateString;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void addHeader(String key, String value) {
        // Takes the first host label as the service name, e.g. "sms.example.com" gives "sms". This
        // is skipped if a name is already set, and a host with no dot or a leading dot leaves it
        // null.
        if (serverName == null && key.equalsIgnoreCase("host")) {
            int i = value.indexOf('.');
            if (i > 0) {
                serverName = value.substring(0, i);
            }
        }
        headers.add(new KeyValue<>(key, value));
    }

    public void setContent(Inputable content) {
        this.content = content;
    }

    public void setSecretId(String secretId) {
        this.secretId = secretId;
    }

    public void setSecretKey(String secretKey) {
        this.secretKey = secretKey;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public void setQueryString(String queryString) {
        this.queryString = queryString;
    }

    public String getContentHash() throws Exception {
        // The body stream is read only once; a later setContent call does not change the cached
        // hash.
        if (contentHash == null) {
            if (content == null) {
                contentHash = hexHash(new byte[0]);
            } else {
                contentHash = hexHash(content.getInputStream());
            }
        }
        return contentHash;
    }

    private void addSignedHeaders(StringBuilder builder) {
        // Joins lowercased keys with ";" and no trailing separator, e.g. "content-type;host".
        boolean isFirst = true;
        for (KeyValue<String> header : headers) {
            if (isFirst) {
                isFirst = false;
            } else {
                builder.append(";");
            }
            builder.append(header.getKey().toLowerCase());
        }
    }

    public String getAuthorization() throws Exception {
        StringBuilder builder = new StringBuilder();
        // Produces "TC3-HMAC-SHA256 Credential=id/scope,SignedHeaders=...,Signature=..." with no
        // spaces after the commas.
        builder.append("TC3-HMAC-SHA256 ");
        builder.append("Credential=").append(secretId).append("/")
                .append(getScope()).append(",");
        builder.append("SignedHeaders=");
        addSignedHeaders(builder);
        builder.append(",");
        builder.append("Signature=").append(getSignature());
        return builder.toString();
    }

    public String getSignature() throws Exception {
        return hex(hmac(getSecretSigning(), getStringToSign()));
    }

    /**
     * 生成签名字符串
     *
     * @return
     * @throws Exception
     */
    public String getStringToSign() throws Exception {
        // The algorithm, timestamp, scope and hashed canonical request each sit on their own line.
        // This must use the same timestamp and date as the key derivation.
        return "TC3-HMAC-SHA256\n" + timestamp + "\n"
                + getScope() + "\n"
                + hexHash(getCanonicalRequest().getBytes("UTF-8"));
    }

    /**
     * 生成 Scope 串
     *
     * @return
     */
    public String getScope() {
        return dateString + "/" + serverName + "/tc3_request";
    }

    /**
     * 生成规范请求串
     *
     * @return
     * @throws Exception
     */
    public String getCanonicalRequest() throws Exception {
        StringBuilder builder = new StringBuilder();
        // The method must be set beforehand, or this throws a NullPointerException.
        builder.append(method.toUpperCase()).append("\n");
        builder.append(uri).append("\n");
        // A null query still leaves an empty line, keeping the line count fixed.
        if (queryString != null) {
            builder.append(WebUtils.encode(queryString));
        }
        builder.append("\n");
        for (KeyValue<String> header : headers) {
            builder.append(header.getKey().toLowerCase())
                    .append(":").append(header.getValue().trim());
            builder.append("\n");
        }
        // Each header line already ends in a newline, so this adds the blank line that ends the
        // header block.
        builder.append("\n");
        addSignedHeaders(builder);
        builder.append("\n");
        builder.append(getContentHash());
        return builder.toString();
    }

    /**
     * 计算密钥
     *
     * @return
     * @throws Exception
     */
    public byte[] getSecretDate() throws Exception {
        // First link of the key chain: the secret, prefixed with "TC3", keys an HMAC of the date.
        // The result keys the service name, and that result keys "tc3_request".
        return hmac("TC3" + secretKey, dateString);
    }

    public byte[] getSecretService() throws Exception {
        return hmac(getSecretDate(), serverName);
    }

    public byte[] getSecretSigning() throws Exception {
        return hmac(getSecretService(), "tc3_request");
    }

    /**
     * 计算hmac
     *
     * @param key
     * @param data
     * @return
     * @throws Exception
     */
    public static byte[] hmac(byte[] key, byte[] data) throws Exception {
        return SecurityUtils.hmacSha256(key, data);
    }

    public static byte[] hmac(String key, String data) throws Exception {
        return hmac(key.getBytes(StandardCharsets.UTF_8), data.getBytes(StandardCharsets.UTF_8));
    }

    public static byte[] hmac(byte[] key, String data) throws Exception {
        return hmac(key, data.getBytes(StandardCharsets.UTF_8));
    }

    public static String hexHash(byte[] data) throws Exception {
        return hex(SecurityUtils.sha256Bytes(data));
    }

    public static String hexHash(InputStream in) throws Exception {
        return hex(SecurityUtils.sha256Bytes(in));
    }

    public static String hex(byte[] bytes) {
        return Hex.byteArrayToHex(bytes, false);
    }
}
