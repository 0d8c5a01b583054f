/*
 * Encodes and decodes the login message body: one login type byte, then name and password in fixed
 * 16-byte fields, then 8 reserved bytes, 41 bytes in all. writeBody and readBody walk the fields
 * in the same order, so a change to one must be mirrored in the other.
 */
package net.galnenia.sms.sgip;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import net.galnenia.sms.SmsException;

//包体: LoginType(1) LoginName(16) LoginPassword(16) Reserve(8)
public class Bind extends SgipMessage {
	//1: SP连接网关, 2: 网关连接SP
	private byte loginType = 1;
	private String loginName;
	private String password;

	public byte getLoginType() {
		return loginType;
	}

	public void setLoginType(byte loginType) {
		this.loginType = loginType;
	}

	public String getLoginName() {
		return loginName;
	}

	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	@Override
	protected void writeBody(DataOutputStream out) throws IOException, SmsException {
		out.writeByte(loginType);
		writeString(out, loginName, 16);
		writeString(out, password, 16);
		writeBlanks(out, 8);
	}

	@Override
	protected void readBody(DataInputStream in) throws IOException, SmsException {
		loginType = in.readByte();
		loginName = readString(in, 16);
		password = readString(in, 16);
		in.skipBytes(8);
	}
}
