/*
 * Builds and parses a login request whose authenticator is the MD5 of the client id, seven NUL
 * characters, the shared secret and the timestamp formatted as MMddHHmmss. The same ten digits are
 * sent as a 4-byte int, so the authenticator and the timestamp field always derive from one stored
 * Date. Both the timestamp and the authenticator are computed on first use and cached, so
 * clientId, sharedSecret and any custom timestamp must be set before getAuthenticatorClient or
 * writeBody first runs; later changes do not refresh the cached authenticator.
 */
package net.galnenia.sms.smgp;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import net.galnenia.sms.SmsException;

/**
 * 登录
 */
public class Login extends SmgpMessage{
	private String clientId;
	private String sharedSecret;
	
	private byte[] authenticatorClient;
	private byte loginMode= 0x02;
	private Date timestamp;
	private byte clientVersion = 0x30;
	
	public String getClientId() {
		return clientId;
	}

	public void setClientId(String clientId) {
		this.clientId = clientId;
	}

	public String getSharedSecret() {
		return sharedSecret;
	}

	public void setSharedSecret(String sharedSecret) {
		this.sharedSecret = sharedSecret;
	}

	private DateFormat getDateFormat(){
		return new SimpleDateFormat("MMddHHmmss");
	}
	
	public byte[] getAuthenticatorClient() {
		if(authenticatorClient == null){
			authenticatorClient = getAuthenticatorClient(getDateFormat());
		}
		return authenticatorClient;
	}

	public void setAuthenticatorClient(byte[] authenticatorClient) throws SmsException {
		// 16 bytes is the MD5 digest length and the fixed wire width of this field.
		if(authenticatorClient.length != 16){
			throw new SmsException("authenticatorClient的长度必须是16");
		}
		this.authenticatorClient = authenticatorClient;
	}
	
	private byte[] getAuthenticatorClient(DateFormat dateFormat){
		// Example: 5 March 14:07:09 formats as "0305140709" and is appended after the secret.
		return md5(clientId + "\0\0\0\0\0\0\0" + sharedSecret + dateFormat.format(getTimestamp()));
	}

	public byte getLoginMode() {
		return loginMode;
	}

	public void setLoginMode(byte loginMode) {
		this.loginMode = loginMode;
	}

	public Date getTimestamp() {
		if(timestamp == null){
			timestamp = new Date();
		}
		return timestamp;
	}

	public void setTimestamp(Date timestamp) {
		this.timestamp = timestamp;
	}
	
	/**
	 * "0305140709" parses to 305140709; the largest value, "1231235959", still fits in an int.
	 */
	private int getTimestampValue(DateFormat dateFormat){
		return Integer.parseInt(dateFormat.format(getTimestamp()));
	}
	
	public int getTimestampValue(){
		return getTimestampValue(getDateFormat());
	}

	public byte getClientVersion() {
		return clientVersion;
	}

	public void setClientVersion(byte clientVersion) {
		this.clientVersion = clientVersion;
	}

	@Override
	protected void writeBody(DataOutputStream out) throws IOException, SmsException {
		writeString(out,clientId,8);
		out.write(getAuthenticatorClient());
		out.writeByte(loginMode);
		out.writeInt(getTimestampValue());
		out.writeByte(clientVersion);
	}

	@Override
	protected void readBody(DataInputStream in) throws IOException, SmsException {
		this.clientId = readString(in,8);
		authenticatorClient = readBytes(in,16);
		this.loginMode = in.readByte();
		try {
			// %010d restores the dropped leading zero (305140709 back to "0305140709"); with no
			// year in the pattern, the parsed Date takes the formatter's default year.
			this.timestamp = getDateFormat().parse(String.format("%010d", in.readInt()));
		} catch (ParseException e) {
			throw new SmsException(e);
		}
		this.clientVersion = in.readByte();
	}
}
