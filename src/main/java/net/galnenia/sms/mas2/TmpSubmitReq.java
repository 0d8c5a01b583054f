/*
 * Describes a template send: a template id and its parameter array take the place of message text.
 * It also carries mobiles, sign and extension serial on top of the inherited account fields.
 */
package net.galnenia.sms.mas2;

/**
 * 模板短信发送请求: 模板ID及其参数代替短信内容
 */
public class TmpSubmitReq extends MasReq {
	private String templateId;
	private String mobiles;
	private String[] params;
	private String sign;
	private String addSerial;

	public void setTemplateId(String templateId) {
		this.templateId = templateId;
	}

	public void setMobiles(String mobiles) {
		this.mobiles = mobiles;
	}

	public void setParams(String[] params) {
		this.params = params;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public void setAddSerial(String addSerial) {
		this.addSerial = addSerial;
	}
}
