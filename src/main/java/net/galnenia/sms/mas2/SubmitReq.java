/*
 * Adds mobiles, content, sign and extension serial to the inherited account fields for a plain
 * send. Like its parent, it offers setters only.
 */
package net.galnenia.sms.mas2;

/**
 * 普通短信发送请求
 */
public class SubmitReq extends MasReq {
	private String mobiles;
	private String content;
	private String sign;
	private String addSerial;

	public void setMobiles(String mobiles) {
		this.mobiles = mobiles;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public void setAddSerial(String addSerial) {
		this.addSerial = addSerial;
	}
}
