/*
 * Carries the credentials sent as the zhxx argument of every operation in the web-service stub:
 * account, password, timestamp and a hash. Per the class note, the hash is md5 of account +
 * password + timestamp. This class computes nothing, so callers must fill hashCode to match the
 * timestamp they set.
 */
package net.galnenia.sms.hbwebservice;

/**
 * 账号信息: hashCode为md5(account + password + timestamp)
 */
public class CII {
    private String account;
    private String password;
    private String timestamp;
    private String hashCode;

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getHashCode() {
        return hashCode;
    }

    public void setHashCode(String hashCode) {
        this.hashCode = hashCode;
    }
}
