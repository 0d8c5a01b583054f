/*
 * Holds the fields of a plain send request as get/set pairs: enterprise name, apId, secret key,
 * mobiles, content, sign, extension serial and mac. Per the class note, mac is the md5 of the
 * first seven fields joined in that order. The class computes nothing, so the caller must set mac
 * after every other field and recompute it whenever one of them changes.
 */
package net.galnenia.sms.mas;

/**
 * 普通短信发送请求, mac为ecName+apId+secretKey+mobiles+content+sign+addSerial的md5
 */
public class MasReq {
	private String ecName;
	private String apId;
	private String secretKey;
	private String mobiles;
	private String content;
	private String sign;
	private String addSerial;
	private String mac;

	public String getEcName() {
		return ecName;
	}

	public void setEcName(String ecName) {
		this.ecName = ecName;
	}

	public String getApId() {
		return apId;
	}

	public void setApId(String apId) {
		this.apId = apId;
	}

	public String getSecretKey() {
		return secretKey;
	}

	public void setSecretKey(String secretKey) {
		this.secretKey = secretKey;
	}

	public String getMobiles() {
		return mobiles;
	}

	public void setMobiles(String mobiles) {
		this.mobiles = mobiles;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public String getAddSerial() {
		return addSerial;
	}

	public void setAddSerial(String addSerial) {
		this.addSerial = addSerial;
	}

	public String getMac() {
		return mac;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}
}
