/*
 * Signals SMS failures, optionally with a numeric error code. Only the (message, errorCode)
 * constructor sets the code, so getErrorCode returns 0 for exceptions made with any other
 * constructor.
 */
package net.galnenia.sms;

/**
 * 短信异常
 */
public class SmsException extends Exception {
	private int errorCode;

	public SmsException(String message) {
		super(message);
	}

	public SmsException(String message, int errorCode) {
		super(message);
		this.errorCode = errorCode;
	}

	public SmsException(Throwable cause) {
		super(cause);
	}

	public SmsException(String message, Throwable cause) {
		super(message, cause);
	}

	public int getErrorCode() {
		return errorCode;
	}
}
