/*
 * Describes one outgoing message. Content and target phones are fixed at construction, while
 * serial, service code and per-message credentials are optional setters. The single-phone
 * constructor wraps its number in a one-element array, so both constructors store the same shape.
 */
package net.galnenia.sms;

/**
 * 下行短信
 */
public class Mt {
	private String content;
	private String[] targetPhone;
	private String serial;
	private String serviceCode;
	private String userName;
	private String password;

	public Mt(String content, String[] targetPhone) {
		this.content = content;
		this.targetPhone = targetPhone;
	}

	public Mt(String content, String targetPhone) {
		this(content, new String[] { targetPhone });
	}

	public String getContent() {
		return content;
	}

	public String[] getTargetPhone() {
		// Returns the stored array itself, so any change the caller makes to it changes this
		// message.
		return targetPhone;
	}

	/**
	 * 扩展号码，加在特服号后面
	 */
	public String getSerial() {
		return serial;
	}

	public void setSerial(String serial) {
		this.serial = serial;
	}

	public String getServiceCode() {
		return serviceCode;
	}

	public void setServiceCode(String serviceCode) {
		this.serviceCode = serviceCode;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
