/*
 * Holds the server's answer to a login. writeBody and readBody move the fields in a fixed order:
 * the status as a 4-byte int, the server authenticator, then one version byte. The ResultMessage
 * methods report the status as the error code and turn non-zero values into text through
 * SmgpMessage.getErrorMessage.
 */
package net.galnenia.sms.smgp;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import net.galnenia.sms.ResultMessage;
import net.galnenia.sms.SmsException;

/**
 * 登录响应消息
 */
public class LoginResp extends SmgpMessage implements ResultMessage{
	/**
	 * 登入操作结果，0为正确
	 */
	private int status;
	/**
	 * readBody always fills this with exactly 16 bytes, but writeBody writes whatever array is
	 * set, so it must be non-null and should be 16 bytes long to match.
	 */
	private byte[] authenticatorServer;
	/**
	 * Sent when no version is set, and replaced by whatever byte readBody reads.
	 */
	private byte serverVersion = 0x30;
	
	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public byte[] getAuthenticatorServer() {
		return authenticatorServer;
	}

	public void setAuthenticatorServer(byte[] authenticatorServer) {
		this.authenticatorServer = authenticatorServer;
	}

	public byte getServerVersion() {
		return serverVersion;
	}

	public void setServerVersion(byte serverVersion) {
		this.serverVersion = serverVersion;
	}
	
	@Override
	protected void writeBody(DataOutputStream out) throws IOException, SmsException {
		out.writeInt(status);
		out.write(authenticatorServer);
		out.writeByte(serverVersion);
	}

	@Override
	protected void readBody(DataInputStream in) throws IOException, SmsException {
		status = in.readInt();
		authenticatorServer = readBytes(in,16);
		serverVersion = in.readByte();
	}
	
	@Override
	public int getErrorCode() {
		return status;
	}
	@Override
	public String getErrorMessage() {
		// Zero means success, so null is returned instead of a message.
		return status == 0 ? null : getErrorMessage(status);
	}
}
