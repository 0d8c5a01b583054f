/*
 * Shared base for SMGP messages. Its head is the 4-byte sequence id, which also serves as the
 * message id. Static helpers read and write the fixed-width phone and date fields and map status
 * codes to Chinese error texts. Subclasses supply writeBody and readBody.
 */
package net.galnenia.sms.smgp;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import net.galnenia.sms.SmsException;
import net.galnenia.sms.SmsMessage;

/**
 * 基础消息
 */
public abstract class SmgpMessage extends SmsMessage {
	/**
	 * -1 marks an unnumbered message, and SmgpClient.initMessage replaces it before sending.
	 */
	protected int sequenceId = -1;

	public int getSequenceId() {
		return sequenceId;
	}

	public void setSequenceId(int sequenceId) {
		this.sequenceId = sequenceId;
	}
	
	@Override
	public Object getId() {
		return sequenceId;
	}

	public static String readPhone(DataInputStream in) throws IOException{
		// Phone fields are 21 bytes wide, and trim drops surrounding whitespace from the number
		// read.
		return readString(in,21).trim();
	}
	
	public static void writePhone(DataOutputStream out,String phone) throws IOException, SmsException{
		writeString(out,phone,21);
	}

	public static Date readDate(DataInputStream in) throws IOException{
		try {
			// Dates take 17 bytes, but only the first 12 characters, yyMMddHHmmss, are parsed. A
			// field that is shorter than 12 characters or not parseable yields null rather than an
			// exception.
			String s = readString(in,17);
			return new SimpleDateFormat("yyMMddHHmmss").parse(s.substring(0,12));
		} catch (ParseException | StringIndexOutOfBoundsException e) {
			return null;
		}
	}
	
	public static void writeDate(DataOutputStream out,Date date) throws IOException{
		if(date == null){
			writeBlanks(out,17);
		}else{
			// The 12 digits plus the 5-character suffix make 17 bytes, matching readDate's width,
			// just as the 17 blanks written for a null date do.
			out.writeBytes(new SimpleDateFormat("yyMMddHHmmss").format(date)+"032+\0");
		}
	}

	@Override
	protected void writeHead(DataOutputStream out) throws IOException,SmsException {
		// DataOutputStream writes the id as a big-endian 4-byte int, the only head field this
		// class handles.
		out.writeInt(sequenceId);
	}

	@Override
	protected void readHead(DataInputStream in) throws IOException,SmsException {
		this.sequenceId = in.readInt();
	}

	/**
	 * Code 0 returns null, and an unlisted code such as 3 returns the unknown-error text with the
	 * number appended.
	 */
	public static String getErrorMessage(int errorCode){
		switch (errorCode) {
		case 0:
			return null;
		case 1:
			return "系统忙";
		case 2:
			return "超过最大连接数";
		case 10:
			return "消息结构错";
		case 11:
			return "命令字错";
		case 12:
			return "序列号重复";
		case 20:
			return "IP地址错误";
		case 21:
			return "认证错误";
		case 22:
			return "版本太高";
		case 30:
			return "非法消息类型(MsgType)";
		case 31:
			return "非法优先级(Priority)";
		case 32:
			return "非法资费类型(FeeType)";
		case 33:
			return "非法资费代码(FeeCode)";
		case 34:
			return "非法短消息格式(MsgFormat)";
		case 35:
			return "非法时间格式";
		case 36:
			return "非法短消息长度(MsgLength)";
		case 37:
			return "有效期已过";
		case 38:
			return "非法查询类别(QueryType)";
		case 39:
			return "路由错误";
		case 40:
			return "非法包月费(FixedFee)";
		case 41:
			return "非法更新类型(UpdateType)";
		case 42:
			return "非法路由编号(RouteId)";
		case 43:
			return "非法服务代码(ServiceId)";
		case 44:
			return "非法有效期(ValidTime)";
		case 45:
			return "非法定时发送时间(AtTime)";
		case 46:
			return "非法发送号码(SrcTermId)";
		case 47:
			return "非法接受用户号码(DestTermId)";
		case 48:
			return "非法计费用户号码(ChargeTermId)";
		case 49:
			return "非法SP服务代码(SPCode)";
		case 56:
			return "非法源网关代码(SrcGatewayID)";
		case 57:
			return "非法查询号码(QueryTermID)";
		case 58:
			return "没有匹配路由";
		case 59:
			return "非法SP类型(SPType)";
		case 60:
			return "非法上一条路由编号(LastRouteID)";
		case 61:
			return "非法路由类型(RouteType)";
		case 62:
			return "非法目标网关代码(DestGatewayID)";
		case 63:
			return "非法目标网关IP(DestGatewayIP)";
		case 64:
			return "非法目标网关端口(DestGatewayPort)";
		case 65:
			return "非法路由号码段(TermRangeId)";
		case 66:
			return "非法终端所属省代码(ProvinceCode)";
		case 67:
			return "非法用户类型(UserType)";
		case 68:
			return "本节点不支持路由更新";
		case 69:
			return "非法SP企业代码(SPID)";
		case 70:
			return "非法SP接入类型(SPAccessType)";
		case 71:
			return "路由信息更新失败";
		case 72:
			return "非法时间戳(Time)";
		case 73:
			return "非法业务代码(MServiceID)";
		default:
			return "未知错误:"+errorCode;
		}
	}

}
